/*
 * Loads preset parameters from a JSON asset under "buried/", named by the act's text before its
 * first underscore in lower case. The file's top-level keys are act names; each value is parsed
 * again as a JSON object whose entries become string parameters. All acts in the file are returned
 * together so a caller can cache them at once.
 */
package service.ctj.cache;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import component.toolkit.utils.App;
import component.toolkit.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载统计协议文件
 */
public class BuriedFileCache {
    /**
     * 根据act加载指定的公参文件
     *
     * @return 返回act以及act所对应的公参Map
     */
    public HashMap<String, HashMap<String, String>> loadBuried(String act) {
        // Null or empty acts give null, as does an act of underscores only, e.g. "_" splits into
        // no parts.
        if (TextUtils.isEmpty(act)) return null;
        String[] actArr = act.split("_");
        if (actArr.length < 1) return null;
        HashMap<String, HashMap<String, String>> actMap = new HashMap<>();
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            // E.g. act "Reader_open" opens "buried/reader.json".
            String fileName = actArr[0] + ".json";
            String dirPath = "buried/" + toLowerName(fileName);
            Log.d("BuriedFileCache", "openBuriedFile :" + dirPath);
            is = App.getInstance().app.getApplicationContext().getAssets().open(dirPath);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // Bytes are decoded with the platform default charset.
            String basJsonStr = new String(baos.toByteArray());
            Map<Object, Object> jsonMapfile = JSON.parseObject(basJsonStr, Map.class);
            for (Object key : jsonMapfile.keySet()) {
                // Each value is turned back into text and reparsed, so both a nested object and a
                // string holding JSON are read.
                String value = jsonMapfile.get(key).toString();
                Map<Object, Object> jsonMap = JSON.parseObject(value, Map.class);
                HashMap<String, String> actParamsMap = new HashMap<>();
                for (Object paramKey : jsonMap.keySet()) {
                    // Every parameter value is stored as its string form, e.g. the number 1
                    // becomes "1".
                    actParamsMap.put(paramKey.toString(), jsonMap.get(paramKey).toString());
                }
                actMap.put((String) key, actParamsMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (baos != null) baos.close();
            } catch (IOException e) {
                LogUtils.e("BuriedFileCache", "getStates:" + e);
            }
        }
        return actMap;
    }

    private String toLowerName(String fileName) {
        char[] fileNameArr = fileName.toCharArray();
        StringBuffer returnBuf = new StringBuffer();
        for (int i = 0; i < fileNameArr.length; i++) {
            returnBuf.append(toLowerChar(fileNameArr[i]));
        }
        return returnBuf.toString();
    }

    /**
     * Only ASCII A to Z (65 to 90) move up 32 to lower case; e.g. 'R' (82) becomes 'r' (114),
     * other characters pass through.
     */
    private char toLowerChar(char fileNameItem) {
        if (fileNameItem <= 90 && fileNameItem >= 65) {
            fileNameItem = (char) (fileNameItem + 32);
        }
        return fileNameItem;
    }

}

/*
 * Stores each visible file of the unzipped config directory in its own SharedPreferences, then
 * deletes the directory. A JSON object is split into one entry per field, and a JSON array is kept
 * whole under one key. Preference names and keys pass through the ConfigCompat mappers, and fall
 * back to the original names.
 */
package service.config.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import component.toolkit.utils.FileUtils;
import component.toolkit.utils.StringUtils;

import java.io.File;
import java.util.Map;

import service.config.manager.ConfigCompat;

/**
 * description：按文件拆分保存，对象的每个字段单独保存
 *
 */

public class SaveSplitDeliver implements ISaveDeliver {


    @Override
    public void deliver(ConfigCompat params) {



        String unzipDir = params.getUnzipDir();

        File file = new File(unzipDir);


        if(file.exists()){
            for(File f : file.listFiles()){
                if(!f.isHidden()){
                    String temp = FileUtils.readFileToString(f);

                    // Empty files and not-exist placeholders are skipped, so that file's earlier
                    // preferences stay as they were.
                    if(TextUtils.isEmpty(temp)) continue;

                    if("not_exist".equals(temp) || "not exist".equals(temp)) continue;

                    if ("\"not exist\"".equals(temp)) continue;

                    if ("[]".equals(temp)) continue;

                    temp = StringUtils.cleanJson(temp);

                    Object parse = JSON.parse(temp);

                    // A top-level value that is neither an object nor an array, such as a number,
                    // is parsed but stored nowhere.
                    if(parse instanceof  JSONObject) saveObject((JSONObject)parse,f,params);

                    if(parse instanceof JSONArray) saveArray((JSONArray)parse,f,params);


                }
            }
            //保存完毕后删除解压文件
            params.deleteUnzipDir();
        }



    }

    /**
     * Returns the mapped name, or the input unchanged when the map has no entry for it.
     */
    private String mapName(String filename,Map<String,String > mapper){
        return mapper.containsKey(filename) ? mapper.get(filename) : filename;
    }

    /**
     * An array can't be split into fields, so after clearing, the whole array goes under one key
     * derived from the file name.
     */
    private void saveArray(JSONArray array,File file,ConfigCompat params){

        String xmlName = mapName(file.getName(),params.getFileNameMapper());
        SharedPreferences sharedPreferences = params.getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        //先清空sharedPf中的，再往有内容的，保存到sharedPref中
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.putString(mapName(file.getName(),params.getKeyMapper()),array.toJSONString());
        editor.apply();

    }

    private void saveObject(JSONObject obj,File file,ConfigCompat params){
        //存到 sharePref中
        String xmlName = mapName(file.getName(),params.getFileNameMapper());
        SharedPreferences sharedPreferences = params.getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        //先清空sharedPf中的，再往有内容的，保存到sharedPref中
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing drops fields absent from the new object, so the preferences mirror the file's
        // current fields.
        editor.clear();
        for (Map.Entry<String, Object> entry : obj.entrySet()) {
            // Field names go through the key mapper, not the file name mapper.
            String k = mapName(entry.getKey(),params.getKeyMapper());
            Object v = entry.getValue();
            // Integers, strings and booleans keep their native types, and nested objects or arrays
            // become JSON strings; any other value type, including null, is not written.
            if (v instanceof Integer) {
                editor.putInt(k, (int) v);
            } else if (v instanceof String) {
                editor.putString(k, (String) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(k, (boolean) v);
            } else if (v instanceof JSON) {

                String json = ((JSON) v).toJSONString();

                editor.putString(k, json);
            }

        }
        editor.apply();

    }
}

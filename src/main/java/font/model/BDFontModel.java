/*
 * Keeps the font list as a JSON file shaped {"fontInfo":{"font_list":[...]}}, and falls back to a
 * default copy in the app assets when the file is missing or cannot be parsed. loadLocalFonts
 * reads the list and sorts it. Every change reloads the whole list, edits it and writes it back
 * with saveFonts: a server sync goes through syncFromServer and mergeServerFonts, and a state
 * change goes through updateDownloadState. parseFonts and toJsonString are the read and write
 * halves of that format. The family derived from the file name is the key every lookup here
 * matches on.
 */
package font.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.toolkit.utils.App;
import component.toolkit.utils.FileUtils;

import font.entity.FontEntity;
import font.entity.FontListEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import service.interfaces.ServiceTransfer;
import service.net.callback.YdProCallback;

import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.configuration.ConfigureCenter;

public class BDFontModel {

    // ------------------------------------------------
    // network data
    // ------------------------------------------------

    public void syncFromServer(ICallback callback) {
        // The common parameters are a fresh copy per call; "_services"="fontInfo" is sent with them.
        Map<String, String> params = ServiceTransfer.$().getBaseApi().getCommonParamsMap();
        params.put("_services", "fontInfo");
        // The response's "data" array is parsed into a FontListEntity and then merged into the
        // local file.
        NetHelper.getInstance().newGetRequest()
                .params(params)
                .url("https://appwk.example/nabook/sync?")
                .build()
                .enqueue(new YdProCallback<FontListEntity>() {
                    // A network error reaches neither onSuccess nor onFail of the callback.
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onResult(FontListEntity resultData) {
                        // Success means the response carried a list and the merge wrote it;
                        // mergeServerFonts returns true for any non-null list.
                        if (resultData != null && resultData.fontEntityList != null && mergeServerFonts(resultData.fontEntityList)) {
                            //和本地数据合并,并持久化到本地
                            callback.onSuccess(0,null);
                        } else {
                            callback.onFail(0,null);
                        }
                    }
                });
    }

    // ------------------------------------------------
    // local data
    // ------------------------------------------------

    public ArrayList<FontEntity> loadLocalFonts () {
        // Always returns a list, possibly empty, sorted ascending by mSort.
        ArrayList<FontEntity> entities = new ArrayList<FontEntity>();
        File file = new File(ConfigureCenter.FONT_LIST_FILE_PATH);
        String fontListString = "";
        // The asset default is used only until the first saveFonts creates the cache file.
        if (!file.exists()) {// 获取默认配置文件
            fontListString = readAssetJson();
        } else {// 获取本地缓存文件
            fontListString = FileUtils.readFileToString(file);
        }
        // An empty string, such as from an unreadable asset, yields an empty list.
        if (!TextUtils.isEmpty(fontListString)) {
            // 解析字体配置文件，转换为FontEntity列表
            try {
                JSONObject rootObject = JSON.parseObject(fontListString);
                if (rootObject != null) {
                    ArrayList<FontEntity> parsedFonts = parseFonts(rootObject);
                    entities.addAll(parsedFonts);
                }
            } catch (Exception e) {
                // A cache that fails to parse is deleted and the asset default is parsed instead.
                // The next load then starts from the default, and the next save writes a fresh
                // file.
                FileUtils.deleteRecursively(ConfigureCenter.FONT_LIST_FILE_PATH);
                fontListString = readAssetJson();
                entities.clear();
                try {
                    JSONObject rootObject = JSON.parseObject(fontListString);
                    if (rootObject != null) {
                        ArrayList<FontEntity> parsedFonts = parseFonts(rootObject);
                        entities.addAll(parsedFonts);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        //本地文件按本地预设排序
        Collections.sort(entities, new Comparator<FontEntity>() {

            @Override
            public int compare(FontEntity font1, FontEntity font2) {
                return compareBySort(font1, font2);
            }

            public int compareBySort(FontEntity font1, FontEntity font2) {
                int result = font1.mSort > font2.mSort ? 1 : (font1.mSort < font2.mSort ? -1 : 0);
                return result;
            }
        });
        return entities;
    }

    /**
     * 获取assets目录里的字体排序列表
     * @return 字体列表
     */
    private ArrayList<FontEntity> loadAssetFonts() {
        // Parse failures are printed and give an empty list.
        ArrayList<FontEntity> entities = new ArrayList<FontEntity>();
        String fontListString = readAssetJson();
        try {
            JSONObject rootObject = JSON.parseObject(fontListString);
            if (rootObject != null) {
                ArrayList<FontEntity> parsedFonts = parseFonts(rootObject);
                entities.addAll(parsedFonts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * 读取assets目录里的默认字体配置文件
     * @return 字体配置的json字符串
     */
    private String readAssetJson() {
        // Returns an empty string when the asset cannot be opened or read.
        InputStream inputStream = null;
        String fontListString = "";
        try {
            inputStream = App.getInstance()
                    .appContext.getAssets().open(ConfigureCenter.DEFAULT_FONT_LIST_SUB_PATH);
            fontListString = FileUtils.readStreamToString(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fontListString;
    }

    /**
     * Rebuilds the cached list from a server list and the asset defaults. Cached entries with
     * states 0 to 3 are matched by family to server entries, and those with states 4 or 5 to asset
     * entries. A match keeps the cached entry and its state but takes the newer details; an
     * unmatched new entry is added as it is; cached entries with no counterpart are dropped.
     * Example: cached A (state 2) and imported B, server A and C, and assets B and D give the
     * saved order A, C, D, B.
     */
    public boolean mergeServerFonts (ArrayList<FontEntity> serverEntities) {
        boolean result = false;

        if (null != serverEntities) {

            ArrayList<FontEntity> fonts = loadLocalFonts();
            ArrayList<FontEntity> assetFonts = loadAssetFonts();

            if (null != fonts) {

                ArrayList<FontEntity> configuredFonts = new ArrayList<FontEntity>();
                ArrayList<FontEntity> importedFonts = new ArrayList<FontEntity>();

                //区分云配置的字体和本地的字体
                for (FontEntity fontEntity : fonts) {
                    // e.g. a downloaded server font (state 2) goes to configuredFonts, and a
                    // locally imported one (state 5) goes to importedFonts.
                    if (FontEntity.isServerConfig(fontEntity)) {
                        configuredFonts.add(fontEntity);
                    } else {
                        importedFonts.add(fontEntity);
                    }
                }

                //云配置同步
                ArrayList<FontEntity> mergedServerEntities = new ArrayList<FontEntity>();
                for (FontEntity serverEntity : serverEntities) {
                    // As in the cached list (parseFonts), the family is the file name without its
                    // extension.
                    if (serverEntity.mFileName != null) {
                        serverEntity.mFontFamily = getFontFamilyFromFileName(serverEntity.mFileName);
                    }
                    // Server entries with no usable family are left out of the result.
                    if (!TextUtils.isEmpty(serverEntity.mFontFamily)) {
                        boolean hasFoundInFonts = false;
                        for (FontEntity configuredFont : configuredFonts) {
                            if (configuredFont.mFontFamily.equals(serverEntity.mFontFamily)) {
                                FontEntity mergedEntity = mergeEntity(configuredFont, serverEntity);
                                if (mergedEntity != null) {
                                    mergedServerEntities.add(mergedEntity);
                                }
                                hasFoundInFonts = true;
                                break;
                            }
                        }
                        if (!hasFoundInFonts) {
                            // A server font that is not cached yet enters with the state it
                            // arrived with.
                            mergedServerEntities.add(serverEntity);
                        }
                    }
                }
                //assets预置字体同步
                ArrayList<FontEntity> mergedAssetEntities = new ArrayList<FontEntity>();
                for (FontEntity assetEntity : assetFonts) {
                    if (!TextUtils.isEmpty(assetEntity.mFontFamily)) {
                        boolean hasFoundInFonts = false;
                        for (FontEntity importedFont : importedFonts) {
                            if (importedFont.mFontFamily.equals(assetEntity.mFontFamily)) {
                                FontEntity mergedEntity = mergeEntity(importedFont, assetEntity);
                                if (mergedEntity != null) {
                                    mergedAssetEntities.add(mergedEntity);
                                }
                                hasFoundInFonts = true;
                                break;
                            }
                        }
                        if (!hasFoundInFonts) {
                            // Asset entries with no imported match join the server entries list,
                            // so they come before the merged asset entries in the saved order.
                            mergedServerEntities.add(assetEntity);
                        }
                    }
                }

                // The loaded list is refilled in place and written out. It is not re-sorted here,
                // because loadLocalFonts sorts on every read.
                fonts.clear();
                fonts.addAll(mergedServerEntities);
                fonts.addAll(mergedAssetEntities);

                saveFonts(fonts);
                result = true;

            }
        }
        return result;
    }

    /**
     * Copies the file name, size, URL, icon, title and sort value from srcEntity into destEntity
     * and returns destEntity itself. The family, PostScript name and download state stay with
     * destEntity, except that the state is reset when the URL changed. Returns null if either
     * entity is null.
     */
    private FontEntity mergeEntity(FontEntity destEntity, FontEntity srcEntity) {
        if (destEntity != null && srcEntity != null) {
            if (!srcEntity.mDownloadUrl.equals(destEntity.mDownloadUrl)) {
                // url不同时将本地下载状态设为未下载
                destEntity.mLocalDownloadState = FontEntity.DOWNLOAD_STATE_NO;
            }
            destEntity.mFileName = srcEntity.mFileName;
            destEntity.mFileSize = srcEntity.mFileSize;
            //获取服务端的url需要替换downloadUrl
            destEntity.mDownloadUrl = srcEntity.mDownloadUrl;
            destEntity.mFontNameIcon = srcEntity.mFontNameIcon;
            destEntity.mFontTitle = srcEntity.mFontTitle;
            destEntity.mSort = srcEntity.mSort;
            return destEntity;
        } else {
            return null;
        }
    }

    /**
     * 更新下载状态
     */
    public boolean updateDownloadState(String fontFamily, int currentState) {
        // Only the first entry with that family is updated. The list is rewritten even when
        // nothing matches, and true is returned for any non-empty family. For example, "Kai" with
        // state 2 marks Kai as downloaded in the file, but not in any entity already held in
        // memory.
        boolean result = false;
        if (TextUtils.isEmpty(fontFamily)) {
            return result;
        }
        ArrayList<FontEntity> fonts = loadLocalFonts();
        if (fonts != null) {
            for (FontEntity fontEntity : fonts) {
                if(fontEntity.mFontFamily.equals(fontFamily)) {
                    fontEntity.mLocalDownloadState = currentState;
                    break;
                }
            }
        }
        saveFonts(fonts);
        result = true;
        return result;
    }

    /**
     * 持久化本地文件
     * @param allFonts 需要持久化的字体列表
     */
    public void saveFonts(ArrayList<FontEntity> allFonts) {
        // A null or empty list is never written, so the previous file stays in place.
        if(null != allFonts && allFonts.size() > 0) {

            // An empty result from toJsonString, as on a serialization error, also skips the
            // write.
            String content = toJsonString(allFonts);
            if(!TextUtils.isEmpty(content)) {
                ensureFontDir();
                FileUtils.writeTextToPath(content, ConfigureCenter.FONT_LIST_FILE_PATH, false);
            }
        }
    }
    /**
     * 将字体entity列表转换成json字符串
     * @param re 字体列表
     * @return json字符串，失败时为空字符串
     */
    private String toJsonString(ArrayList<FontEntity> re) {
        // Builds the same envelope that parseFonts reads; fastjson's toJSON uses the JSONField
        // names, so the file keys match the server's, such as fileName and downloadUrl.
        String content = "";
        JSONObject userObj = new JSONObject();
        JSONObject dataObj = new JSONObject();
        JSONArray dataArray = new JSONArray();
        try {
            userObj.put("fontInfo",dataObj);
            synchronized (re) {
                if (re != null && re.size() > 0) {
                    for (FontEntity entity : re) {
                        dataArray.add(JSON.toJSON(entity));
                    }
                }
            }
            dataObj.put("font_list",dataArray);
            content = userObj.toString();
        } catch (Exception e) {
        }
        // Any exception leaves content empty, which saveFonts treats as nothing to write.
        return content;
    }

    private ArrayList<FontEntity> parseFonts(JSONObject rootObject) {
        ArrayList<FontEntity> data = new ArrayList<FontEntity>();
        JSONObject fontInfoObject = null;
        try {
            // A root without "fontInfo", or one without "font_list", throws here and lands in the
            // catch.
            fontInfoObject = rootObject.getJSONObject("fontInfo");
            JSONArray fontList = fontInfoObject.getJSONArray("font_list");
            String dataArrayStr = fontList.toString();
            data = (ArrayList<FontEntity>) JSON.parseArray(dataArrayStr,FontEntity.class);
        } catch (Exception e) {
            // On a bad structure, the file at DEFAULT_FONT_LIST_FILE_PATH is deleted and an empty
            // list is returned.
            FileUtils.deleteRecursively(ConfigureCenter.DEFAULT_FONT_LIST_FILE_PATH);
            return data;
        }
        if (data != null) {
            for (FontEntity entity : data) {
                // When a file name is present, the family is derived from it and overwrites any
                // value read from the JSON; an entry with neither gets an empty family.
                if (entity.mFileName != null) {
                    entity.mFontFamily  = getFontFamilyFromFileName(entity.mFileName);
                } else if (entity.mFontFamily == null) {
                    entity.mFontFamily = "";
                }
            }
        }
        return data;
    }

    /**
     * Keeps the text before the first dot after trimming: " Kai.ttf " gives "Kai", "a.b.ttf" gives
     * "a", and ".ttf" gives "". A name made only of dots splits into no words, which the length
     * check turns into "".
     */
    private String getFontFamilyFromFileName(String fileName) {
        fileName = fileName.trim();
        String[] words = fileName.split("[.]");
        if (words.length > 0) {
            return words[0];
        }
        return "";
    }

    /**
     * Creates the fonts directory with any missing parents. Failures are only printed, so the
     * write that follows succeeds or fails on its own.
     */
    private void ensureFontDir() {
        try {
            File fontsDir = new File(ConfigureCenter.FONTS_DIR_PATH);
            if (!fontsDir.exists()) {
                fontsDir.mkdirs();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

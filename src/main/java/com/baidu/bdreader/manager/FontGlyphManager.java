/*
 * Builds a JSON table of glyph metrics for a named font and caches it as the font name plus
 * ".json" in ConfigureCenter.fontsDirPath. getGlyphJson returns the cached file when it has
 * content. Otherwise it prepares FontProcess at size 30 and measures the height and width of one
 * reference character. It then measures ASCII codes 32 to 127 and a fixed list of punctuation
 * characters, serialises the result and writes it to the cache file. An empty name, or JSON that
 * cannot be built, gives an empty string.
 */
package com.baidu.bdreader.manager;

import android.text.TextUtils;

import com.baidu.bdreader.entity.FontCollectionGlyphJson;
import com.baidu.bdreader.entity.FontGlyphInfo;
import com.baidu.bdreader.font.FontProcess;

import component.toolkit.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;

import uniform.custom.utils.FileUtil;
import uniform.ydcustom.configuration.ConfigureCenter;

/**
 * 生成字体字形数据表json
 */
public class FontGlyphManager {

    private static FontGlyphManager instance;

    private FontGlyphManager() {

    }

    public static FontGlyphManager getInstance() {
        if (instance == null) {
            instance = new FontGlyphManager();
        }
        return instance;
    }

    public String getGlyphJson(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return "";
        }
        String fontJsonFilePath = ConfigureCenter.fontsDirPath + fontName + ".json";
        File file = new File(fontJsonFilePath);
        if (file.exists()) {
            String content = FileUtil.readFile(fontJsonFilePath);
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        }

        // This must run before the measure calls, which use the paint it prepares; the 30 here
        // matches the fontSize recorded below.
        FontProcess.initPaint(fontName, 0, 30);

        FontCollectionGlyphJson collectionJson = new FontCollectionGlyphJson();
        collectionJson.fontName = fontName;
        collectionJson.fontSize = "30";
        collectionJson.bold = "0";
        collectionJson.italic = "0";
        collectionJson.fontHeight = FontProcess.measureGlyphInfo("\u4e2d").getExtra();
        collectionJson.fontWidth = FontProcess.measureWidth("\u4e2d");
        //数字、字母
        for (int i = 32; i <= 127; i++) {
            FontGlyphInfo glyphInfo = FontProcess.measureGlyphInfo("" + (char) i);
            collectionJson.glyphInfos.add(glyphInfo);
        }

        String glyphString = "\u00b1\u2022\u2015\u2016\u2018\u2019\u201c\u201d\u2032\u2033\u3001\u3002\u3003\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3010\u3011\u3014\u3015\u3016\u3017\u3018\u3019\u301a\u301b\u301d\u301e\u301f\ufe50\ufe51\ufe52\ufe54\ufe55\ufe56\ufe57\ufe58\ufe59\ufe5a\ufe5b\ufe5c\ufe5d\ufe5e\ufe5f\ufe60\ufe61\ufe62\ufe63\ufe64\ufe65\ufe66\ufe68\ufe69\ufe6a\ufe6b\uff01\uff02\uff03\uff04\uff06\uff07\uff08\uff09\uff0a\uff0b\uff0c\uff0d\uff0e\uff0f\uff1a\uff1b\uff1c\uff1d\uff1e\uff1f\uff3b\uff3c\uff3d\uff3e\uff3f\uff40\uff5b\uff5c\uff5d\uff5e\uff5f\uff60\uff61\uff62\uff63\uff64\uff65";
        int length = glyphString.length();
        // These glyphs follow the ASCII entries in the order of the string, so the list order
        // depends on it.
        for (int i = 0; i < length; i++) {
            FontGlyphInfo glyphInfo = FontProcess.measureGlyphInfo(glyphString.charAt(i) + "");
            collectionJson.glyphInfos.add(glyphInfo);
        }


        JSONObject jsonObject = collectionJson.toJson();
        if (jsonObject == null) {
            return "";
        }
        String content = jsonObject.toString();

        if (!TextUtils.isEmpty(content)) {
            // Only non-empty content is written, so a failed build is attempted again on the next
            // call.
            FileUtils.writeStringToFile(file, content);
        } else {
            content = "";
        }

        return content;
    }
}

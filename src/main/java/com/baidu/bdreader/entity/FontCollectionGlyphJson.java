/*
 * Holds a font's name, size, style and line metrics together with a list of per-glyph metrics, and
 * writes them into an org.json JSONObject. toJson stores the font fields under lowercase keys and
 * builds the glyphinfo array by passing each glyph through glyphToJson.
 */
package com.baidu.bdreader.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字体列表
 */
public class FontCollectionGlyphJson {
    // 字体名称
    public String fontName = "";
    // 字号
    public String fontSize = "";
    // 是否加粗
    public String bold = "";
    // 是否斜体
    public String italic = "";
    // 行高
    public int fontHeight = 0;
    // 字宽
    public int fontWidth = 0;
    public ArrayList<FontGlyphInfo> glyphInfos = new ArrayList<FontGlyphInfo>();

    /**
     * Returns null rather than a partial object if any put throws JSONException, so callers must
     * check the result.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fontname",fontName);
            jsonObject.put("fontsize",fontSize);
            jsonObject.put("bold", bold);
            jsonObject.put("italic", italic);
            jsonObject.put("fontheight", fontHeight);
            jsonObject.put("fontwidth", fontWidth);

            JSONArray glyphinfoJsonArray = new JSONArray();
            // Entries that are null or fail to serialize are left out, so the array can hold fewer
            // items than glyphInfos.
            for(int i =0;i<glyphInfos.size();i++){
                JSONObject fontGlyhInfoObject = glyphToJson(glyphInfos.get(i));
                if(null != fontGlyhInfoObject){
                    glyphinfoJsonArray.put(fontGlyhInfoObject);
                }
            }
            jsonObject.put("glyphinfo", glyphinfoJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Returns null for a null glyph. The extra value is never written.
     */
    public JSONObject glyphToJson(FontGlyphInfo info) {
        JSONObject jsonObject = null;
        if(null != info) {
            // only returned when every field was written
            JSONObject glyphObject = new JSONObject();
            try {
                glyphObject.put("code", info.getCode());
                glyphObject.put("leftspace", info.getLeftSpace());
                glyphObject.put("rightspace", info.getRightSpace());
                glyphObject.put("width", info.getWidth());
                glyphObject.put("height", info.getHeight());
                jsonObject = glyphObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }


}

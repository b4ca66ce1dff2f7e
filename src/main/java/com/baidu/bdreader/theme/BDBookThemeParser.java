package com.baidu.bdreader.theme;

import android.graphics.Color;

import com.baidu.bdreader.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a BDBookThemePool from layoutTheme JSON. Every section and key is optional, and a missing
 * one leaves that field at its default.
 */
public class BDBookThemeParser {
    /**
     * Always returns a pool, never null. Sections are filled in order, so a JSONException leaves
     * the ones already parsed set and the later ones unset.
     */
    public static BDBookThemePool parse(String text) {
        BDBookThemePool pool = new BDBookThemePool();

        try {
            JSONObject json = new JSONObject(text);

            if (json.has("fontSizes")) {
                pool.fontSizePool = parseFontSizePool(json
                        .getJSONObject("fontSizes"));
            }

            if (json.has("layouts")) {
                pool.layoutSpacingPool = parseLayoutSpacingPool(json
                        .getJSONObject("layouts"));
            }

            if (json.has("readBgs")) {
                pool.readBackgroundPool = parseReadBackgroundPool(json
                        .getJSONObject("readBgs"));
            }

        } catch (JSONException e) {
            LogUtil.printVerbose(e.getMessage());
        }

        return pool;
    }

    private static BDBookThemePool.FontSizePool parseFontSizePool(JSONObject json)
            throws JSONException {
        BDBookThemePool.FontSizePool pool = new BDBookThemePool.FontSizePool();

        if (json.has("small")) {
            pool.small = parseFontSize(json.getJSONObject("small"));
        }

        if (json.has("middle")) {
            pool.middle = parseFontSize(json.getJSONObject("middle"));
        }

        if (json.has("large")) {
            pool.large = parseFontSize(json.getJSONObject("large"));
        }

        if (json.has("sizeIII")) {
            pool.sizeIII = parseFontSize(json.getJSONObject("sizeIII"));
        }

        if (json.has("sizeIV")) {
            pool.sizeIV = parseFontSize(json.getJSONObject("sizeIV"));
        }

        if (json.has("sizeV")) {
            pool.sizeV = parseFontSize(json.getJSONObject("sizeV"));
        }

        if (json.has("sizeVI")) {
            pool.sizeVI = parseFontSize(json.getJSONObject("sizeVI"));
        }

        if (json.has("sizeVII")) {
            pool.sizeVII = parseFontSize(json.getJSONObject("sizeVII"));
        }

        // Unlike the named sizes, "default" is a plain number, not an object.
        if (json.has("default")) {
            pool.defaultSize = json.getDouble("default");
        }

        return pool;
    }

    /**
     * Only the bold, tahoma and verdana keys are read. Any other family key in the JSON is
     * ignored.
     */
    private static BDBookThemePool.FontSize parseFontSize(JSONObject json) throws JSONException {
        BDBookThemePool.FontSize fontSize = new BDBookThemePool.FontSize();

        if (json.has("bold")) {
            fontSize.bold = json.getDouble("bold");
        }

        if (json.has("tahoma")) {
            fontSize.tahoma = json.getDouble("tahoma");
        }

        if (json.has("verdana")) {
            fontSize.verdana = json.getDouble("verdana");
        }

        return fontSize;
    }

    private static BDBookThemePool.LayoutSpacingPool parseLayoutSpacingPool(JSONObject json)
            throws JSONException {
        BDBookThemePool.LayoutSpacingPool pool = new BDBookThemePool.LayoutSpacingPool();

        if (json.has("standard")) {
            pool.standard = parseLayoutFontSizeSpacing(json
                    .getJSONObject("standard"));
        }

        if (json.has("tight")) {
            pool.tight = parseLayoutFontSizeSpacing(json
                    .getJSONObject("tight"));
        }

        if (json.has("loose")) {
            pool.loose = parseLayoutFontSizeSpacing(json
                    .getJSONObject("loose"));
        }

        return pool;
    }

    /**
     * "default" holds the spacing for the whole block. small, middle and large hold per-size
     * spacing broken down by family.
     */
    private static BDBookThemePool.LayoutFontSizeSpacing parseLayoutFontSizeSpacing(
            JSONObject json) throws JSONException {
        BDBookThemePool.LayoutFontSizeSpacing spacing = new BDBookThemePool.LayoutFontSizeSpacing();

        if (json.has("default")) {
            spacing.spacing = parseLayoutSpacing(json.getJSONObject("default"));
        }

        if (json.has("small")) {
            spacing.small = parseLayoutFontFamilySpacing(json
                    .getJSONObject("small"));
        }

        if (json.has("middle")) {
            spacing.middle = parseLayoutFontFamilySpacing(json
                    .getJSONObject("middle"));
        }

        if (json.has("large")) {
            spacing.large = parseLayoutFontFamilySpacing(json
                    .getJSONObject("large"));
        }

        return spacing;
    }

    private static BDBookThemePool.LayoutFontFamilySpacing parseLayoutFontFamilySpacing(
            JSONObject json) throws JSONException {
        BDBookThemePool.LayoutFontFamilySpacing spacing = new BDBookThemePool.LayoutFontFamilySpacing();

        if (json.has("default")) {
            spacing.spacing = parseLayoutSpacing(json.getJSONObject("default"));
        }

        if (json.has("bold")) {
            spacing.bold = parseLayoutSpacing(json
                    .getJSONObject("bold"));
        }

        if (json.has("tahoma")) {
            spacing.tahoma = parseLayoutSpacing(json
                    .getJSONObject("tahoma"));
        }

        if (json.has("verdana")) {
            spacing.verdana = parseLayoutSpacing(json
                    .getJSONObject("verdana"));
        }

        return spacing;
    }

    /**
     * Each value is read as a double, and an absent key keeps the field's default.
     */
    private static BDBookThemePool.LayoutSpacing parseLayoutSpacing(JSONObject json)
            throws JSONException {
        BDBookThemePool.LayoutSpacing spacing = new BDBookThemePool.LayoutSpacing();
        if (json.has("kerning")) {
            spacing.kerning = json.getDouble("kerning");
        }
        if (json.has("lineSpacing")) {
            spacing.lineSpacing = json.getDouble("lineSpacing");
        }
        if (json.has("paragraphSpacing")) {
            spacing.paragraphSpacing = json.getDouble("paragraphSpacing");
        }
        return spacing;
    }

    /**
     * The JSON keys are the strings "-1" to "4", each mapped to its own named field.
     */
    private static BDBookThemePool.ReadBackgroundPool parseReadBackgroundPool(JSONObject json)
            throws JSONException {
        BDBookThemePool.ReadBackgroundPool pool = new BDBookThemePool.ReadBackgroundPool();
        if (json.has("-1")) {
            pool.backgroundMinusOne = parseReadBackground(json.getJSONObject("-1"));
        }

        if (json.has("0")) {
            pool.backgroundZero = parseReadBackground(json.getJSONObject("0"));
        }

        if (json.has("1")) {
            pool.backgroundOne = parseReadBackground(json.getJSONObject("1"));
        }

        if (json.has("2")) {
            pool.backgroundTwo = parseReadBackground(json.getJSONObject("2"));
        }

        if (json.has("3")) {
            pool.backgroundThree = parseReadBackground(json.getJSONObject("3"));
        }

        if (json.has("4")) {
            pool.backgroundFour = parseReadBackground(json.getJSONObject("4"));
        }

        return pool;
    }

    private static BDBookThemePool.ReadBackground parseReadBackground(JSONObject json) {
        BDBookThemePool.ReadBackground readBackground = new BDBookThemePool.ReadBackground();
        // A JSONException while reading textColor is logged here, so that entry keeps its default
        // and the remaining backgrounds are still parsed.
        try {
            if (json.has("textColor")) {
                readBackground.textColor = Color.parseColor(json
                        .getString("textColor"));
            }
        } catch (JSONException e) {
            LogUtil.printVerbose(e.getMessage());
        }
        return readBackground;
    }

}

/*
 * Turns layout-theme JSON text into a BDBookThemePool, with one private method per nesting level
 * covering font sizes, layout spacings and reading backgrounds. Each method creates its object and
 * fills only the fields whose keys are present, so absent keys leave the fields at their initial
 * values. JSON errors below the top level propagate up to parse, which logs them and returns the
 * pool with whatever sections were already assigned; parse never returns null.
 */
package com.baidu.bdreader.theme;

import android.graphics.Color;

import com.baidu.bdreader.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BDBookThemeParser {
    /**
     * Sections are read in the order fontSizes, layouts, readBgs; an error inside one leaves it
     * and every later section unassigned, and text that is not a JSON object leaves all three
     * unassigned.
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

    /**
     * Maps small, middle, large and sizeIII to sizeVII onto fontSizeA to fontSizeH in that order;
     * "default" becomes the scale divisor that getTheme uses.
     */
    private static BDBookThemePool.FontSizePool parseFontSizePool(JSONObject json)
            throws JSONException {
        BDBookThemePool.FontSizePool pool = new BDBookThemePool.FontSizePool();

        if (json.has("small")) {
            pool.fontSizeA = parseFontSize(json.getJSONObject("small"));
        }

        if (json.has("middle")) {
            pool.fontSizeB = parseFontSize(json.getJSONObject("middle"));
        }

        if (json.has("large")) {
            pool.fontSizeC = parseFontSize(json.getJSONObject("large"));
        }

        if (json.has("sizeIII")) {
            pool.fontSizeD = parseFontSize(json.getJSONObject("sizeIII"));
        }

        if (json.has("sizeIV")) {
            pool.fontSizeE = parseFontSize(json.getJSONObject("sizeIV"));
        }

        if (json.has("sizeV")) {
            pool.fontSizeF = parseFontSize(json.getJSONObject("sizeV"));
        }

        if (json.has("sizeVI")) {
            pool.fontSizeG = parseFontSize(json.getJSONObject("sizeVI"));
        }

        if (json.has("sizeVII")) {
            pool.fontSizeH = parseFontSize(json.getJSONObject("sizeVII"));
        }

        // getDouble throws JSONException for a non-numeric value, which abandons the whole
        // fontSizes section.
        if (json.has("default")) {
            pool.scale = json.getDouble("default");
        }

        return pool;
    }

    /**
     * Keys and fields are paired by position, not by matching names: bold, tahoma and verdana fill
     * sizeDefault, sizeSerif and sizeSerifAlt; a present key with a non-numeric value throws.
     */
    private static BDBookThemePool.FontSize parseFontSize(JSONObject json) throws JSONException {
        BDBookThemePool.FontSize fontSize = new BDBookThemePool.FontSize();

        if (json.has("bold")) {
            fontSize.sizeDefault = json.getDouble("bold");
        }

        if (json.has("tahoma")) {
            fontSize.sizeSerif = json.getDouble("tahoma");
        }

        if (json.has("verdana")) {
            fontSize.sizeSerifAlt = json.getDouble("verdana");
        }

        return fontSize;
    }

    /**
     * tight, standard and loose fill spacingMinus, spacingDefault and spacingPlus; a bad entry in
     * any of them abandons the whole layouts section.
     */
    private static BDBookThemePool.LayoutSpacingPool parseLayoutSpacingPool(JSONObject json)
            throws JSONException {
        BDBookThemePool.LayoutSpacingPool pool = new BDBookThemePool.LayoutSpacingPool();

        if (json.has("standard")) {
            pool.spacingDefault = parseLayoutFontSizeSpacing(json
                    .getJSONObject("standard"));
        }

        if (json.has("tight")) {
            pool.spacingMinus = parseLayoutFontSizeSpacing(json
                    .getJSONObject("tight"));
        }

        if (json.has("loose")) {
            pool.spacingPlus = parseLayoutFontSizeSpacing(json
                    .getJSONObject("loose"));
        }

        return pool;
    }

    /**
     * "default" holds the base spacing, while small, middle and large hold the per-size entries
     * that getTheme merges over that base.
     */
    private static BDBookThemePool.LayoutFontSizeSpacing parseLayoutFontSizeSpacing(
            JSONObject json) throws JSONException {
        BDBookThemePool.LayoutFontSizeSpacing spacing = new BDBookThemePool.LayoutFontSizeSpacing();

        if (json.has("default")) {
            spacing.spacing = parseLayoutSpacing(json.getJSONObject("default"));
        }

        if (json.has("small")) {
            spacing.familySpacingMinus = parseLayoutFontFamilySpacing(json
                    .getJSONObject("small"));
        }

        if (json.has("middle")) {
            spacing.familySpacingDefault = parseLayoutFontFamilySpacing(json
                    .getJSONObject("middle"));
        }

        if (json.has("large")) {
            spacing.familySpacingPlus = parseLayoutFontFamilySpacing(json
                    .getJSONObject("large"));
        }

        return spacing;
    }

    /**
     * Same pairing by position: default is the base, then bold, tahoma and verdana fill
     * spacingMinus, spacingDefault and spacingSerif.
     */
    private static BDBookThemePool.LayoutFontFamilySpacing parseLayoutFontFamilySpacing(
            JSONObject json) throws JSONException {
        BDBookThemePool.LayoutFontFamilySpacing spacing = new BDBookThemePool.LayoutFontFamilySpacing();

        if (json.has("default")) {
            spacing.spacing = parseLayoutSpacing(json.getJSONObject("default"));
        }

        if (json.has("bold")) {
            spacing.spacingMinus = parseLayoutSpacing(json
                    .getJSONObject("bold"));
        }

        if (json.has("tahoma")) {
            spacing.spacingDefault = parseLayoutSpacing(json
                    .getJSONObject("tahoma"));
        }

        if (json.has("verdana")) {
            spacing.spacingSerif = parseLayoutSpacing(json
                    .getJSONObject("verdana"));
        }

        return spacing;
    }

    /**
     * Missing keys leave the matching LayoutSpacing field at its initial value; a non-numeric
     * value throws.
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
     * String keys "-1" to "4" fill backgroundA to backgroundF in that order; other keys are
     * ignored.
     */
    private static BDBookThemePool.ReadBackgroundPool parseReadBackgroundPool(JSONObject json)
            throws JSONException {
        BDBookThemePool.ReadBackgroundPool pool = new BDBookThemePool.ReadBackgroundPool();
        if (json.has("-1")) {
            pool.backgroundA = parseReadBackground(json.getJSONObject("-1"));
        }

        if (json.has("0")) {
            pool.backgroundB = parseReadBackground(json.getJSONObject("0"));
        }

        if (json.has("1")) {
            pool.backgroundC = parseReadBackground(json.getJSONObject("1"));
        }

        if (json.has("2")) {
            pool.backgroundD = parseReadBackground(json.getJSONObject("2"));
        }

        if (json.has("3")) {
            pool.backgroundE = parseReadBackground(json.getJSONObject("3"));
        }

        if (json.has("4")) {
            pool.backgroundF = parseReadBackground(json.getJSONObject("4"));
        }

        return pool;
    }

    /**
     * Unlike the other methods, this one catches its own errors: an unreadable or unknown
     * textColor is logged and the background keeps its initial value instead of the section
     * failing. Color.parseColor throws IllegalArgumentException for color strings it does not
     * recognize.
     */
    private static BDBookThemePool.ReadBackground parseReadBackground(JSONObject json) {
        BDBookThemePool.ReadBackground readBackground = new BDBookThemePool.ReadBackground();
        try {
            if (json.has("textColor")) {
                readBackground.value = Color.parseColor(json
                        .getString("textColor"));
            }
        } catch (JSONException e) {
            LogUtil.printVerbose(e.getMessage());
        } catch (IllegalArgumentException e) {
            LogUtil.printVerbose(e.getMessage());
        }
        return readBackground;
    }

}

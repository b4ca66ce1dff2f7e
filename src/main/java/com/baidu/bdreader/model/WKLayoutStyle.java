/*
 * Holds the screen size, layout area, margins, density and text style settings that a layout
 * engine works from; the constructor sets them once and the getters only read them. After copying
 * its arguments, the constructor fills the secondary font families from BDBookThemeManager, and
 * the code font copies the body font. equals and hashCode both compare the result of hashString,
 * which runs StringUtils.md5 over a comma-joined string of most fields. correctCommonStyle writes
 * those font families into a JSON style sheet and returns the input unchanged if the JSON cannot
 * be handled.
 */
package com.baidu.bdreader.model;

import android.graphics.Color;

import com.baidu.bdreader.theme.BDBookThemeManager;
import com.baidu.bdreader.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WKLayoutStyle {
    /**
     * 引擎相关UI配置
     */
    private String mLayoutEngineType = "bdlayout"; // 排版引擎类型
    private String mLayoutEngineVersion = "1.0"; // 排版引擎版本

    /** 屏幕宽度 */
    private int mScreenWidth;
    /** 屏幕高度 */
    private int mScreenHeight;

    /*
     * mScreenWidth、mScreenHeight 提供原始屏幕宽高；
     * mLayoutWidth、mLayoutHeight 提供排版宽高
     */
    private int mLayoutWidth;
    private int mLayoutHeight;
    private int mLayoutOffsetX; // 排版偏移位置
    private int mLayoutOffsetY;

    private float mDensity; // 屏幕密度

    private int mTopHoldHeight; // 顶部留白高度
    private int mBottomHoldHeight; // 底部留白高度
    private int mLeftHoldWidth; // 左侧留白宽度
    private int mRightHoldWidth; // 右侧留白宽度


    /**
     * 基准样式（即可选样式）
     */
    private String mFontFamily; // 正文字体的Family
    /**
     * The constructor assigns every one of these fields, so the 1.0 defaults, white text colour,
     * -1 file count and false ad flag below are always replaced.
     */
    private float mFontSizePercent = 1.0f; // 正文字体的大小
    private float mLineHeightPercent = 1.0f; // 行间距
    private float mParagraphHeightPercent = 1.0f; // 段间距
    private float mKerningPercent = 1.0f; // 字间距
    private int mTextColor = Color.WHITE; // 文字颜色

    private int mFileCount = -1; // 文件数量
    private boolean mScreenAD = false; // 是否显示广告

    /**
     * 扩展样式
     */
    private String mTitleFontFamily; // 标题字体的Family
    private String mInscribedFontFamily; // 落款字体的Family
    private String mLegendFontFamily;
    private String mPicnoteFontFamily;
    private String mQuoteFontFamily;

    /**
     * Unlike the other extended families, the code font is not read from the theme manager;
     * adaptOtherObjectFamily copies the body font into it.
     */
    private String mCodeFontFamily; // 代码字体
    private String mHeitiFontFamily;
    private String mKaitiFontFamily;
    private String mSongTiFontFamily;
    private String mYaheiFontFamily;
    /**
     * Stored as given and read only by hashString and toString, so two styles that differ only in
     * this string are not equal.
     */
    private String mDefineStyle;

    /**
     * The argument order differs from the field order: lLeft and lTop become the layout offsets,
     * and lineH, paraH and kerning come before fontFamily and fontSizePercent.
     */
    public WKLayoutStyle(int sWidth, int sHeight, int lWidth, int lHeight,
                         int lLeft, int lTop, float density, int topH, int bottomH,
                         int leftW, int rightW, float lineH, float paraH, float kerning,
                         String fontFamily, float fontSizePercent, int textColor,
                         int fCount, boolean scrAd, String defineStyle) {
        mScreenWidth = sWidth;
        mScreenHeight = sHeight;

        mLayoutWidth = lWidth;
        mLayoutHeight = lHeight;

        mLayoutOffsetX = lLeft;
        mLayoutOffsetY = lTop;

        mDensity = density;

        mTopHoldHeight = topH;
        mBottomHoldHeight = bottomH;
        mLeftHoldWidth = leftW;
        mRightHoldWidth = rightW;

        mFontFamily = fontFamily;
        mFontSizePercent = fontSizePercent;
        mLineHeightPercent = lineH;
        mParagraphHeightPercent = paraH;
        mKerningPercent = kerning;
        mTextColor = textColor;

        mFileCount = fCount;
        mScreenAD = scrAd;

        mDefineStyle = defineStyle;

        // This must run after mFontFamily is assigned, because the code font copies it; called
        // earlier it would copy null.
        adaptOtherObjectFamily();
    }

    public float getFontSizePercent() {
        return mFontSizePercent;
    }

    public float getLineHeightPercent() {
        return mLineHeightPercent;
    }

    public float getParagraphHeightPercent() {
        return mParagraphHeightPercent;
    }

    public float getKerningPercent() {
        return mKerningPercent;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getFileCount() {
        return mFileCount;
    }

    public boolean getScreenAD() {
        return mScreenAD;
    }

    public int getLayoutWidth() {
        return mLayoutWidth;
    }

    public int getLayoutHeight() {
        return mLayoutHeight;
    }

    public int getLayoutOffsetX() {
        return mLayoutOffsetX;
    }

    public int getLayoutOffsetY() {
        return mLayoutOffsetY;
    }

    public int getTopHoldHeight() {
        return mTopHoldHeight;
    }

    public int getBottomHoldHeight() {
        return mBottomHoldHeight;
    }

    public int getLeftHoldWidth() {
        return mLeftHoldWidth;
    }

    public int getRightHoldWidth() {
        return mRightHoldWidth;
    }

    public float getDensity() {
        return mDensity;
    }

    public String getLayoutEngineType() {
        return mLayoutEngineType;
    }

    public String getLayoutEngineVersion() {
        return mLayoutEngineVersion;
    }

    public String getFontFamily() {
        return mFontFamily;
    }

    public String getTitleFontFamily() {
        return mTitleFontFamily;
    }

    public String getInscribedFontFamily() {
        return mInscribedFontFamily;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * 读取正文字体以外的字体Family到WKLayoutStyle中
     */
    private void adaptOtherObjectFamily() {
        // The theme manager's names are read once, at construction, so a theme change later does
        // not alter an existing instance. The trailing notes give the style keys that
        // correctCommonStyle writes each family to.
        mTitleFontFamily = BDBookThemeManager.getTitleFontName(); // h1~h6
        mInscribedFontFamily = BDBookThemeManager.getInscribedFontName(); // ext_inscribed
        mLegendFontFamily = BDBookThemeManager.getLegendsFontName(); // ext_legends
        mPicnoteFontFamily = BDBookThemeManager.getPicnoteFontName(); // ext_picnote
        mQuoteFontFamily = BDBookThemeManager.getQuoteFontName(); // ext_quote

        mHeitiFontFamily = BDBookThemeManager.getHeitiFontName(); // ext_font-family_heiti
        mKaitiFontFamily = BDBookThemeManager.getKaitiFontName(); // ext_font-family_kaiti
        mSongTiFontFamily = BDBookThemeManager.getSongtiFontName(); // ext_font-family_songti
        mYaheiFontFamily = BDBookThemeManager.getYaheiFontName();

        mCodeFontFamily = mFontFamily;
    }

    /**
     * 比较两个WKLayoutStyle中的样式是否相同
     *
     * @param o
     * @return true ：两个对象相同
     * false：如果两个不同的对象
     */
    @Override
    public boolean equals(Object o) {
        // Equality covers only the fields in hashString. Two styles that differ only in layout
        // size, layout offsets, density or margins therefore compare equal.
        boolean ret = false;
        if (o != null && o instanceof WKLayoutStyle) {
            WKLayoutStyle wkl = (WKLayoutStyle) o;
            ret = hashString().equals(wkl.hashString());
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // This stays consistent with equals because both are derived from the same hashString
        // value.
        return hashString().hashCode();
    }

    public String hashString() {
        // The format has 23 placeholders for the 23 arguments, so adding a field means adding both
        // a placeholder and an argument. %s writes a float as, for example, "1.0" and a null font
        // family as "null".
        String str = String.format(
                "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                // 引擎样式 和 其它分辨率无关的样式
                mLayoutEngineType, mLayoutEngineVersion,
                // 显示界面相关 和 分辨率相关的样式
                mScreenWidth,
                mScreenHeight,
                // 基准样式
                mLineHeightPercent,
                mParagraphHeightPercent,
                mKerningPercent,
                mFontFamily,
                // 扩展样式
                mTitleFontFamily,
                mInscribedFontFamily,
                mLegendFontFamily,
                mPicnoteFontFamily,
                mQuoteFontFamily,
                mCodeFontFamily,
                mHeitiFontFamily,
                mKaitiFontFamily,
                mSongTiFontFamily,
                mYaheiFontFamily,
                mFontSizePercent,
                mTextColor,
                mFileCount,
                mScreenAD,
                mDefineStyle);

        // Callers get the MD5 result of the joined string, not the string itself, so the
        // individual values cannot be read back from it.
        return StringUtils.md5(str);
    }

    @Override
    public String toString() {
        // Only for logging. It leaves out the engine fields, layout size, offsets, margins,
        // density, file count and ad flag.
        return String.format(
                "{ mScreenWidth: %s, mScreenHeight: %s, mLineHeightPercent: %s, mParagraphHeightPercent: %s, mKerningPercent: %s, "
                        + "mFontFamily: %s, mTitleFontFamily: %s,  mInscribedFontFamily: %s,  mLegendFontFamily: %s,  mPicnoteFontFamily: %s,  "
                        + "mQuoteFontFamily: %s,  mCodeFontFamily: %s, mHeitiFontFamily: %s, mKaitiFontFamily: %s, "
                        + "mSongTiFontFamily: %s, mYaheiFontFamily: %s,  mFontSizePercent: %s, mTextColor: %s, mDefineStyle: %s}",
                mScreenWidth, mScreenHeight, mLineHeightPercent, mParagraphHeightPercent, mKerningPercent,
                mFontFamily, mTitleFontFamily, mInscribedFontFamily, mLegendFontFamily, mPicnoteFontFamily,
                mQuoteFontFamily, mCodeFontFamily, mHeitiFontFamily, mKaitiFontFamily,
                mSongTiFontFamily, mYaheiFontFamily, mFontSizePercent, mTextColor, mDefineStyle);
    }

    /**
     * Expects a JSON object with a top-level "style" object. Only keys already present under
     * "style" are changed, and each gets its "font-family" overwritten; absent keys are never
     * added. A null family removes that entry, as JSONObject.put does with a null value.
     */
    public String correctCommonStyle(String commonStyle) {
        String target;
        try {
            JSONObject commonJsonObject = new JSONObject(commonStyle);
            // This throws JSONException if "style" is missing or is not an object, which sends
            // control to the fallback below.
            JSONObject styleJsonObject = commonJsonObject.getJSONObject("style");

            // All six heading levels, h1 to h6, receive the same title font.
            if (styleJsonObject.has("h1")) {
                styleJsonObject.getJSONObject("h1").put("font-family", mTitleFontFamily);
            }

            if (styleJsonObject.has("h2")) {
                styleJsonObject.getJSONObject("h2").put("font-family", mTitleFontFamily);
            }

            if (styleJsonObject.has("h3")) {
                styleJsonObject.getJSONObject("h3").put("font-family", mTitleFontFamily);
            }

            if (styleJsonObject.has("h4")) {
                styleJsonObject.getJSONObject("h4").put("font-family", mTitleFontFamily);
            }

            if (styleJsonObject.has("h5")) {
                styleJsonObject.getJSONObject("h5").put("font-family", mTitleFontFamily);
            }

            if (styleJsonObject.has("h6")) {
                styleJsonObject.getJSONObject("h6").put("font-family", mTitleFontFamily);
            }

            if (styleJsonObject.has("ext_inscribed")) {
                styleJsonObject.getJSONObject("ext_inscribed").put("font-family", mInscribedFontFamily);
            }

            if (styleJsonObject.has("ext_legends")) {
                styleJsonObject.getJSONObject("ext_legends").put("font-family", mLegendFontFamily);
            }

            if (styleJsonObject.has("ext_picnote")) {
                styleJsonObject.getJSONObject("ext_picnote").put("font-family", mPicnoteFontFamily);
            }

            if (styleJsonObject.has("ext_quote")) {
                styleJsonObject.getJSONObject("ext_quote").put("font-family", mQuoteFontFamily);
            }

            // Because mCodeFontFamily copies mFontFamily, code blocks end up in the body font.
            if (styleJsonObject.has("code")) {
                styleJsonObject.getJSONObject("code").put("font-family", mCodeFontFamily);
            }

            if (styleJsonObject.has("ext_font-family_heiti")) {
                styleJsonObject.getJSONObject("ext_font-family_heiti").put("font-family", mHeitiFontFamily);
            }

            if (styleJsonObject.has("ext_font-family_kaiti")) {
                styleJsonObject.getJSONObject("ext_font-family_kaiti").put("font-family", mKaitiFontFamily);
            }

            if (styleJsonObject.has("ext_font-family_songti")) {
                styleJsonObject.getJSONObject("ext_font-family_songti").put("font-family", mSongTiFontFamily);
            }

            if (styleJsonObject.has("ext_font-family_yahei")) {
                styleJsonObject.getJSONObject("ext_font-family_yahei").put("font-family", mYaheiFontFamily);
            }

            // Serialises the whole edited object, so keys outside "style" are kept.
            target = commonJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On any parse or type error the caller gets the original string, and edits made
            // before the error are discarded.
            target = commonStyle;
        }

        return target;
    }
}

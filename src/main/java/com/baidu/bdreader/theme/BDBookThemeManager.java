/*
 * Singleton that builds the reader's current style from layout-theme JSON, saved preferences and
 * the font files on the device. getInstance creates the manager once and loads the theme pool from
 * the downloaded layoutTheme file, else the bundled asset, else the copy cached in preferences;
 * the same load fills the font-priority lists. getTheme then maps the saved font-size pixel value
 * to a level, takes size, scale and spacing for that level from the pool, and writes them into one
 * shared BDBookTheme together with the font family and background color. Pixel sizes live in a
 * static list refilled from WenkuConstants, and the static font lists feed pickAvailableFont,
 * which returns the first listed font that is installed.
 */
package com.baidu.bdreader.theme;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.baidu.bdreader.BDReaderApplication;
import com.baidu.bdreader.helper.BDReaderPreferenceHelper;
import com.baidu.bdreader.helper.ReaderConfigHelper;
import com.baidu.bdreader.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uniform.ydcustom.configuration.ConfigureCenter;

public class BDBookThemeManager implements BDBookThemeConstants {
    /**
     * Single shared manager, built and loaded on the first getInstance call.
     */
    private static BDBookThemeManager instance;
    /**
     * Parsed layout theme; getTheme reloads it only while it is null.
     */
    private BDBookThemePool themePool;
    /**
     * Cached by getGeneralStylePath on first use; only the File object is kept, and existence is
     * checked again on every call.
     */
    private static File generalStyleFile;
    private static File defineStyleFile;

    private BDBookTheme currentTheme = new BDBookTheme();

    /**
     * Color string of the last background applied; empty until the first getTheme, which sets the
     * color directly, while later calls fade from this value.
     */
    private String lastBackgroundColor;

    /**
     * Directory searched by pickAvailableFont; font name and extension are joined to it with no
     * separator added.
     */
    private static final String fontDir = ConfigureCenter.fontsDirPath;

    // font sizes
    private static List<Integer> fontSizeValues = new ArrayList<Integer>();

    // font-family priority
    private static List<String> titleFonts = new ArrayList<String>();
    /**
     * Each list holds the names from one section of the font-priority JSON in key order "1" to
     * "count"; loadFontPriority only appends and never clears them.
     */
    private static List<String> inscribedFonts = new ArrayList<String>();
    private static List<String> legendsFonts = new ArrayList<String>();
    private static List<String> picnoteFonts = new ArrayList<String>();
    private static List<String> quoteFonts = new ArrayList<String>();
    private static List<String> heitiFonts = new ArrayList<String>();
    private static List<String> kaitiFonts = new ArrayList<String>();
    private static List<String> songtiFonts = new ArrayList<String>();
    private static List<String> yaheiFonts = new ArrayList<String>();

    /**
     * Zero before refreshFontSizeValues first runs, eight after.
     */
    public static int getFontSizeCount() {
        return fontSizeValues.size();
    }

    /**
     * Pixel size for a list index 0 to 7, or -1 when the index is out of range or the list is
     * still empty.
     */
    public static int getFontSizeValue(int level) {
        return (level >= 0 && level < fontSizeValues.size()) ? fontSizeValues
                .get(level) : -1;
    }

    /***
     * 构造方法
     */
    private BDBookThemeManager() {
    }

    /**
     * The context is used only on first creation, to load the theme pool; later calls ignore it.
     */
    public static BDBookThemeManager getInstance(Context context) {
        if (null == instance) {
            instance = new BDBookThemeManager();
            instance.loadThemePool(context);
        }

        return instance;
    }

    /**
     * Returns the index of an exact match, otherwise the index of the closest value less than 10
     * away, otherwise -1 (also for an empty list). Ties keep the earlier index because the test is
     * strict. Example: values 14, 16, 18 and fontSize 17 give differences -3, -1, 1; index 0 takes
     * distance 3, index 1 takes 1, index 2 does not beat 1, so the result is 1.
     */
    public static int findNearestFontSizeIndex(int fontSize) {
        int size = fontSizeValues.size();
        // Only entries closer than 10 can be chosen; a size 10 or more away from every entry
        // yields -1.
        int minValue = 10;
        int appliedLevel = -1;
        for (int i = 0; i < size; i++) {
            int value = fontSizeValues.get(i) - fontSize;
            if (value == 0) {
                appliedLevel = i;
                break;
            }
            if (Math.abs(value) < minValue) {
                minValue = Math.abs(value);
                appliedLevel = i;
            }
        }

        return appliedLevel;
    }

    /**
     * 保存字号大小
     *
     * @param size
     * */
    public static int applyFontSize(int size) {
        // Stays 0 when no list entry is near enough.
        int fontSizeValue = 0;
        int appliedLevel = findNearestFontSizeIndex(size);
        if (-1 != appliedLevel) {
            // Converts the list index to the level getTheme uses: index 0 becomes -1, index 1
            // falls through to 0, and indexes 2 to 7 become 1 to 6.
            fontSizeValue = appliedLevel == 0 ? -1
                    : (appliedLevel == 2 ? 1 : appliedLevel == 3 ? 2
                    : appliedLevel == 4 ? 3 : appliedLevel == 5 ? 4
                    : appliedLevel == 6 ? 5 : appliedLevel == 7 ? 6 : 0);
            // Refills the pixel list before it is read below, so the saved size is taken from
            // current WenkuConstants values.
            refreshFontSizeValues();

            // Saves the snapped pixel size rather than the requested one, so the next getTheme
            // finds an exact match. Example: a request of 17 snapped to index 1 stores the size at
            // index 1.
            BDReaderPreferenceHelper.getInstance(BDReaderApplication.getInstance())
                    .putInt("bdreader_font_size",
                            getFontSizeValue(appliedLevel));

            // Stores the list index 0 to 7, not the converted level returned to the caller.
            BDReaderPreferenceHelper
                    .getInstance(BDReaderApplication.getInstance())
                    .putInt("bdreader_font_size_level",
                            appliedLevel);
            return fontSizeValue;
        }

        // Reached only when no index was found; returns 0 and saves nothing.
        return fontSizeValue;
    }

    /**
     * 加载字号背景色配置项
     *
     * @param context 上下文
     */
    private void loadThemePool(Context context) {
        File file = new File(layoutThemePath);
        // Fills the pixel list before anything reads it; getInstance reaches this method first.
        refreshFontSizeValues();
        String layoutThemeText;
        if (file.exists()) {
            layoutThemeText = FileUtil.readFileText(file.getAbsolutePath());
        } else {
            layoutThemeText = FileUtil.readAssetText(
                    context.getApplicationContext(),
                    "assets://style/layoutTheme".substring(9));
        }

        // Empty or unreadable text falls back to the last saved copy, or to "{}", which the parser
        // turns into a pool with no sections assigned; non-empty text replaces that saved copy.
        if (TextUtils.isEmpty(layoutThemeText)) {
            layoutThemeText = BDReaderPreferenceHelper.getInstance(context)
                    .getString("bdreader_theme_pool", "{}");
        } else {
            BDReaderPreferenceHelper.getInstance(context).putString(
                    "bdreader_theme_pool", layoutThemeText);
        }

        // parse never returns null, so after this getTheme does not reload the pool.
        themePool = BDBookThemeParser.parse(layoutThemeText);

        // Font-priority lists are loaded only alongside the theme pool.
        loadFontPriority(context);
    }

    /**
     * Clears and refills the eight pixel sizes for WenkuConstants levels 0 to 7, so each list
     * index equals its WenkuConstants level.
     */
    private static void refreshFontSizeValues() {
        fontSizeValues.clear();
        fontSizeValues.add(WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 0));
        fontSizeValues.add(WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 1));
        fontSizeValues.add(WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 2));
        fontSizeValues.add(WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 3));
        fontSizeValues.add(WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 4));
        fontSizeValues.add(WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 5));
        fontSizeValues.add(WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 6));
        fontSizeValues.add(WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 7));
    }

    /**
     * Recomputes the style on each call and returns the same currentTheme object, or null when the
     * pool has no fontSizes section. Order: resolve the font-size level, read the spacing index,
     * set the family, compute scale and spacing, then set or animate the background.
     */
    public BDBookTheme getTheme(Context context) {
        if (null == this.themePool) {
            loadThemePool(context);
        }

        // Defaults to the pixel size of WenkuConstants level 1, which maps to theme level 0.
        int fontSizeValue = BDReaderPreferenceHelper.getInstance(context)
                .getInt("bdreader_font_size",
                        WenkuConstants.getFontSizePixels(
                                BDReaderApplication.getInstance(), 1));

        // Maps the saved pixel size to the pool level: WenkuConstants 0 gives -1, 2 to 7 give 1 to
        // 6, and 1 gives 0. If two WenkuConstants levels share a pixel value the earlier branch
        // wins, and level 1 is tested last. A value matching none is snapped by applyFontSize,
        // which also rewrites the saved size.
        int fontSizeLevel;
        if (fontSizeValue == WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 0)) {
            fontSizeLevel = -1;
        } else if (fontSizeValue == WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 2)) {
            fontSizeLevel = 1;
        } else if (fontSizeValue == WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 3)) {
            fontSizeLevel = 2;
        } else if (fontSizeValue == WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 4)) {
            fontSizeLevel = 3;
        } else if (fontSizeValue == WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 5)) {
            fontSizeLevel = 4;
        } else if (fontSizeValue == WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 6)) {
            fontSizeLevel = 5;
        } else if (fontSizeValue == WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 7)) {
            fontSizeLevel = 6;
        } else if (fontSizeValue == WenkuConstants.getFontSizePixels(
                BDReaderApplication.getInstance(), 1)) {
            fontSizeLevel = 0;
        } else {
            // applyFontSize returns 0 when no size is within range, so an unmatched value ends at
            // level 0.
            fontSizeLevel = applyFontSize(fontSizeValue);
        }

        // Selects the spacing variant from the layouts section; 0 when never saved.
        int spacingIndex = BDReaderPreferenceHelper
                .getInstance(context)
                .getInt("bdreader_spacing_index", 0);

        getPageBackground(context);

        // The body font is the one chosen on the font page (BDFontListManager.useFont), else the book face.
        currentTheme.setFontFamily(BDReaderPreferenceHelper.getInstance(context)
                .getString("bdreader_font_family", "NotoSerifCJKsc-Regular"));

        // Without a fontSizes section callers get null, but the family set just above is already
        // stored on currentTheme.
        if (null == themePool.fontSizePool) {
            return null;
        }

        // The size is looked up for the fixed family "NotoSerifCJKsc-Regular", not the family
        // saved above.
        float fontSize = (float) themePool.fontSizePool.getFontSize(
                fontSizeLevel).getSizeForFamily("NotoSerifCJKsc-Regular");

        // Scale is the level's size divided by the pool's "default" value; a zero default gives
        // 1.0. Example: size 20 with default 16 gives 1.25.
        float scale = (float) themePool.fontSizePool.getScale();
        if (scale != 0) {
            scale = fontSize / scale;
        } else {
            scale = 1.0f;
        }
        // A zero quotient, as when the size is 0, also becomes 1.0.
        currentTheme.setFontScale((scale != 0) ? scale : 1.0f);

        // Any exception here, such as a missing layouts section, leaves the kerning and spacing
        // from the previous call on currentTheme.
        try {
            BDBookThemePool.LayoutSpacing layoutSpacing = themePool.layoutSpacingPool
                    .getFontSizeSpacing(spacingIndex).getSpacing();
            // Level and family spacing are merged into the index's base spacing in that order;
            // both lookups run before any merge, so if either throws no merge happens and the base
            // values are used.
            try {
                BDBookThemePool.LayoutSpacing levelSpacing = themePool.layoutSpacingPool
                        .getFontSizeSpacing(spacingIndex)
                        .getFontFamilySpacing(fontSizeLevel).getSpacing();
                BDBookThemePool.LayoutSpacing familySpacing = themePool.layoutSpacingPool
                        .getFontSizeSpacing(spacingIndex)
                        .getFontFamilySpacing(fontSizeLevel)
                        .getSpacingByFamily("NotoSerifCJKsc-Regular");

                layoutSpacing.merge(levelSpacing);
                layoutSpacing.merge(familySpacing);

            } catch (Exception e) {
            }

            float kerning = (float) layoutSpacing.getKerning();
            float lineSpacing = (float) layoutSpacing.getLineSpacing();
            float paragraphSpacing = (float) layoutSpacing.getParagraphSpacing();

            currentTheme.setKerning(kerning);
            currentTheme.setLineSpacing(lineSpacing);
            currentTheme.setParagraphSpacing(paragraphSpacing);

        } catch (Exception e) {
        }

        currentTheme.setFontScale((scale != 0) ? scale : 1.0f);

        // The background comes from ReaderConfigHelper as a color string; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        int backgroundColor = Color.parseColor(ReaderConfigHelper.getReadingBgColor(context));
        // First call applies the color at once and remembers the string. Later calls fade from the
        // remembered color to the current one over 500 ms, even when both are equal; the returned
        // theme keeps the old color until animation frames arrive.
        if (TextUtils.isEmpty(lastBackgroundColor)) {
            lastBackgroundColor = ReaderConfigHelper.getReadingBgColor(context);
            currentTheme.setBackgroundColor(backgroundColor);
        } else {
            int lastColor = Color.parseColor(lastBackgroundColor);
            backgroundColor = Color.parseColor(ReaderConfigHelper.getReadingBgColor(context));
            ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), lastColor, backgroundColor);
            valueAnimator.setDuration(500L);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ArgbEvaluator yields an Integer ARGB value, read back here through its
                    // string form.
                    int color = Integer.parseInt(String.valueOf(animation.getAnimatedValue()));
                    currentTheme.setBackgroundColor(color);
                    // Each frame records the current setting, so the next getTheme fades from it.
                    lastBackgroundColor = ReaderConfigHelper.getReadingBgColor(context);
                }
            });
            valueAnimator.start();
        }

        return currentTheme;
    }

    /**
     * 返回当前页面背景
     *
     * @param context
     */
    public int getPageBackground(Context context) {
        // Saved page background setting, 0 when never saved.
        return BDReaderPreferenceHelper.getInstance(context).getInt(
                "bdreader_page_background", 0);
    }

    /**
     * Ignores the context and returns the first entry of themeBackgroundColors.
     */
    public static int getDefaultBackgroundColor(Context context) {
        return themeBackgroundColors[0];
    }

    /**
     * Downloaded commonStyle file when present, else the bundled asset URI; existence is checked
     * on each call.
     */
    public static String getCommonStylePath() {
        File file = new File(BDBookThemeConstants.commonStylePath);
        return file.exists() ? file.getAbsolutePath()
                : "assets://style/commonStyle.json";
    }

    public static String getGeneralStylePath() {
        if (null == generalStyleFile) {
            generalStyleFile = new File(BDBookThemeConstants.generalStylePath);
        }

        return generalStyleFile.exists() ? generalStyleFile.getAbsolutePath()
                : "assets://style/generalStyle.json";
    }

    /**
     * Fills the nine font lists from the font-priority JSON, preferring the downloaded file over
     * the bundled asset.
     */
    private static void loadFontPriority(Context context) {
        String fontPriorityPath = "assets://style/fontpriority.json";
        File f = new File(BDBookThemeConstants.fontPriorityPath);
        // The downloaded file is chosen when its text lacks "not exist", or when it contains that
        // text but still parses as a JSON object.
        if (f.exists()) {
            String resultStr = FileUtil
                    .readFileText(BDBookThemeConstants.fontPriorityPath);
            if (resultStr.indexOf("not exist") == -1) {
                fontPriorityPath = f.getAbsolutePath();
            } else {// 对JSONObject做一次校验
                try {
                    JSONObject object = new JSONObject(resultStr);
                    if (null != object) {
                        fontPriorityPath = f.getAbsolutePath();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String jsonString;
        if (fontPriorityPath.indexOf("assets://") == 0) {
            jsonString = FileUtil.readAssetText(context,
                    fontPriorityPath.substring("assets://".length()));
        } else if (fontPriorityPath.indexOf("file://") == 0) {
            jsonString = FileUtil.readFileText(fontPriorityPath
                    .substring("file://".length()));
        } else {
            jsonString = FileUtil.readFileText(fontPriorityPath);
        }
        // Each section, for example {"count":2,"1":"A","2":"B"}, appends "A" then "B"; missing
        // numbered keys are skipped and a missing count adds nothing. A JSON error stops parsing
        // but keeps the sections already read.
        try {
            JSONObject root = new JSONObject(jsonString);
            if (root.has("title")) {
                JSONObject objOblique_tf = root.getJSONObject("title");
                int count = 0;
                if (objOblique_tf.has("count")) {
                    count = objOblique_tf.getInt("count");
                }
                for (int i = 0; i < count; i++) {
                    String keyName = Integer.toString(i + 1);
                    if (objOblique_tf.has(keyName)) {
                        titleFonts.add(objOblique_tf.getString(keyName));
                    }
                }
            }
            if (root.has("inscribed")) {
                JSONObject objOblique_tf = root.getJSONObject("inscribed");
                int count = 0;
                if (objOblique_tf.has("count")) {
                    count = objOblique_tf.getInt("count");
                }
                for (int i = 0; i < count; i++) {
                    String keyName = Integer.toString(i + 1);
                    if (objOblique_tf.has(keyName)) {
                        inscribedFonts.add(objOblique_tf.getString(keyName));
                    }
                }
            }
            if (root.has("legends")) {
                JSONObject objOblique_tf = root.getJSONObject("legends");
                int count = 0;
                if (objOblique_tf.has("count")) {
                    count = objOblique_tf.getInt("count");
                }
                for (int i = 0; i < count; i++) {
                    String keyName = Integer.toString(i + 1);
                    if (objOblique_tf.has(keyName)) {
                        legendsFonts.add(objOblique_tf.getString(keyName));
                    }
                }
            }
            if (root.has("picnote")) {
                JSONObject objOblique_tf = root.getJSONObject("picnote");
                int count = 0;
                if (objOblique_tf.has("count")) {
                    count = objOblique_tf.getInt("count");
                }
                for (int i = 0; i < count; i++) {
                    String keyName = Integer.toString(i + 1);
                    if (objOblique_tf.has(keyName)) {
                        picnoteFonts.add(objOblique_tf.getString(keyName));
                    }
                }
            }
            if (root.has("quote")) {
                JSONObject objOblique_tf = root.getJSONObject("quote");
                int count = 0;
                if (objOblique_tf.has("count")) {
                    count = objOblique_tf.getInt("count");
                }
                for (int i = 0; i < count; i++) {
                    String keyName = Integer.toString(i + 1);
                    if (objOblique_tf.has(keyName)) {
                        quoteFonts.add(objOblique_tf.getString(keyName));
                    }
                }
            }
            if (root.has("heiti")) {
                JSONObject objOblique_tf = root.getJSONObject("heiti");
                int count = 0;
                if (objOblique_tf.has("count")) {
                    count = objOblique_tf.getInt("count");
                }
                for (int i = 0; i < count; i++) {
                    String keyName = Integer.toString(i + 1);
                    if (objOblique_tf.has(keyName)) {
                        heitiFonts.add(objOblique_tf.getString(keyName));
                    }
                }
            }
            if (root.has("kaiti")) {
                JSONObject objOblique_tf = root.getJSONObject("kaiti");
                int count = 0;
                if (objOblique_tf.has("count")) {
                    count = objOblique_tf.getInt("count");
                }
                for (int i = 0; i < count; i++) {
                    String keyName = Integer.toString(i + 1);
                    if (objOblique_tf.has(keyName)) {
                        kaitiFonts.add(objOblique_tf.getString(keyName));
                    }
                }
            }
            if (root.has("songti")) {
                JSONObject objOblique_tf = root.getJSONObject("songti");
                int count = 0;
                if (objOblique_tf.has("count")) {
                    count = objOblique_tf.getInt("count");
                }
                for (int i = 0; i < count; i++) {
                    String keyName = Integer.toString(i + 1);
                    if (objOblique_tf.has(keyName)) {
                        songtiFonts.add(objOblique_tf.getString(keyName));
                    }
                }
            }
            if (root.has("yahei")) {
                JSONObject objOblique_tf = root.getJSONObject("yahei");
                int count = 0;
                if (objOblique_tf.has("count")) {
                    count = objOblique_tf.getInt("count");
                }
                for (int i = 0; i < count; i++) {
                    String keyName = Integer.toString(i + 1);
                    if (objOblique_tf.has(keyName)) {
                        yaheiFonts.add(objOblique_tf.getString(keyName));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getTitleFontName() {
        return pickAvailableFont(titleFonts);
    }

    public static String getInscribedFontName() {
        return pickAvailableFont(inscribedFonts);
    }

    public static String getLegendsFontName() {
        return pickAvailableFont(legendsFonts);
    }

    public static String getPicnoteFontName() {
        return pickAvailableFont(picnoteFonts);
    }

    public static String getQuoteFontName() {
        return pickAvailableFont(quoteFonts);
    }

    public static String getHeitiFontName() {
        return pickAvailableFont(heitiFonts);
    }

    public static String getKaitiFontName() {
        return pickAvailableFont(kaitiFonts);
    }

    public static String getSongtiFontName() {
        return pickAvailableFont(songtiFonts);
    }

    public static String getYaheiFontName() {
        return pickAvailableFont(yaheiFonts);
    }

    /**
     * Walks the list in priority order and returns the first name that is DEFAULT or DEFAULT_BOLD,
     * or whose .TTF or .OTF file exists in fontDir; returns DEFAULT for an empty list or when
     * nothing matches. Only upper-case extensions are tried. Example: ["X", "DEFAULT_BOLD"] with
     * neither X.TTF nor X.OTF present returns DEFAULT_BOLD.
     */
    private static String pickAvailableFont(List<String> fontArray) {
        String result = "DEFAULT";
        for (int i = 0; i < fontArray.size(); i++) {
            if (fontArray.get(i).equals("DEFAULT")) {
                result = "DEFAULT";
                break;
            } else if (fontArray.get(i).equals("DEFAULT_BOLD")) {
                result = "DEFAULT_BOLD";
                break;
            }
            String fontPath = fontDir + fontArray.get(i) + ".TTF";
            File file = new File(fontPath);
            if (FileUtil.isFileExist(file)) {
                result = fontArray.get(i);
                break;
            }
            fontPath = fontDir + fontArray.get(i) + ".OTF";
            file = new File(fontPath);
            if (FileUtil.isFileExist(file)) {
                result = fontArray.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Same pattern as getGeneralStylePath: the File is cached, existence is rechecked, and the
     * bundled asset URI is the fallback.
     */
    public static String getDefineStylePath() {
        if (null == defineStyleFile) {
            defineStyleFile = new File(defineStylePath);
        }

        return defineStyleFile.exists() ? defineStyleFile.getAbsolutePath()
                : "assets://style/defineStyle.json";
    }

    /**
     * Returns the ConfigureCenter hyphen directory held in the constants.
     */
    public static String getFallbackStyleDir() {
        return fallbackStyleDir;
    }
}

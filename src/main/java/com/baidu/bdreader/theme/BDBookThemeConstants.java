/*
 * Shared constants that BDBookThemeManager inherits by implementing this interface: ARGB color
 * ints parsed once when the interface is loaded, a table of theme background colors whose first
 * entry is the default background, and paths for downloadable style files. Each style path is the
 * ConfigureCenter update directory with a file name appended and no separator added, so any
 * separator must already end that directory string.
 */
package com.baidu.bdreader.theme;

import android.graphics.Color;

import uniform.ydcustom.configuration.ConfigureCenter;

public interface BDBookThemeConstants {

    int colorBlack = Color.parseColor("#FF000000");

    int colorDarkGray = Color.parseColor("#FF484848");

    int colorWhite = Color.parseColor("#FFFFFFFF");

    // 背景颜色对应表
    public static final int[] themeBackgroundColors = new int[] {
            Color.parseColor("#66000000"),
            Color.parseColor("#aba9a8"),
            Color.parseColor("#aba9a8"),
            Color.parseColor("#7f4a18"),
            Color.parseColor("#7f4a18"),
    };

    int colorGray = Color.parseColor("#484848");

    /**
     * The manager checks the files built from this directory for existence and, when they are
     * absent, falls back to bundled assets under style/.
     */
    public static final String baseStyleDir = ConfigureCenter.updateDirPath;

    public static final String layoutThemePath = baseStyleDir + "layoutTheme";

    public static final String commonStylePath = baseStyleDir + "commonStyle";

    public static final String generalStylePath = baseStyleDir + "generalStyle";

    public static final String fontPriorityPath = baseStyleDir + "fontpriority";

    public static final String defineStylePath = baseStyleDir + "defineStyle";

    /** Images of the chapter title styles, one folder per style, named in the define style. */
    public static final String TITLE_STYLE_DIR = baseStyleDir + "titlestyle";

    /**
     * Two more ConfigureCenter directories; getFallbackStyleDir returns fallbackStyleDir
     * unchanged.
     */
    public static final String fallbackDir = ConfigureCenter.defineFileDirPath;
    public static final String fallbackStyleDir = ConfigureCenter.hyphenDirPath;
}

/*
 * Maps the page background index from BDBookThemeManager (0 to 4) to background colors, drawables,
 * font colors and mask colors, each with a night-mode override. getBgColor reads night mode from
 * the "read_night_mode" flag in the "pro_sp_1" store, while the other night-aware getters read
 * BDReaderState.isNightMode. An index out of range falls back to entry 0 for colors and to
 * resource ID 0 for drawables.
 */
package com.baidu.bdreader.helper;

import android.content.Context;

import com.baidu.bdreader.theme.BDBookThemeManager;
import com.baidu.bdreader.ui.BDReaderState;

import component.toolkit.utils.SPUtils;

import eldara.business.reader.R;

public class ReaderConfigHelper {

    /**
     * Indexed by page background; the same index selects the matching entry in every array below.
     */
    private static final String[] lightBgColors = new String[]{
            "#ffffff", "#dfeed4", "#fbe1e1", "#eedbbc", "#000000"
    };

    private static final String[] darkBgColors = new String[]{
            "#2a2a2a", "#343f2a", "#94535d", "#4e3b2d", "#666666"
    };

    private static final int nightHorizontalDrawable
            = R.drawable.bdreader_code_transparent_horizontal_night;

    private static final int[] horizontalDrawables = new int[]{
            R.drawable.bdreader_code_transparent_horizontal_1,
            R.drawable.bdreader_code_transparent_horizontal_2,
            R.drawable.bdreader_code_transparent_horizontal_3,
            R.drawable.bdreader_code_transparent_horizontal_4,
            R.drawable.bdreader_code_transparent_horizontal_5
    };

    private static final int nightVerticalDrawable = R.drawable.bdreader_code_transparent_vertical_night;

    private static int[] verticalDrawables = new int[]{
            R.drawable.bdreader_code_transparent_vertical_1,
            R.drawable.bdreader_code_transparent_vertical_2,
            R.drawable.bdreader_code_transparent_vertical_3,
            R.drawable.bdreader_code_transparent_vertical_4,
            R.drawable.bdreader_code_transparent_vertical_5
    };

    /**
     * All five values are equal (hex digits ignore case), so in day mode the font color does not
     * depend on the background.
     */
    private static final int[] fontColors = new int[]{
            0xFFfcfcf7, 0xfffcfcf7, 0xfffcfcf7, 0xfffcfcf7, 0xfffcfcf7,
    };

    /**
     * Alpha 0x33 is 51 of 255, about 20% opacity over the page.
     */
    private static final int[] overlayColors = new int[]{
            0x33ffffff,
            0x33f3fce6,
            0x33fcf8f7,
            0x33fcf4e6,
            0x33eec994,
    };

    /**
     * E.g. index 2 gives "#fbe1e1", while 7 or -1 gives "#ffffff".
     */
    public static String getLightBgColor(int index) {
        if (index >= 0 && index < lightBgColors.length)
            return lightBgColors[index];
        else {
            return lightBgColors[0];
        }
    }

    public static String getBgColor(Context context) {
        // Night mode here comes from the stored preference, not BDReaderState.isNightMode.
        if (SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false)) {
            return "#1a1d24";
        } else {
            return getLightBgColor(BDBookThemeManager.getInstance(context).getPageBackground(context));
        }
    }

    public static String getDarkBgColor(final int index) {
		if (index >= 0 && index < darkBgColors.length)
			return darkBgColors[index];
		else {
			return darkBgColors[0];
		}
    }

    public static String getReadingBgColor(final Context context) {
        // Unlike getBgColor, this checks the in-memory BDReaderState flag.
        if (BDReaderState.isNightMode) {
            return "#596b80";
        } else {
            return getDarkBgColor(BDBookThemeManager.getInstance(context).getPageBackground(context));
        }
    }

    public static int getHorizontalDrawable(final Context context) {
    	int resId;
    	
    	if (BDReaderState.isNightMode) {
    		resId = nightHorizontalDrawable;
    	} else {
    		int index = BDBookThemeManager.getInstance(context).getPageBackground(context);
    		
    		if (index >= 0 && index < horizontalDrawables.length) {
    			resId = horizontalDrawables[index];
    		} else {
    			// 0 means no drawable, so callers have to handle it.
    			resId = 0;
    		}
    	}
    	
    	return resId;
    }

    public static int getVerticalDrawable(final Context context) {
    	int resId;
    	
    	if (BDReaderState.isNightMode) {
    		resId = nightVerticalDrawable;
    	} else {
    		int index = BDBookThemeManager.getInstance(context).getPageBackground(context);
    		
    		if (index >= 0 && index < verticalDrawables.length) {
    			resId = verticalDrawables[index];
    		} else {
    			resId = 0;
    		}
    	}
    	
    	return resId;
    }

    public static int getFontColor(final Context context) {
    	int color;
    	
    	if (BDReaderState.isNightMode) {
    		// Opaque near-black is used at night instead of the light day color.
    		color = 0xff111111;
    	} else {
    		int index = BDBookThemeManager.getInstance(context).getPageBackground(context);
    		
    		if (index >= 0 && index < fontColors.length) {
    			color = fontColors[index];
    		} else {
    			color = fontColors[0];
    		}
    	}
    	
    	return color;
    }

    public static int getMaskColor(final Context context) {
    	int color;
    	
    	if (BDReaderState.isNightMode) {
    		// At night a 20%-alpha grey mask is used regardless of background.
    		color = 0x33333333;
    	} else {
    		int index = BDBookThemeManager.getInstance(context).getPageBackground(context);
    		
    		if (index >= 0 && index < overlayColors.length) {
    			color = overlayColors[index];
    		} else {
    			color = overlayColors[0];
    		}
    	}
    	
    	return color;
    }
}

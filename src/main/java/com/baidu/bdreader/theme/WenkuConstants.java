/*
 * Turns a font size style from 0 to 7 into a pixel size read from the app's dimension resources,
 * returning -1 for any other style.
 */
package com.baidu.bdreader.theme;

import android.content.Context;

import eldara.business.reader.R;

public class WenkuConstants {
    /**
     * 获取字号大小。
     * @param fontStyle   字号大小
     * @return            经分辨率换算过的字号大小
     */
    public static int getFontSizePixels(Context context, int fontStyle) {
        int fontSize = -1;

        // Resources.getDimension returns the dimension already scaled to pixels for the current
        // display as a float, and the cast truncates it, so 31.7 becomes 31.
        switch (fontStyle) {
            case 0:
                fontSize = (int)context.getResources().getDimension(R.dimen.font_size_O);
                break;
            case 1:
                fontSize = (int)context.getResources().getDimension(R.dimen.font_size_I);
                break;
            case 2:
                fontSize = (int)context.getResources().getDimension(R.dimen.font_size_II);
                break;
            case 3:
                fontSize = (int)context.getResources().getDimension(R.dimen.font_size_III);
                break;
            case 4:
                fontSize = (int)context.getResources().getDimension(R.dimen.font_size_IV);
                break;
            case 5:
                fontSize = (int)context.getResources().getDimension(R.dimen.font_size_V);
                break;
            case 6:
                fontSize = (int)context.getResources().getDimension(R.dimen.font_size_VI);
                break;
            case 7:
                fontSize = (int)context.getResources().getDimension(R.dimen.font_size_VII);
                break;
            // Styles outside 0 to 7, such as 8 or -1, give -1, so callers must treat a negative
            // result as "no size".
            default:
                fontSize = -1;
                break;
        }

        return fontSize;
    }
}

package com.baidu.bdreader.utils;

import android.content.Context;

/**
 * Colours from the layout engine: an RGB value without alpha (e.g. 0xff0000) is made opaque,
 * an ARGB value is kept.
 */
public class ColorUtil {

    public static int getColor(Context context, int color) {
        if ((color & 0xff000000) == 0) {
            return color | 0xff000000;
        }
        return color;
    }
}

/*
 * Measures the line height of the default typeface. A Paint set to the given pixel size supplies
 * font metrics, bottom minus top is rounded up, and the result is converted to dp, so a 26.4 px
 * span becomes 27 px before conversion.
 */
package com.baidu.bdreader.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.baidu.bdreader.utils.DeviceUtils;

public class FontUtils
{
    /**
     * 根据系统字体和字体大小获得上下两行文字之间的距离(行距)
     * 
     * @param context
     * @param fontsize 字体大小 px
     * @return 行距 dp
     */
    public static int getSystemFontHeightDp(Context context, int fontsize)
    {
        Paint paint = new Paint();
        paint.setTextSize(fontsize);
        paint.setTypeface(Typeface.DEFAULT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return DeviceUtils.pxToDp(context, (int) Math.ceil(fm.bottom - fm.top));
    }
}

/*
 * Replaces YueduText's drawing entirely: onDraw never calls super, so the parent's ellipsizing and
 * linked-view updates do not run. It paints the text in 8dp white antialiased type along a path
 * from the top-left corner to the bottom-right corner.
 */
package com.baidu.bdreader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;

import com.baidu.bdreader.utils.DeviceUtils;

/**
 * Draws its text along the view's diagonal
 */

public class YueduTiltText extends YueduText {

    public YueduTiltText(Context context) {
        this(context, null);
    }

    public YueduTiltText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public YueduTiltText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path path = new Path();
        //getMeasuredWidth()控件的实际宽度
        path.moveTo(0, 0);
        path.lineTo(getMeasuredWidth(), getMeasuredHeight());
        // Size and colour are set on the view's own paint at every draw, overriding values from
        // XML or from setters.
        getPaint().setTextSize(DeviceUtils.dipToPx(getContext(), 8.0f));
        getPaint().setColor(Color.WHITE);
        getPaint().setAntiAlias(true);
        CharSequence cs = getText();
        // Starts 5.3dp along the path and shifts the text 3.3dp to the negative side of the path,
        // which lifts it above the diagonal.
        canvas.drawTextOnPath(cs != null ? cs.toString() : "", path,
                DeviceUtils.dipToPx(getContext(), 5.3f), -DeviceUtils.dipToPx(getContext(), 3.3f), getPaint());
    }
}

/*
 * Base View for animations driven by a progress value kept in two linked forms: an integer level
 * from 0 to 10000 and a float percent from 0 to 1. Setting either form updates the other and
 * requests a redraw. onLayout caches the view size for subclasses to draw with.
 */
package com.baidu.bdreader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class BaseAnimationView extends View {

    protected int width;
    protected int height;
    protected int level;
    protected float percent;

    public BaseAnimationView(Context context) {
        super(context);
        // resetState runs from this constructor, so a subclass override runs before the subclass's
        // own field initializers do.
        resetState();
    }

    public BaseAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    protected void resetState() {
        width = 0;
        height = 0;
        level = 0;
    }

    public void setLevel(int level) {
        // Out-of-range values are ignored and leave the state unchanged. For example, level 2500
        // gives percent 0.25.
        if (level < 0 || level > 0x2710) {
            return;
        }
        this.level = level;
        percent = (float) level * 1.0f / (float) 0x2710;
        invalidate();
    }

    public void setPercent(float percent) {
        if (percent < 0.0f || percent > 1.0f) {
            return;
        }
        this.percent = percent;
        // The cast truncates: percent 0.33333 gives level 3333.
        level = (int) ((float) 0x2710 * percent);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            width = right - left;
            height = bottom - top;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width > 0 && height <= 0) {
            return;
        }
    }
}

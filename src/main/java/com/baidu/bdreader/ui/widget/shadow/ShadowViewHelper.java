/*
 * Gives a view a drop shadow by pairing a background drawable with matching padding. bindShadow
 * sets both from the same ShadowProperty, so the painted white rectangle and the content area line
 * up.
 */
package com.baidu.bdreader.ui.widget.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws a drop shadow behind a view: the view gets a background that paints the shadow and
 * padding that keeps its content inside it.
 */
public class ShadowViewHelper {

    public static void bindShadow(ShadowProperty property, View view) {
        int radius = property.getShadowRadius();
        // Paint shadow layers on shapes are rendered only in software, so the view is switched to
        // a software layer before the shadow background is set.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackgroundDrawable(new ShadowDrawable(property));
        // Padding leaves room for the blur on each side, shifted by the offset: with radius 10, dx
        // 2, dy 4 the padding is left 8, top 6, right 12, bottom 14.
        view.setPadding(radius - property.getShadowDx(), radius - property.getShadowDy(),
                radius + property.getShadowDx(), radius + property.getShadowDy());
    }

    private static class ShadowDrawable extends Drawable {
        private final ShadowProperty property;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ShadowDrawable(ShadowProperty property) {
            this.property = property;
            // An opaque white fill is drawn under the view's content; the shadow colour comes only
            // from the shadow layer.
            paint.setColor(0xffffffff);
            paint.setShadowLayer(property.getShadowRadius(), property.getShadowDx(), property.getShadowDy(),
                    property.getShadowColor());
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int radius = property.getShadowRadius();
            // The rectangle is inset by the radius and moved back by the offset, so the offset,
            // blurred shadow stays inside the bounds: with radius 10 and dx 2 the left edge is at
            // 8 and its shadow starts at 10.
            canvas.drawRect(bounds.left + radius - property.getShadowDx(), bounds.top + radius - property.getShadowDy(),
                    bounds.right - radius - property.getShadowDx(), bounds.bottom - radius - property.getShadowDy(), paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the blurred edges of the shadow are partly transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}

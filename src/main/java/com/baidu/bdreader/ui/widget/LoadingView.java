/*
 * Draws a looping loading animation in which dots cut from one bitmap slide horizontally into a
 * central circle and then back out. The circle grows as dots merge, a curved bridge joins each
 * touching dot to it, and an optional shape bitmap is overlaid once the circle is large enough. A
 * Handler advances a linear clock every 16 ms and eases it into the inherited level. onDraw turns
 * that level into dot positions: dots travel in from the left during levels below 5000 and leave
 * to the right above 5000.
 */
package com.baidu.bdreader.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.baidu.bdreader.utils.DrawableUtils;
import com.baidu.bdreader.utils.MathUtils;

public class LoadingView extends BaseAnimationView implements ILoadingListener {

    /**
     * Set on the canvas on every draw so that scaled bitmaps are filtered and antialiased.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Share of a dot's travel time between one dot's start and the next; at 0.6, neighbouring
     * travel windows overlap by 40%.
     */
    private float gapRatio;
    private int dotCount;
    private int centerX;
    private int centerY;
    private int bitmapHeight;
    private int bitmapWidth;
    private Bitmap bitmap;
    private Bitmap shapeBitmap;
    private Paint paint;
    private Path path;
    /**
     * Number of levels each dot spends travelling, recomputed on each draw so that all dot windows
     * fit exactly into half the cycle.
     */
    private float period;
    private float step;
    private RectF rect;
    /**
     * Radius of the central circle for the dots merged so far; nextRadius is the radius for one
     * more merged dot, and bigRadius is the drawn radius, blended between the two while a dot
     * arrives.
     */
    private float radius;
    private float nextRadius;
    private float bigRadius;
    private boolean animating;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what < 5000) {
                // Eases out over the first half: clock 2500 gives level 5000 × (1 − 0.25) = 3750,
                // so motion slows as the level nears 5000.
                setLevel(easeOutQuad((float) msg.what, 5000.0f));
            } else {
                // Eases in over the second half: clock 7500 gives 5000 + 0.25 × 5000 = 6250.
                setLevel(easeInQuad((float) (msg.what - 5000), 5000.0f) + 5000);
            }
            if (animating) {
                // Advances 72 clock units per 16 ms frame, about 139 frames per cycle. The modulo
                // wraps the clock, so 9936 becomes 8.
                LoadingView.this.handler.sendEmptyMessageDelayed((msg.what + 72) % 0x2710, 16);
            }
        }
    };

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void resetState() {
        super.resetState();
        gapRatio = 0.6f;
        dotCount = 6;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
        rect = new RectF();
    }

    public void setDrawable(Drawable drawable) {
        setBitmap(DrawableUtils.drawableToBitmap(drawable));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setShapeDrawable(Drawable drawable) {
        setShapeBitmap(DrawableUtils.drawableToBitmap(drawable));
    }

    public void setShapeBitmap(Bitmap bitmap) {
        shapeBitmap = bitmap;
    }

    public void setPaintColor(int paintColor) {
        paint.setColor(paintColor);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Cached only when the layout changes; onDraw positions everything around this point.
            centerX = width / 2;
            centerY = height / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Nothing is drawn until setBitmap or setDrawable supplies the dot bitmap.
            if (bitmap == null) {
                return;
            }
            canvas.setDrawFilter(drawFilter);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            float bitmapSize;

            // bitmapSize is half the bitmap's smaller side, so 120x80 gives 40. It equals the
            // circle radius once all dots have merged.
            if (bitmapWidth < bitmapHeight) {
                bitmapSize = (float) (bitmapWidth / 2);
            } else {
                bitmapSize = (float) (bitmapHeight / 2);
            }
            // Dot radius: with bitmapSize 60 and 6 dots, 60 / 2.449 / 1.2 ≈ 20.4.
            float bitmapOffset = (float) ((double) bitmapSize / Math.sqrt((double) dotCount) / 1.2f);
            // With 6 dots and a gap of 0.6, period = 5000 / 4 = 1250. Dot i travels from level
            // 750·i to 750·i + 1250, so the last dot arrives at exactly 5000.
            period = 5000.0f / (1.0f + (gapRatio * ((float) dotCount - 1.0f)));
            // Pixels per level, chosen so a dot moves from just off the left edge (−bitmapOffset)
            // to centerX in one period.
            step = (bitmapOffset + (float) centerX) / period;
            rect.set((float) centerX - bitmapOffset, (float) centerY - bitmapOffset,
                    (float) centerX + bitmapOffset, (float) centerY + bitmapOffset);
            // Draws a dot-sized bitmap at the centre, under the circle.
            canvas.drawBitmap(bitmap, null, rect, paint);

            int dotIndex;
            if (level < 5000) {
                // Counts merged dots: level 2000 gives (2000 − 1250) / 750 + 1 = 2. The cast
                // truncates toward zero, so levels below 1250 give 0.
                dotIndex = (int) (((float) level - period) / (gapRatio * period) + 1.0f);
            } else {
                // The second half mirrors the first using 10000 − level, so the merged count falls
                // as dots leave.
                dotIndex = (int) (((float) (10000 - level) - period) / (gapRatio * period) + 1.0f);
            }
            // The radius grows with the square root of the merged count, so the circle's area
            // grows by an equal share per dot; with 6 of 6 merged it equals bitmapSize.
            radius = (float) ((double) bitmapSize * Math.sqrt((double) ((float) dotIndex * 1.0f / (float) dotCount)));
            nextRadius = (float) ((double) bitmapSize * Math.sqrt((double) ((float) (dotIndex + 1) * 1.0f / (float) dotCount)));
            bigRadius = radius;
            float currentDotX;
            if (level < 5000) {
                for (int i = 0; i < dotCount; i++) {
                    // Skips any dot whose travel window does not contain the current level.
                    if ((float) level < gapRatio * (float) i * period ||
                            (1.0f + gapRatio * (float) i) * period < (float) level) {
                        continue;
                    }
                    currentDotX = -bitmapOffset + step * ((float) level - gapRatio * (float) i * period);
                    rect.set(currentDotX - bitmapOffset, (float) centerY - bitmapOffset,
                            currentDotX + bitmapOffset, (float) centerY + bitmapOffset);
                    canvas.drawBitmap(bitmap, null, rect, paint);
                    // The dot touches the circle once its centre is closer to centerX than radius
                    // plus one dot radius.
                    if ((float) centerX - currentDotX < radius + bitmapOffset) {
                        float distance = (float) centerX - currentDotX - radius;
                        if (distance < 0.0f) {
                            distance = 0.0f;
                        }
                        // Blends toward nextRadius as the dot sinks in: distance = bitmapOffset
                        // gives radius, and distance 0 gives nextRadius.
                        bigRadius = radius + (nextRadius - radius) * (bitmapOffset - distance) / bitmapOffset;
                        drawConnector(canvas, bigRadius, currentDotX, bitmapOffset);
                    }
                }
            } else {
                for (int i = 0; i < dotCount; i++) {
                    if ((float) (10000 - level) < gapRatio * (float) i * period ||
                            (1.0f + gapRatio * (float) i) * period < (float) (10000 - level)) {
                        continue;
                    }
                    // Starts at centerX when the window opens and ends at 2·centerX +
                    // bitmapOffset, past the right edge, when it closes.
                    currentDotX = (float) centerX +
                            step * (period - ((float) (10000 - level) - gapRatio * (float) i * period));
                    rect.set(currentDotX - bitmapOffset, (float) centerY - bitmapOffset,
                            currentDotX + bitmapOffset, (float) centerY + bitmapOffset);
                    canvas.drawBitmap(bitmap, null, rect, paint);
                    if (currentDotX - (float) centerX < radius + bitmapOffset) {
                        float distance = currentDotX - (float) centerX - radius;
                        if (distance < 0.0f) {
                            distance = 0.0f;
                        }
                        bigRadius = radius + (nextRadius - radius) * (bitmapOffset - distance) / bitmapOffset;
                        drawConnector(canvas, bigRadius, currentDotX, bitmapOffset);
                    }
                }
            }
            // The circle is drawn last, over the bridges, at the blended radius.
            rect.set((float) centerX - bigRadius, (float) centerY - bigRadius,
                    (float) centerX + bigRadius, (float) centerY + bigRadius);
            canvas.drawBitmap(bitmap, null, rect, paint);
            // The shape appears once the radius passes two thirds of bitmapSize. With 6 dots that
            // takes 3 merged dots, since √(3/6) ≈ 0.71.
            if (shapeBitmap != null && radius > (float) bitmapSize / 3.0f * 2.0f) {
                // Scales with the circle: at full radius the shape is drawn at its own pixel size,
                // centred.
                int shapeWidth = (int) ((float) (shapeBitmap.getWidth() / 2) * radius / bitmapSize);
                int shapeHeight = (int) ((float) (shapeBitmap.getHeight() / 2) * radius / bitmapSize);
                rect.set((float) (centerX - shapeWidth), (float) (centerY - shapeHeight),
                        (float) (centerX + shapeWidth), (float) (centerY + shapeHeight));
                canvas.drawBitmap(shapeBitmap, null, rect, paint);
            }
        } catch (Exception e) {


        }
    }

    /**
     * slope is the sine of the outer common tangent's angle, so the first top and bottom points
     * are tangent points on the dot and the second pair are tangent points on the circle.
     */
    private void drawConnector(Canvas canvas, float bigRadius, float dotX, float bitmapOffset) {
        float slope = (bigRadius - bitmapOffset) / ((float) centerX - dotX);
        float slopeSqrt = (float) Math.sqrt(1.0f - slope * slope);
        float topX1 = dotX - slope * bitmapOffset;
        float topY1 = (float) centerY - slopeSqrt * bitmapOffset;
        float bottomX1 = dotX - slope * bitmapOffset;
        float bottomY1 = (float) centerY + slopeSqrt * bitmapOffset;
        float topX2 = (float) centerX - slope * bigRadius;
        float topY2 = (float) centerY - slopeSqrt * bigRadius;
        float bottomX2 = (float) centerX - slope * bigRadius;
        float bottomY2 = (float) centerY + slopeSqrt * bigRadius;
        // t serves as a cosine: the two control points lie on the dot's circle at that angle,
        // above and below the centre line, and they bend the bridge's edges.
        float t = MathUtils.cosineLaw(bitmapOffset, (float) centerX - dotX, bigRadius);
        float tSqrt = (float) Math.sqrt(1.0f - t * t);
        float quadCenterX = dotX + t * bitmapOffset;
        float quadCenterY1 = (float) centerY - tSqrt * bitmapOffset;
        float quadCenterY2 = (float) centerY + tSqrt * bitmapOffset;
        path.reset();
        // Draws the top curve, a straight edge across the circle, then the bottom curve back to
        // the dot.
        path.moveTo(topX1, topY1);
        path.quadTo(quadCenterX, quadCenterY1, topX2, topY2);
        path.lineTo(bottomX2, bottomY2);
        path.quadTo(quadCenterX, quadCenterY2, bottomX1, bottomY1);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void startAnimation() {
        startAnimationFrom(0);
    }

    /**
     * Clears pending messages so a restart never runs two frame chains at once. startFrom is a
     * clock value from 0 to 9999.
     */
    public void startAnimationFrom(int startFrom) {
        animating = true;
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(startFrom);
    }

    public void stopAnimation() {
        // Only stops rescheduling: a message already queued still runs once and moves the level.
        animating = false;
    }

    private int easeOutQuad(float elapsed, float duration) {
        return (int) ((float) (1.0D - Math.pow(1.0f - elapsed / duration, 2.0D)) * duration);
    }

    private int easeInQuad(float elapsed, float duration) {
        return (int) ((float) Math.pow(elapsed / duration, 2.0D) * duration);
    }
}

/*
 * Draws a clock-like dial with 60 ticks, a gradient quarter arc ending in a dot, and a centred
 * number with a unit, and animates the number up to a time given in minutes. setTime picks the
 * unit and text, then measures the final text to fix textX so that number and unit sit as a
 * centred pair. It then runs a two-second animator whose updates change timeText and sweepAngle
 * and request a redraw; onDraw paints from these fields. onSizeChanged reapplies the stored
 * textOffset once the width is known, and detaching from the window cancels the animator.
 */
package eldara.business.bookshelf.presentation.view.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import uniform.custom.utils.StringUtil;
import uniform.ydcustom.utils.manager.FontManager;

import eldara.business.bookshelf.R;

/**
 * time view
 */
public class ProTimeView extends View {
    private Paint mainPaint;
    private Paint timePaint;
    private Paint unitPaint;

    /**
     * "----" is shown until setTime sets a time; onDraw centres it alone, without the unit.
     */
    private String timeText = "----";
    private String unitText = "";

    private ValueAnimator animator;
    private int time;
    private float density;

    /**
     * Sizes read from attributes fall back to dp defaults in the constructor and are held in
     * pixels.
     */
    private float radius;
    private float strokeWidth;
    private int strokeColor;
    private float hourTickLength;
    private float hourTickWidth;
    private int hourColor;

    private float minuteTickLength;
    private float minuteTickWidth;
    private int minuteColor;

    private float lineHeadRadius;
    private int lineHeadColor;

    private float timeTextSize;
    private int timeTextColor;
    private float textX;
    /**
     * Distance of textX from the horizontal centre, set in setTime.
     */
    private int textOffset;


    /**
     * Angle in degrees, clockwise from 12 o'clock, at which the arc's head dot sits.
     */
    private int sweepAngle;

    public ProTimeView(Context context) {
        this(context, null);
    }

    public ProTimeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The tick lengths and the minute colour are fixed and are not read from these attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimeView, defStyleAttr, 0);

        radius = ta.getDimension(R.styleable.TimeView_time_radius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics()));
        strokeWidth = ta.getDimension(R.styleable.TimeView_circle_stroke_width, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        strokeColor = ta.getColor(R.styleable.TimeView_circle_stroke_color, Color.parseColor("#e8e8e8"));

        hourTickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        hourTickWidth = ta.getDimension(R.styleable.TimeView_hour_width, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        hourColor = ta.getColor(R.styleable.TimeView_hour_color, Color.parseColor("#7f7f7f"));

        minuteTickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        minuteTickWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        minuteColor = Color.parseColor("#e8e8e8");

        lineHeadRadius = ta.getDimension(R.styleable.TimeView_line_head_radius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        lineHeadColor = ta.getColor(R.styleable.TimeView_line_head_color, Color.parseColor("#047DFE"));

        timeTextSize = ta.getDimension(R.styleable.TimeView_time_text_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
        timeTextColor = ta.getColor(R.styleable.TimeView_time_text_color, Color.parseColor("#047DFE"));

        ta.recycle();

        initPaints(context);
    }

    private void initPaints(Context context) {
        // density also sizes the unit text at 13dp's worth of pixels.
        density = getResources().getDisplayMetrics().density;

        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setTypeface(FontManager.getInstance().getTypefaceByNames("NotoSerifCJKsc-Regular"));
        timePaint.setColor(timeTextColor);
        timePaint.setTextSize(timeTextSize);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(timeTextColor);
        unitPaint.setTextSize(13 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //1 画背景
        mainPaint.setStrokeWidth(strokeWidth);
        mainPaint.setColor(strokeColor);
        mainPaint.setStyle(Paint.Style.STROKE);
        // The ring is stroked at radius around the view centre, so half the stroke width lies
        // outside radius.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mainPaint);

        //2 画刻度
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        float top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        // Rotating by 6 × i and back again after each tick keeps every rotation relative to the
        // unrotated canvas. Every fifth tick is an hour tick inset 5dp from the rim; the others
        // are inset 10 raw pixels.
        for (int i = 0; i < 60; i++) {
            canvas.rotate(360 / 60 * i);
            if (i % 5 == 0) {
                mainPaint.setStrokeWidth(hourTickWidth);
                mainPaint.setColor(hourColor);
                canvas.drawLine(0, -radius + top, 0, -radius + top + hourTickLength, mainPaint);
            } else {
                mainPaint.setStrokeWidth(minuteTickWidth);
                mainPaint.setColor(minuteColor);
                canvas.drawLine(0, -radius + 10, 0, -radius + 10 + minuteTickLength, mainPaint);
            }
            canvas.rotate(360 / 60 * i * -1);
        }
        canvas.restore();

        //3 画线
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // After rotating by sweepAngle − 90, the point (radius, 0) lies sweepAngle degrees
        // clockwise from the top, e.g. 0 puts the head at 12 o'clock and 90 at 3 o'clock.
        canvas.rotate(sweepAngle - 90);
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setStrokeCap(Paint.Cap.ROUND);
        mainPaint.setStrokeWidth(strokeWidth);
        RectF rf = new RectF(-radius, -radius, radius, radius);

        // The gradient spans the quadrant drawn below, from the ring colour to the head colour, so
        // the arc brightens toward the head.
        LinearGradient gradient = new LinearGradient(0, -radius - lineHeadRadius, radius + lineHeadRadius, 0,
                strokeColor, lineHeadColor, Shader.TileMode.REPEAT);
        mainPaint.setShader(gradient);
        // The arc covers the 90 degrees from the top of the rotated frame to the head, so it
        // trails the dot by a quarter turn.
        canvas.drawArc(rf, -90, 90, false, mainPaint);
        // The shader is cleared so the head dot and later draws use a plain colour.
        mainPaint.setShader(null);
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setColor(lineHeadColor);
        canvas.drawCircle(radius, 0, lineHeadRadius, mainPaint);
        canvas.rotate(-sweepAngle + 90);
        canvas.restore();

        if ("----".equals(timeText)) {
            //计算中心像素点
            Rect textRect = new Rect();
            timePaint.getTextBounds(timeText,0,timeText.length(),textRect);
            canvas.drawText(timeText,(getWidth() -  textRect.width())/2,(getHeight() + textRect.height())/2,timePaint);
        } else {
            //4 画文字
            Rect numberRect = new Rect();
            timePaint.getTextBounds(timeText + "", 0, timeText.length(), numberRect);
            // The number ends 1dp to the left of textX and the unit starts at textX. Both share a
            // baseline at the vertical centre plus half the number's bound height.
            canvas.drawText(timeText, textX - numberRect.width() - 1 * density, (getHeight() + numberRect.height()) / 2, timePaint);

            canvas.drawText(unitText, textX, (getHeight() + numberRect.height()) / 2, unitPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        textX = w / 2 + textOffset;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    public void setTime(final int time) {
        // A running animation is cancelled before the time is checked, so even a negative time,
        // which changes nothing else, stops it.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }

        final String timeStr;
        // Negative times leave the text, unit and angle as they were.
        if (time >= 0) {
            if (time == 0) {
                unitText = "分钟";
                timeStr = "0.0";
            } else if(time < 60) {
                unitText = "分钟";
                timeStr = time + "";
            } else {
                unitText = "小时";
                // From 60 minutes on the hour unit is used, and the text comes from
                // StringUtil.formatDurationFromMinutes.
                timeStr = StringUtil.formatDurationFromMinutes(time);
            }

            Rect numberRect = new Rect();
            timePaint.getTextBounds(timeStr, 0, timeStr.length(), numberRect);
            Rect unitRect = new Rect();
            unitPaint.getTextBounds(unitText, 0, unitText.length(), unitRect);
            // The measured width is 0 before the first measure pass, so onSizeChanged places the
            // text again once the view has a size.
            int cx = getMeasuredWidth() / 2;
            // The offset centres the number and unit as a pair. With a 60px number and a 40px unit
            // it is 30 + 20 − 40 = 10, so at width 300 textX is 160; the number fills about
            // 100–160 and the unit 160–200. Integer division drops odd halves.
            textOffset = numberRect.width() / 2 + unitRect.width() / 2 - unitRect.width();
            textX = cx + textOffset;

            // Stored in the field, which the update listener reads as ProTimeView.this.time.
            this.time = time;

            if (time == 0) {
                // Zero skips the animator: the angle is reset and "0.0" is shown at once.
                sweepAngle = 0;
                timeText = "0.0";
                postInvalidate();
            } else {
                // 10 × 200 gives a 2000 ms run, and the accelerate interpolator makes the count
                // start slow and speed up.
                animator = ValueAnimator.ofFloat(0F, 1F).setDuration(10 * 200);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Each update shows the animated fraction of the target, truncated; e.g.
                        // at fraction 0.5 of 45 minutes it shows 22.
                        int animatedTime = (int) ((float) valueAnimator.getAnimatedValue() * ProTimeView.this.time);
                        if(ProTimeView.this.time < 60){
                            // The angle grows by a fixed step on each update, 6 degrees under an
                            // hour and 10 from an hour up, so how far it turns depends on how many
                            // updates are delivered.
                            sweepAngle = sweepAngle + 6;
                            ProTimeView.this.timeText = animatedTime + "";
                        } else {
                            sweepAngle = sweepAngle + 10;
                            ProTimeView.this.timeText = StringUtil.formatDurationFromMinutes(animatedTime);
                        }
                        postInvalidate();
                    }
                });
                animator.start();
            }
        }

    }
}

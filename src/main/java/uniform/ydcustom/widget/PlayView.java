/*
 * Draws a circular play/pause toggle sized to the smaller side of its measure spec. Between the
 * two icons it morphs in four timed phases while a progress ring fills or empties. When idle, the
 * playing flag picks the icon: true draws the two pause bars, false draws the triangle. play() and
 * pause() flip that flag and then either redraw at once or run a ValueAnimator over progress. Play
 * runs from totalDuration down to 0, pause from 0 up to totalDuration, and onDraw maps progress to
 * a phase and a 0-1 fraction. All geometry and phase boundaries are computed during measure, so
 * drawing and animating depend on a measure pass having run.
 */
package uniform.ydcustom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import uniform.custom.R;

public class PlayView extends View {
    /**
     * 是否已播放
     */
    private boolean playing;
    /**
     * 是否在动画中
     */
    private boolean animating;

    /**
     * 动画周期时长
     */
    private int phaseOneLength = 100;
    private int phaseTwoLength = 100;
    private int phaseThreeLength = 100;
    private int phaseFourLength = 100;

    private int totalDuration;
    private int phaseTwoEnd;
    private int phaseThreeEnd;
    private int phaseFourEnd;

    /**
     * Side of the square drawing area, the smaller of the spec width and height. Every other
     * dimension is derived from it.
     */
    private int size;
    private int pauseColor;
    private int playColor;
    /**
     * Starts as playColor, and the shown code never reassigns it.
     */
    private int currentColor;

    private float barLength;
    private float barThickness;
    private float barGap;
    private float radius;
    private float triangleOffset;

    private Paint paint;
    private ValueAnimator animator;
    /**
     * Current animated value, between 0 and totalDuration. onDraw picks the phase from it.
     */
    private float progress;

    /**
     * Direction of the current transition, set by play or pause. Only drawPhaseOne reads it, to
     * pick the arc color.
     */
    private int targetState;

    private static final int STATE_PAUSE = 1;
    private static final int STATE_PLAY = 2;
    /**
     * Animator endpoints. Play runs totalDuration to 0, from the full triangle back to the pause
     * bars. Pause runs 0 to totalDuration, from the bars to the triangle.
     */
    private int fromProgress;
    private int toProgress;

    public PlayView(Context context) {
        this(context, null);
    }

    public PlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both colors fall back to the same default when their attribute is absent. The TypedArray
        // is recycled once both are read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PlayView, defStyleAttr, 0);

        pauseColor = ta.getColor(R.styleable.PlayView_pause_color, Color.parseColor("#f5f7fa"));
        playColor = ta.getColor(R.styleable.PlayView_play_color, Color.parseColor("#f5f7fa"));
        currentColor = playColor;
        ta.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec sizes, not the measured dimensions. A 300x200 spec gives size 200, so the
        // icon fits the shorter side.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 取宽高最小值
        size = widthSize >= heightSize ? heightSize : widthSize;

        // Geometry, phase ends and the Paint are all rebuilt on every measure pass.
        initDimensions();
    }


    /**
     * init dimensions
     */
    private void initDimensions() {
        // With the default 100 per phase: totalDuration is 400, phaseTwoEnd 200, phaseThreeEnd 300
        // and phaseFourEnd 400. The same 400 is both the progress range and the animator's
        // duration in ms.
        totalDuration = phaseOneLength + phaseTwoLength + phaseThreeLength + phaseFourLength;
        phaseTwoEnd = phaseOneLength + phaseTwoLength;
        phaseThreeEnd = phaseTwoEnd + phaseThreeLength;
        phaseFourEnd = phaseThreeEnd + phaseFourLength;

        // For size 100: barLength is 40, barThickness 8, and radius 4, the radius of each bar's
        // round caps.
        barLength = size * 0.4f;
        barThickness = barLength * 0.2f;
        radius = barThickness / 2f;

        // h = d * tan(30°)  d = (barLength + barThickness) / 2f
        triangleOffset = (float) (((barLength + barThickness) / 2f) * Math.tan(Math.PI / 6d));

        // For size 100, triangleOffset = 24 * tan 30° ≈ 13.86, the inradius of an equilateral
        // triangle of side barLength + barThickness. barGap is then ≈ 27.71 - 8 = 19.71. That
        // makes the two pause bars span exactly 2 * triangleOffset, so shifting left by
        // triangleOffset centers them.
        barGap = triangleOffset * 2f - barThickness;

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no animation running, the flag alone picks the icon: playing shows the pause bars,
        // otherwise the play triangle is shown.
        if (!animating) {
            if (playing) {
                drawPausedState(canvas);
            } else {
                drawPlayState(canvas);
            }
        } else {
            // draw ring
            drawRing(canvas, progress / totalDuration);
            // Example: progress 250 falls in phase three with fraction (250 - 200) / 100 = 0.5,
            // while the ring shows 250 / 400 of a turn.
            if (progress < phaseOneLength) {
                drawPhaseOne(canvas, progress / phaseOneLength);
            } else if (progress < phaseTwoEnd) {
                drawPhaseTwo(canvas, (progress - phaseOneLength) / phaseTwoLength);
            } else if (progress < phaseThreeEnd) {
                drawPhaseThree(canvas, (progress - phaseTwoEnd) / phaseThreeLength);
            } else {
                float phaseFractions = (progress - phaseThreeEnd) / phaseFourLength;
                drawPhaseFour(canvas, phaseFractions);
                // Cancels only once the phase-four fraction passes 1, that is, once progress
                // exceeds phaseFourEnd.
                if (phaseFractions > 1) {
                    animator.cancel();
                }
            }
        }

    }

    public void play() {
        play(false);
    }

    /**
     * Does nothing when already playing. Without animation, the next draw shows the pause bars
     * directly.
     */
    public void play(boolean showAnimation) {
        if (!playing) {
            playing = true;
            targetState = STATE_PLAY;
            // totalDuration stays 0 until the first measure, so before that both endpoints are 0.
            fromProgress = totalDuration;
            toProgress = 0;
            if (showAnimation) {
                startAnimation();
            } else {
                invalidate();
            }
        }
    }

    public void pause() {
        pause(false);
    }

    /**
     * Mirror of play: it acts only while playing, and the morph runs forward from the bars to the
     * triangle.
     */
    public void pause(boolean showAnimation) {
        if (playing) {
            playing = false;
            targetState = STATE_PAUSE;
            fromProgress = 0;
            toProgress = totalDuration;
            if (showAnimation) {
                startAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * draw phase one
     *
     * @param canvas
     * @param fractions [0 - 1]
     */
    public void drawPhaseOne(Canvas canvas, float fractions) {
        // move right paint offset
        float offsetRight = barLength * fractions;
        // The right bar's top cap slides down by barLength * fractions, so that bar shrinks into
        // its bottom cap by the end of phase one.
        float rightX = radius;
        float rightTopY = radius + offsetRight;
        float rightBottomY = radius + offsetRight;

        canvas.save();
        // Each icon draw moves the origin to the center and then to the left bar's top-left
        // corner. Bar caps are then centered at (radius, radius) and (radius, radius + barLength).
        canvas.translate(size / 2, size / 2);
        canvas.translate(-triangleOffset, -(barLength + barThickness) / 2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pauseColor);

        // draw left part
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(0, radius, barThickness, radius + barLength, paint);
        canvas.drawCircle(radius, radius + barLength, radius, paint);

        paint.setColor(pauseColor);
        // draw right part
        canvas.save();
        canvas.translate(barGap, 0);
        canvas.drawCircle(rightX, rightTopY, radius, paint);
        canvas.drawRect(0, rightBottomY, barThickness, radius + barLength, paint);
        canvas.drawCircle(radius, radius + barLength, radius, paint);
        canvas.restore();

        // 画中间的弧
        if (targetState == STATE_PAUSE) {
            paint.setColor(currentColor);
        } else if (targetState == STATE_PLAY) {
            paint.setColor(pauseColor);
        }

        // 弧的外接矩形，位于两条竖线底部之间
        float l = radius;
        // The arc's bounding square is barGap wide, spans between the two bars' center lines, and
        // is centered on their bottom caps. A 180° sweep therefore joins the right bar's bottom to
        // the left bar's bottom.
        float t = (radius + barLength) - (barGap) / 2;
        float r = radius + barGap;
        float b = t + barGap;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        RectF arcRectF = new RectF(l, t, r, b);
        float strokeWidth = barThickness;

        paint.setStrokeWidth(strokeWidth);
        // A positive sweep from 0° runs clockwise on screen, down under the gap. At fractions 0.5
        // the sweep is 90° and the arc reaches its lowest point.
        canvas.drawArc(arcRectF, 0, 180f * fractions, false, paint);

        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        // Rotates the right bar's bottom cap by the same angle about the arc's center, giving the
        // arc's leading end a round tip.
        canvas.rotate(180f * fractions, (r - l) / 2f + l, t + (b - t) / 2f);
        canvas.drawCircle(barGap + radius, radius + barLength, radius, paint);
        canvas.restore();

        canvas.restore();
    }

    /**
     * draw phase two
     *
     * @param canvas
     * @param fractions [0 - 1]
     */
    public void drawPhaseTwo(Canvas canvas, float fractions) {
        // left part of paused
        float offsetDown = barLength * fractions;

        canvas.save();
        canvas.translate(size / 2, size / 2);
        canvas.translate(-triangleOffset, -(barLength + barThickness) / 2f);

        // No right bar is drawn in this phase, since it reached zero length at the end of phase
        // one.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pauseColor);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(0, radius, barThickness, radius + barLength, paint);
        canvas.drawCircle(radius, radius + barLength, radius, paint);

        paint.setColor(playColor);
        // A playColor overlay grows up from the left bar's bottom by barLength * fractions,
        // recoloring the bar from the bottom up. The circle drawn below caps its top.
        float top = radius + barLength - offsetDown;
        canvas.drawRect(0, top, barThickness, radius + barLength, paint);

        paint.setColor(playColor);
        // 弧的外接矩形，位于两条竖线底部之间
        float l = radius;
        float t = (radius + barLength) - (barGap) / 2;
        float r = barGap + radius;
        float b = t + barGap;

        paint.setStyle(Paint.Style.STROKE);

        RectF arcRectF = new RectF(l, t, r, b);

        float strokeWidth = barThickness;
        paint.setStrokeWidth(strokeWidth);
        // The start angle and sweep together keep the arc from 180° * fractions to 180°. It
        // retracts toward the left bar and is gone at fractions 1.
        canvas.drawArc(arcRectF, 180f * fractions, 180 - 180f * fractions, false, paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(radius, radius + barLength - offsetDown, radius, paint);
        canvas.restore();
    }

    /**
     * draw phase three
     *
     * @param canvas
     * @param fractions [0 - 1]
     */
    public void drawPhaseThree(Canvas canvas, float fractions) {

        paint.setColor(playColor);
        canvas.save();
        canvas.translate(size / 2, size / 2);

        canvas.translate(-triangleOffset, -(barLength + barThickness) / 2f);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(playColor);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(0, radius, barThickness, radius + barLength, paint);
        canvas.drawCircle(radius, radius + barLength, radius, paint);

        paint.setColor(playColor);

        canvas.save();
        // Rotating 30° about the top cap's center points the x axis down-right along the
        // triangle's upper edge. That edge grows to barLength * fractions.
        canvas.rotate(30f, radius, radius);
        canvas.drawCircle(radius, radius, radius, paint);
        float offset = barLength * fractions;
        canvas.drawRect(radius, 0, radius + offset, barThickness, paint);
        canvas.drawCircle(radius + offset, radius, radius, paint);
        canvas.restore();
        canvas.restore();
    }

    public void drawPhaseFour(Canvas canvas, float fractions) {

        canvas.save();
        canvas.translate(size / 2, size / 2);

        canvas.translate(-triangleOffset, -(barLength + barThickness) / 2f);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(playColor);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(0, radius, barThickness, radius + barLength, paint);
        canvas.drawCircle(radius, radius + barLength, radius, paint);

        paint.setColor(playColor);
        canvas.save();
        canvas.rotate(30f, radius, radius);
        canvas.drawCircle(radius, radius, radius, paint);
        // The upper edge is drawn at full length, as phase three left it.
        canvas.drawRect(radius, 0, radius + barLength, barThickness, paint);
        canvas.drawCircle(radius + barLength, radius, radius, paint);
        canvas.restore();


        paint.setColor(playColor);
        canvas.save();
        float offset = barLength * fractions;
        canvas.rotate(30f, radius, radius);
        canvas.translate(barLength, 0);
        // The frame moves to the tip: rotate 30° as for the upper edge, step barLength along it,
        // then turn another 120°. Heading 150° from the tip, a barLength edge ends exactly on the
        // left bar's bottom cap, and here it grows by barLength * fractions.
        canvas.rotate(120f, radius, radius);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(radius, 0, radius + offset, barThickness, paint);
        canvas.drawCircle(radius + offset, radius, radius, paint);
        canvas.restore();
        canvas.restore();
    }


    /**
     * a circle ring to show progress
     *
     * @param canvas
     * @param fractions [0 - 1]
     */
    private void drawRing(Canvas canvas, float fractions) {
        // The full circle in pauseColor is the track and the playColor arc is the progress. A
        // radius of size / 2 - barThickness / 2 keeps the stroke inside the square.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barThickness);
        paint.setColor(pauseColor);
        canvas.drawCircle(size / 2, size / 2, (size / 2 - barThickness / 2f), paint);

        RectF arcRectf = new RectF(barThickness / 2f, barThickness / 2f, size - barThickness / 2f, size - barThickness / 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barThickness);
        paint.setColor(playColor);
        // Starts at -90°, the top, and sweeps clockwise. During play, progress falls, so the arc
        // shrinks back.
        canvas.drawArc(arcRectf, -90f, 360f * fractions, false, paint);
    }

    public void startAnimation() {
        // The old animator is cancelled before animating is set, because its listener clears that
        // flag on cancel. In the other order, the flag would end up false while the new animator
        // runs.
        if (animator != null) {
            animator.cancel();
        }
        animating = true;
        animator = ValueAnimator.ofFloat(fromProgress, toProgress);
        animator.setDuration(totalDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated value and redraws, and onDraw reads progress to
                // choose the phase.
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Clearing animating on cancel or on end returns onDraw to the idle icon chosen by
                // playing.
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        animator.start();
    }

    /**
     * Idle pause icon: a full ring and two bars, all in pauseColor.
     */
    public void drawPausedState(Canvas canvas) {
        paint.setColor(pauseColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barThickness);

        // paused circle outer
        canvas.drawCircle(size / 2, size / 2, (size / 2 - barThickness / 2f), paint);

        canvas.save();
        canvas.translate(size / 2, size / 2);
        // move to the top-left corner of the icon
        canvas.translate(-triangleOffset, -(barLength + barThickness) / 2f);

        // draw left part
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pauseColor);

        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(0, radius, barThickness, radius + barLength, paint);
        canvas.drawCircle(radius, radius + barLength, radius, paint);

        paint.setColor(pauseColor);

        // draw right part
        canvas.save();
        // Uses the same barGap offset as phase one, so the animated and idle bars line up.
        canvas.translate(barGap, 0);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(0, radius, barThickness, radius + barLength, paint);
        canvas.drawCircle(radius, radius + barLength, radius, paint);
        canvas.restore();
        canvas.restore();
    }

    /**
     * Idle play icon: a ring plus the three edges of the equilateral triangle, all in playColor.
     * It matches the last frame of phase four.
     */
    public void drawPlayState(Canvas canvas) {
        paint.setColor(playColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barThickness);

        // play circle outer
        canvas.drawCircle(size / 2, size / 2, (size / 2 - barThickness / 2f), paint);

        canvas.save();
        canvas.translate(size / 2, size / 2);

        // move to the top-left corner of the icon
        canvas.translate(-triangleOffset, -(barLength + barThickness) / 2f);

        // play left part
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(playColor);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(0, radius, barThickness, radius + barLength, paint);
        canvas.drawCircle(radius, radius + barLength, radius, paint);

        paint.setColor(playColor);

        // draw top
        canvas.save();
        canvas.rotate(30f, radius, radius);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(radius, 0, radius + barLength, barThickness, paint);
        canvas.drawCircle(radius + barLength, radius, radius, paint);
        canvas.restore();

        // draw bottom
        paint.setColor(playColor);
        canvas.save();
        // Same rotations as phase four, with the lower edge at full length.
        canvas.rotate(30f, radius, radius);
        canvas.translate(barLength, 0);
        canvas.rotate(120f, radius, radius);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(radius, 0, radius + barLength, barThickness, paint);
        canvas.drawCircle(radius + barLength, radius, radius, paint);
        canvas.restore();

        canvas.restore();
    }

}

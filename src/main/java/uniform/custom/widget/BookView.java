/*
 * Draws a looping page-flip loading animation: a fixed open-book cover centred in the view, with
 * one, two or six pages rotating about the spine from the right half to the left. Three
 * ValueAnimators run in a chain, ONE then TWO then THREE then back to ONE. Each sets animType when
 * it starts, writes its angle field on every frame and requests a redraw, and onDraw reads
 * animType to choose the drawing routine. start() begins the chain, and stop(), also called on
 * detach, breaks it by clearing animating before ending the animators. Page geometry is fixed in
 * onFinishInflate, and it sets both the measured size and every angle range.
 */
package uniform.custom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import uniform.custom.R;

/**
 * 翻书加载动画
 */
public class BookView extends View {
    /**
     * Solid colour used for every outline: cover, pages and the spine line.
     */
    private int gradientStartColor;
    /**
     * Fill for the view background, the cover and each page, so a page drawn later hides the lines
     * beneath it. setBgColor replaces it.
     */
    private int backgroundColor;
    /**
     * Pixels per dp; every size in this view is a dp figure multiplied by it.
     */
    private float density;
    /**
     * Created by the start methods on first use and reused for later loops. stop() ends them and
     * nulls them, so the next start builds fresh ones.
     */
    ValueAnimator flipOneAnimator, flipTwoAnimator, flipThreeAnimator;
    Paint paint;
    /**
     * Half-extents of the cover: it spans -pageWidth..pageWidth and -pageHeight..pageHeight around
     * the view centre.
     */
    private float pageWidth;
    private float pageHeight;
    /**
     * How far the cover's top and bottom edges bow upward between the spine and the corners.
     */
    private float controlOffset;
    // 书本整体动画类型
    public enum AnimType {ONE, TWO, THREE}
    /**
     * Shared by the cover and every page; each drawing routine resets it first.
     */
    Path path;
    // 书本翻页半径
    private float radius;
    // 基础角度
    private float baseAngle;
    // 翻页的结束 x
    private float endX;
    // 翻页的结束 y
    private float endY;
    // 书本翻页动画类型
    private AnimType animType;
    // 第一页动画当前角度
    float angleOne;
    /**
     * Angles of the two pages in the TWO phase, recomputed from angleTwo on each draw; the array
     * length sets the page count.
     */
    float[] twoPageAngles = new float[2];
    /**
     * Angles of the six pages in the THREE phase; its length also sets the range and duration of
     * flipThreeAnimator.
     */
    float[] threePageAngles = new float[6];
    // 第二页动画当前角度
    float angleTwo;
    // 第三页动画当前角度
    float angleThree;
    // 是否循环播放动画
    private boolean animating = false;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the two colours come from the ReadBookView attributes. The paint starts as a 2.5 dp
     * round stroke, and the drawing routines switch its style and colour as they go.
     */
    public BookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReadBookView, defStyleAttr, 0);
        gradientStartColor = typedArray.getColor(R.styleable.ReadBookView_gradient_start_color, Color.parseColor("#047DFE"));
        backgroundColor = typedArray.getColor(R.styleable.ReadBookView_gradient_end_color, Color.parseColor("#ffffff"));

        typedArray.recycle();
        density = getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2.5f * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        path = new Path();
    }

    /**
     * Ignores the parent's measure specs and returns a square just large enough for an upright
     * page. At 90° its outer edge reaches radius above the centre, so the side is 2*radius plus 3
     * dp for the 2.5 dp stroke: about 106.5 + 3 = 109.5 dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (radius * 2 + 3 * density), (int) (radius * 2 + 3 * density));
    }

    /**
     * radius is the centre-to-corner distance sqrt(44²+30²) ≈ 53.25 dp. baseAngle ≈ 34.29° is the
     * angle at which a page's corner meets the cover's right corner, so a page at baseAngle lies
     * flat on the right and at 180-baseAngle lies flat on the left. controlOffset = 10
     * dp·cos(34.29°) ≈ 8.26 dp, the same bulge drawPage gives a flat page.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pageWidth = 44 * density;
        pageHeight = 30 * density;
        radius = (float) Math.sqrt(pageWidth * pageWidth + pageHeight * pageHeight);
        baseAngle = (float) (Math.atan(pageHeight / pageWidth) * 180 / Math.PI);
        controlOffset = pageHeight / 3 * (float) Math.cos(baseAngle * Math.PI / 180);
        // Pages lie flat on the right until an animator writes these.
        angleOne = baseAngle;
        angleTwo = baseAngle;
        angleThree = baseAngle;
    }

    /**
     * Layers back to front: background, cover, pages, then the spine line again so rotating pages
     * never hide it. drawCover moves the origin to the view centre after save(), so every later
     * coordinate is centre-relative. Until the first animator starts, animType is null and only
     * the cover is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        canvas.save();
        drawCover(canvas);
        if (animType != null) {
            switch (animType) {
                case ONE:
                    drawOnePage(canvas);
                    break;
                case TWO:
                    drawTwoPages(canvas);
                    break;
                case THREE:
                    drawThreePages(canvas);
                    break;
            }
            // 中间画出中线
            paint.setColor(gradientStartColor);
            canvas.drawLine(0, pageHeight, 0, -pageHeight, paint);
            canvas.restore();
        }
    }

    /**
     * 画 封面
     */
    private void drawCover(Canvas canvas) {
        // The outline is closed. Its top and bottom edges are each two quadratic curves meeting at
        // the spine, with control points controlOffset above the edge, so both edges bow upward on
        // each side. It is filled with the background colour to hide what lies behind, then
        // stroked, and the paint is left in STROKE style.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        path.reset();
        // 左上角点
        path.moveTo(-pageWidth, -pageHeight);
        // 上面的线与突起
        path.quadTo(-pageWidth / 2, -pageHeight - controlOffset, 0, -pageHeight);
        path.quadTo(pageWidth / 2, -pageHeight - controlOffset, pageWidth, -pageHeight);
        // 右边的线
        path.lineTo(pageWidth, pageHeight);
        // 下面的线与突起
        path.quadTo(pageWidth / 2, pageHeight - controlOffset, 0, pageHeight);
        path.quadTo(-pageWidth / 2, pageHeight - controlOffset, -pageWidth, pageHeight);
        // 关闭
        path.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gradientStartColor);
        canvas.drawPath(path, paint);
        canvas.drawLine(0, pageHeight, 0, -pageHeight, paint);
    }

    /**
     * 画 一个页面翻页
     */
    private void drawOnePage(Canvas canvas) {
        // angleOne runs from baseAngle to 180-baseAngle under flipOneAnimator, carrying one page
        // from right to left.
        drawPage(canvas, angleOne);
    }

    /**
     * 画 两页面同时翻页
     */
    private void drawTwoPages(Canvas canvas) {
        // 计算每一页的角度
        for (int i = 0; i < twoPageAngles.length; i++) {
            // Page i trails page 0 by 90-baseAngle (≈55.7°) and is clamped to [baseAngle,
            // 180-baseAngle], so it waits flat on the right or rests flat on the left. With
            // angleTwo = 120, page 0 is at 120° and page 1 at ≈64.3°. At the animator's end value
            // of ≈201.4°, both clamp to ≈145.7°.
            twoPageAngles[i] = angleTwo - i * (90 - baseAngle);
            if (twoPageAngles[i] > 180 - baseAngle) {
                twoPageAngles[i] = 180 - baseAngle;
            }
            if (twoPageAngles[i] < baseAngle) {
                twoPageAngles[i] = baseAngle;
            }
        }
        // 先顺序画已翻过中线的页面
        int pullPos = 0;
        // Angles fall as the index rises, so the pages past 90° form a prefix. Drawing that prefix
        // in index order and the rest from the last index down means that on each side the page
        // nearest upright is drawn last and covers the flatter ones.
        while (pullPos < twoPageAngles.length && twoPageAngles[pullPos] > 90) {
            drawPage(canvas, twoPageAngles[pullPos]);
            pullPos++;
        }

        // 再倒序画未翻过中线的页面
        for (int i = twoPageAngles.length - 1; i >= pullPos; i--) {
            drawPage(canvas, twoPageAngles[i]);
        }
    }

    /**
     * Uses the same clamping and layering as drawTwoPages, with six pages 15° apart. angleThree
     * runs up to 180-baseAngle+89 ≈ 234.7°, so at the end page 5 is at ≈159.7° and clamps, leaving
     * all six pages flat on the left.
     */
    private void drawThreePages(Canvas canvas) {
        // 计算每一页的角度
        for (int i = 0; i < threePageAngles.length; i++) {
            threePageAngles[i] = angleThree - i * (15);
            if (threePageAngles[i] > 180 - baseAngle) {
                threePageAngles[i] = 180 - baseAngle;
            }
            if (threePageAngles[i] < baseAngle) {
                threePageAngles[i] = baseAngle;
            }
        }
        // 先顺序画已翻过中线的页面
        int pullPos = 0;
        while (pullPos < threePageAngles.length && threePageAngles[pullPos] > 90) {
            drawPage(canvas, threePageAngles[pullPos]);
            pullPos++;
        }

        // 再倒序画未翻过中线的页面
        for (int i = threePageAngles.length - 1; i >= pullPos; i--) {
            drawPage(canvas, threePageAngles[i]);
        }
    }

    /**
     * 画 一个页面, 根据角度
     */
    private void drawPage(Canvas canvas, float angle) {
        // A page is a strip from the spine segment (0,-pageHeight)..(0,pageHeight) to an outer
        // vertical edge of height 2*pageHeight. The top point of that edge lies at distance radius
        // from the centre, at the given angle from the positive x axis, counted upward on screen.
        // At baseAngle that point is (pageWidth, -pageHeight), the cover's right corner; at 90°
        // the edge stands above the spine. endX and endY are overwritten on every call.
        endX = (float) (radius * Math.cos(angle * Math.PI / 180));
        endY = (float) (radius * Math.sin(angle * Math.PI / 180));
        path.reset();
        path.moveTo(0, -pageHeight);
        // The control point is the midpoint of the top edge raised by pageHeight/3·|cos angle|, so
        // the edge bows most when the page is flat and is straight when it is upright. The bottom
        // curve uses the same control point moved down by 2*pageHeight.
        float topQuadControlOffset = pageHeight / 3 * (float) Math.abs(Math.cos(angle * Math.PI / 180));
        path.quadTo(endX / 2, (-endY + pageHeight) / 2 - pageHeight - topQuadControlOffset, endX, -endY);
        path.lineTo(endX, -endY + pageHeight * 2);
        path.quadTo(endX / 2, (-endY + pageHeight) / 2 - pageHeight - topQuadControlOffset + 2 * pageHeight, 0, pageHeight);
        // The path stays open along the spine. Filling closes it implicitly, and the spine line
        // drawn later in onDraw covers the open side of the stroke.
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setColor(gradientStartColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    /**
     * Builds flipOneAnimator on first use: 1 s, accelerating, from baseAngle to 180-baseAngle. The
     * start listener switches animType to ONE, each update stores angleOne and posts a redraw, and
     * the end listener starts the second phase.
     */
    private void startFirstAnimation() {
        if (flipOneAnimator == null) {
            flipOneAnimator = ValueAnimator.ofFloat(baseAngle, 180 - baseAngle).setDuration(1000);
            flipOneAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // stop() clears animating before calling end(), which fires this listener, so
                    // stopping does not start the next phase.
                    if (animating) {
                        startSecondAnimation();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animType = AnimType.ONE;
                }
            });
            flipOneAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angleOne = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            flipOneAnimator.setInterpolator(new AccelerateInterpolator());
        }
        flipOneAnimator.start();
    }

    private void startSecondAnimation() {
        if (flipTwoAnimator == null) {
            // The range overshoots 180-baseAngle by 90-baseAngle, reaching ≈201.4°, so the
            // trailing page, which lags by that much, also reaches the left side. Runs 1.5 s with
            // ease-in-out and then starts the third phase.
            flipTwoAnimator = ValueAnimator.ofFloat(baseAngle, 180 - baseAngle + (90 - baseAngle)).setDuration(1500);
            flipTwoAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (animating) {
                        startThirdAnimation();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animType = AnimType.TWO;
                }
            });
            flipTwoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angleTwo = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            flipTwoAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        flipTwoAnimator.start();
    }

    private void startThirdAnimation() {
        if (flipThreeAnimator == null) {
            // Upper bound is 180-baseAngle + 6·15 - 1 ≈ 234.7° and the duration is 150·6 + 999 =
            // 1899 ms; both grow with threePageAngles.length. The end listener restarts the first
            // phase, closing the loop.
            flipThreeAnimator = ValueAnimator.ofFloat(baseAngle, 180 - baseAngle + threePageAngles.length * 15 - 1).setDuration(150 * threePageAngles.length + 1000 - 1);
            flipThreeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (animating) {
                        startFirstAnimation();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animType = AnimType.THREE;
                }
            });
            flipThreeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angleThree = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            flipThreeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        flipThreeAnimator.start();
    }

    /**
     * stop() runs first so any running chain is ended and the animators are rebuilt. animating
     * must be set after it, because stop() clears it.
     */
    public void start() {
        stop();
        animating = true;
        startFirstAnimation();
    }

    /**
     * Clearing animating first keeps end() from chaining into the next phase. end() jumps a
     * running animator to its final value and fires its listeners, and the angle fields are put
     * back to baseAngle afterward. animType keeps its last value, so a later draw shows that
     * phase's pages lying flat on the right.
     */
    public void stop() {
        animating = false;
        if (flipOneAnimator != null) {
            if (flipOneAnimator.isRunning()) {
                flipOneAnimator.end();
                flipOneAnimator.removeAllUpdateListeners();
            }
            flipOneAnimator = null;
        }
        if (flipTwoAnimator != null) {
            if (flipTwoAnimator.isRunning()) {
                flipTwoAnimator.end();
                flipTwoAnimator.removeAllUpdateListeners();
            }
            flipTwoAnimator = null;
        }
        if (flipThreeAnimator != null) {
            if (flipThreeAnimator.isRunning()) {
                flipThreeAnimator.end();
                flipThreeAnimator.removeAllUpdateListeners();
            }
            flipThreeAnimator = null;
        }
        angleOne = baseAngle;
        angleTwo = baseAngle;
        angleThree = baseAngle;
    }

    /**
     * Takes effect on the next draw; nothing is invalidated here.
     */
    public void setBgColor(int color) {
        backgroundColor = color;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Stops the chain when the view leaves the window, so the end listeners do not keep starting
     * new animators.
     */
    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}

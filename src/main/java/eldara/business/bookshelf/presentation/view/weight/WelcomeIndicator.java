/*
 * Draws a row of page dots centred in the view. When idle, a blue dot marks the current index;
 * while a page is being dragged, a gradient pill stretches toward the neighbouring dot. Callers
 * set the dot count first, then report drag progress with setScrollProgress and the settled page
 * with selectIndex or setCurrent. Each call stores its values, switches state and requests a
 * redraw, and onDraw paints from those fields.
 */
package eldara.business.bookshelf.presentation.view.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 指示器,主要用在开屏的页面上
 */
public class WelcomeIndicator extends View {


    private Paint paint;
    private Path path;
    private int count;
    /**
     * Set by setScrollProgress; onDraw compares scrollPosition with currentIndex to choose the
     * direction of the pill.
     */
    private int scrollPosition;
    private float scrollOffset;
    private float dotRadiusPx;
    /**
     * Centre-to-centre distance: the dot diameter plus the spacing gap; e.g. density 3 gives 12 +
     * 30 = 42px.
     */
    private float dotSpacingPx;
    private float density;
    private float startX;
    private float centerY;

    //小圆点的半径和间距(dp)
    public static int dotRadius = 2;
    /**
     * These are public and static but read only in initialize, so changing them affects only
     * indicators created afterwards.
     */
    public static int dotSpacing = 10;

    /**
     * IDLE draws the settled dots and SCROLL draws the drag pill; every setter switches it.
     */
    private State state;
    private int currentIndex;

    public WelcomeIndicator(Context context) {
        this(context,null);
    }

    public WelcomeIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WelcomeIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    public enum State{
        SCROLL,IDLE
    }

    /**
     * 初始化相关的一些参数
     */
    private void initialize() {
        density = getResources().getDisplayMetrics().density;
        dotRadiusPx = dotRadius * density;
        dotSpacingPx = dotRadiusPx  * 2 + dotSpacing * density;

        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        // A stroke two radii wide with round caps makes a stroked line look like a dot stretched
        // into a pill, which the SCROLL branch relies on.
        paint.setStrokeWidth(dotRadiusPx * 2);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);

        currentIndex = 0;
        state = State.IDLE;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (count > 0) {
            // Centre of the first dot, e.g. width 300px, 3 dots and 42px spacing give 150 − 42 =
            // 108.
            startX =  getWidth()/2 - (dotSpacingPx * (count - 1))/2f;
            centerY = getHeight()/2;
            final float cy = centerY;

            switch (state) {
                case IDLE:
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.parseColor("#D9D9D9"));
                    for (int i = 0; i < count; i++) {
                        canvas.drawCircle(startX + dotSpacingPx * i, cy, dotRadiusPx, paint);
                    }

                    paint.setColor(Color.parseColor("#1A62F3"));
                    // The blue dot is drawn over the grey one at currentIndex; selectIndex doesn't
                    // range-check, unlike setCurrent.
                    canvas.drawCircle(startX + dotSpacingPx * currentIndex, cy, dotRadiusPx, paint);
                    break;
                case SCROLL:
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.parseColor("#D9D9D9"));
                    for (int i = 0; i < count; i++) {
                        canvas.drawCircle(startX + dotSpacingPx * i, cy , dotRadiusPx, paint);
                    }

                    paint.setStyle(Paint.Style.STROKE);

                    float stopX;
                    // This local shadows the field, hence the qualified
                    // WelcomeIndicator.this.startX below.
                    float startX;

                    LinearGradient gradient;
                    // When the indices are equal, the pill grows right by offset × spacing.
                    // Otherwise it grows left from the current dot by (1 − offset) × spacing, e.g.
                    // offset 0.25 and 42px spacing give 31.5px.
                    if (scrollPosition == currentIndex) {
                        startX = WelcomeIndicator.this.startX + dotSpacingPx * currentIndex;
                        stopX = startX + dotSpacingPx * scrollOffset;
                        // The gradient ends are widened by one radius so the colours also cover
                        // the rounded caps.
                        gradient = new LinearGradient(startX - dotRadiusPx, cy - dotRadiusPx,
                                stopX + dotRadiusPx, cy + dotRadiusPx,
                                Color.parseColor("#1A62F3"), Color.parseColor("#33BAFF"),
                                Shader.TileMode.REPEAT);
                    } else {
                        startX = WelcomeIndicator.this.startX + dotSpacingPx * currentIndex;
                        stopX = startX - dotSpacingPx * (1 - scrollOffset);
                        gradient = new LinearGradient(startX + dotRadiusPx, cy - dotRadiusPx,
                                stopX - dotRadiusPx, cy + dotRadiusPx,
                                Color.parseColor("#1A62F3"), Color.parseColor("#33BAFF"),
                                Shader.TileMode.REPEAT);
                    }

                    paint.setShader(gradient);

                    // Resetting clears the previous frame's segment, so only one pill is drawn.
                    path.reset();
                    path.moveTo(startX, cy);
                    path.lineTo(stopX, cy);
                    canvas.drawPath(path, paint);
                    // The shader is cleared so the next frame's grey dots are drawn in a flat
                    // colour.
                    paint.setShader(null);

                    break;
            }
        }
    }


    public void setCount(int count) {
        this.count = count;
        // Changing the count returns to idle and keeps currentIndex as it is.
        state = State.IDLE;
        postInvalidate();
    }

    public void setScrollProgress(int scrollPosition, float scrollOffset) {
        this.scrollPosition = scrollPosition;
        this.scrollOffset = scrollOffset;
        state = State.SCROLL;
        postInvalidate();
    }

    public void selectIndex(int index) {
        this.currentIndex = index;
        state = State.IDLE;
        postInvalidate();
    }

    /**
     * Negative positions and positions at or above count are ignored.
     */
    public void setCurrent(int position) {
        // Call setCount before this; while count is 0, every position is ignored.
        if (position >= 0 && position < count) {
            selectIndex(position);
        }
    }
}

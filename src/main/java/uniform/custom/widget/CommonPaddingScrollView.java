/*
 * Adds vertical nested scrolling to CommonPaddingView. Every touch is routed to onTouchEvent,
 * which reports finger movement to a nested-scrolling parent through NestedScrollingChildHelper,
 * first as a pre-scroll and then as unconsumed scroll. It also tracks how far this view moves in
 * the window, so event coordinates stay consistent. Children do not receive the real touch stream;
 * dispatchTouchEvent replays a short tap to them as a synthetic down/up pair. While the parent
 * takes the movement, this view's own press handling is cancelled once and then restarted with a
 * fresh down when the parent stops.
 */
package uniform.custom.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 支持嵌套滚动的 CommonPaddingView
 */

public class CommonPaddingScrollView extends CommonPaddingView implements NestedScrollingChild {

    public static final String TAG = CommonPaddingScrollView.class.getSimpleName();
    /**
     * lastY is the previous y, corrected for window shifts, from which each move's delta is taken.
     * nestedOffsetY is the total shift of this view in the window since the last down, and it is
     * added to incoming events.
     */
    private int lastY, nestedOffsetY;

    private NestedScrollingChildHelper nestedScrollingHelper;

    private float downX;
    private float downY;

    private MotionEvent downEvent;
    /**
     * Set once a cancel has been sent to the superclass because the parent was consuming movement.
     * The next unconsumed move sends a down and clears it.
     */
    private boolean cancelSent;

    /**
     * Integer.MIN_VALUE means "not yet recorded".
     */
    private int initialWindowY = Integer.MIN_VALUE;

    /**
     * Output arrays reused on every move; index 1 holds the vertical value.
     */
    private final int[] offsetInWindow = new int[2];
    private final int[] consumed = new int[2];

    /**
     * Down position, in pixels, used for tap detection in dispatchTouchEvent.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;

    public CommonPaddingScrollView(Context context) {
        super(context);
        initNestedScrolling();
    }

    public CommonPaddingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedScrolling();
    }

    public CommonPaddingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNestedScrolling();
    }

    /**
     * Runs after the superclass constructor. The helper must exist before
     * setNestedScrollingEnabled, which routes through it.
     */
    private void initNestedScrolling() {
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    /**
     * Real events never reach super.dispatchTouchEvent, so children see no drags. An up within 10
     * px of the down on both axes counts as a tap: children get a new down and an up 100 ms later
     * at the same point, the nested scroll is stopped, and onTouchEvent never sees this up. Every
     * other event goes to onTouchEvent and is reported handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                // 视为点击时，补发一组按下、抬起事件
                if (Math.abs(touchDownX - ev.getX()) < 10 && Math.abs(touchDownY - ev.getY()) < 10) {
                    MotionEvent motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), 0);
                    super.dispatchTouchEvent(motionEvent);
                    motionEvent = MotionEvent.obtain(System.currentTimeMillis() + 100, System.currentTimeMillis() + 100, MotionEvent.ACTION_UP, ev.getX(), ev.getY(), 0);
                    super.dispatchTouchEvent(motionEvent);
                    stopNestedScroll();
                    return true;
                }
                break;
        }
        onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Copy passed to the superclass during moves, so window-shift offsets applied to it leave
        // ev alone.
        MotionEvent trackedEvent = MotionEvent.obtain(ev);

        int action = MotionEventCompat.getActionMasked(ev);

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // The raw y is used for deltas; ev is shifted by the accumulated window offset before the
        // superclass sees it.
        int eventY = (int) ev.getY();
        ev.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = eventY;
                // If no parent accepts vertical nested scrolling, the later dispatch calls return
                // false.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);

                boolean handled = super.onTouchEvent(ev);
                cancelSent = false;
                downX = ev.getX();
                downY = ev.getY();

                downEvent = MotionEvent.obtain(ev);

                return handled;

            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves up. The parent gets the first chance to consume
                // it. Whatever it takes is subtracted, and any move of this view in the window is
                // added to the copy and to nestedOffsetY.
                int deltaY = lastY - eventY;
                consumed[1] = 0;

                if (dispatchNestedPreScroll(0, deltaY, consumed, offsetInWindow)) {
                    deltaY -= consumed[1];
                    trackedEvent.offsetLocation(0, offsetInWindow[1]);
                    nestedOffsetY += offsetInWindow[1];
                }

                int oldY = getScrollY();
                // Rebased by the window shift so the next delta does not count it twice.
                lastY = eventY - offsetInWindow[1];
                // The view is not scrolled here; these values only describe a scroll clamped at 0
                // to the parent. With scrollY 0 and deltaY -20 (finger moving down), nothing is
                // consumed and -20 goes up as unconsumed. With deltaY 20, all 20 are reported
                // consumed.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyUnconsumed = deltaY - (newScrollY - oldY);

                if (dispatchNestedScroll(0, newScrollY - oldY, 0, dyUnconsumed, offsetInWindow)) {
                    lastY -= offsetInWindow[1];
                    trackedEvent.offsetLocation(0, offsetInWindow[1]);
                    nestedOffsetY += offsetInWindow[1];
                }

                // 滑动被嵌套父布局消费时，向自身发送一次取消事件
                if (consumed[1] != 0 || offsetInWindow[1] != 0) {
                    // A cancel clears the press state the superclass keeps, so a drag the parent
                    // took does not end as a click here; the move is then reported unhandled.
                    if (!cancelSent) {
                        cancelSent = true;
                        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                        super.onTouchEvent(cancel);
                    }
                    return false;
                }

                boolean result;

                // First move after the parent stops taking movement: the copy is sent as a down to
                // restart press tracking from this point, and the move is reported unhandled.
                if (cancelSent) {
                    cancelSent = false;
                    trackedEvent.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(trackedEvent);
                    result = false;
                } else {
                    result = super.onTouchEvent(trackedEvent);
                }

                trackedEvent.recycle();

                return result;
            // Ends the nested scroll on up, cancel or a second finger.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                return super.onTouchEvent(ev);
        }

        return false;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The window position is read on every layout but stored only the first time.
        int location[] = new int[2];
        getLocationInWindow(location);
        // On the first layout this records the window y and sets a 250dp footer, overriding any
        // height set earlier. It runs only once per view.
        if (initialWindowY == Integer.MIN_VALUE) {
            initialWindowY = location[1];
            setViewFooterFillHeightDp(250);
        }
    }

    /**
     * This and the following NestedScrollingChild methods forward unchanged to
     * nestedScrollingHelper. The helper keeps the parent found by startNestedScroll until
     * stopNestedScroll.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

}

/*
 * Intercepts a drag that goes right by more than the touch slop and more sideways than vertically,
 * then moves this layout's scroll position with the finger. On release a Scroller animates either
 * back to zero or out to the full width, and computeScroll steps that animation frame by frame.
 * Once a slide-out ends, it finishes the activity.
 */
package uniform.custom.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Wraps an activity's window content so that dragging it to the right closes the activity. A
 * drag released past a third of the width slides the content out and finishes the activity;
 * a shorter one slides it back.
 */
public class SlideLayout extends FrameLayout {

    private final Activity activity;
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Set by onInterceptTouchEvent, cleared on each new down and on release; once true, later
     * events go to onTouchEvent.
     */
    private boolean dragging;
    /**
     * Set on release when the slide-out is chosen; read when the scroller stops.
     */
    private boolean finishing;
    private float downX;
    private float downY;

    public SlideLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        scroller = new Scroller(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Moves the window's content into this layout and puts this layout in its place.
     */
    public void attachToActivity() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Takes the decor's first child, so the window's content must already exist.
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // For example, with a slop of 16, a move of 20 right and 5 down starts a drag; 20
                // left or 30 down does not.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A negative scroll x shifts content right; Math.max keeps a leftward drag at 0,
                // e.g. 150 right gives scrollTo(-150).
                scrollTo(-(int) Math.max(0, ev.getX() - downX), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With width 1080 the threshold is 360; at scroll -400 this finishes, targeting
                // -1080 and scrolling by -680.
                finishing = -getScrollX() > getWidth() / 3;
                int target = finishing ? -getWidth() : 0;
                scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
                postInvalidateOnAnimation();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (finishing) {
            finishing = false;
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}

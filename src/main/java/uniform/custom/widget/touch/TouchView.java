/*
 * Reveals the menu by scrolling the row's own content: scrollX above zero uncovers the children
 * laid out past the right edge, and a Scroller animates the settle to 0 or to the menu width. A
 * gesture passes through two stages. onInterceptTouchEvent watches it and claims it once it moves
 * sideways past the touch slop, and onTouchEvent then follows the finger and picks open or close
 * on release. Opening and closing report to the TouchAdapter passed to setAdapter, which closes
 * any other open row; with no adapter the row works alone.
 */
package uniform.custom.widget.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * List row that slides left to show a menu. The first child is the row content and fills the
 * width; the other children are the menu buttons, laid out to its right in order. Dragging left
 * reveals them; on release the menu opens when more than half of it shows, else it closes.
 */
public class TouchView extends ViewGroup {

    /**
     * Runs the settle animation; computeScroll reads its position each frame and applies it with
     * scrollTo.
     */
    private final Scroller scroller;
    /**
     * Horizontal travel in pixels, scaled for the device, that a gesture needs before it counts as
     * a drag.
     */
    private final int touchSlop;
    private TouchAdapter adapter;
    /**
     * When false, both touch methods fall through, so the row neither intercepts nor slides.
     */
    private boolean swipeEnabled = true;
    /**
     * Set once a gesture qualifies; returning it from onInterceptTouchEvent sends the rest of the
     * gesture to onTouchEvent.
     */
    private boolean dragging;
    /**
     * The slop and direction test measures from the down point, not from the previous event.
     */
    private float downX;
    private float downY;
    /**
     * Each move scrolls by the change since this value, so it has to be updated after every
     * applied move.
     */
    private float lastX;

    public TouchView(Context context) {
        this(context, null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The adapter is told when this row's menu opens or closes.
     */
    public void setAdapter(TouchAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Stops the row from sliding; the menu stays hidden.
     */
    public void disableSwipe() {
        swipeEnabled = false;
        // reset also stops a running animation, so a half-open row snaps shut instead of staying
        // open.
        reset();
    }

    public boolean isMenuOpen() {
        return getScrollX() > 0;
    }

    /**
     * Slides the menu out of sight.
     */
    public void closeMenu() {
        // The adapter hears at once, so a menu that is still sliding shut already counts as closed
        // there.
        smoothScrollTo(0);
        if (adapter != null) {
            adapter.onMenuClosed(this);
        }
    }

    /**
     * Hides the menu at once and drops any drag in progress.
     */
    public void reset() {
        // Stopping the scroller first keeps computeScroll from moving the row again after the jump
        // to zero.
        scroller.forceFinished(true);
        dragging = false;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.onMenuClosed(this);
        }
    }

    private void openMenu() {
        smoothScrollTo(getMenuWidth());
        if (adapter != null) {
            adapter.onMenuOpened(this);
        }
    }

    /**
     * Sums the measured widths of the visible children after the first; two 80 px buttons and a
     * gone third give 160. Before the first measure this is 0.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    private void smoothScrollTo(int x) {
        scroller.forceFinished(true);
        // startScroll takes a delta, so going from scrollX 50 to 160 animates by 110, starting
        // from where the row is now.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation is done, which ends the chain of redraws requested
        // below.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // The content gets exactly the row width; each menu child uses its own width params
            // against an at-most row width, so a wrap_content button takes only what it needs.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, lp.width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Menu buttons that match the parent's height take the row's height.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                // A second pass is needed because the row height is known only after every child
                // is measured; the width from the first pass is kept.
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        // Under an exact spec the parent's height wins over the tallest child; under at-most the
        // height is capped.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed side by side from x=0; the content fills the visible width, so menu
        // children start off screen at its right edge.
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // With a slop of 8, a move of 12 px sideways and 5 px down qualifies, but 12
                // sideways and 20 down does not, which leaves the gesture to the list's vertical
                // scroll.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Resetting lastX here keeps the slop distance already travelled from jumping
                    // the row when onTouchEvent takes over.
                    lastX = ev.getX();
                    // Stops the list and other ancestors from taking the gesture back, for example
                    // to start a vertical scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down reaches here only when no child took it, since interception never starts
                // on a down; returning true keeps the gesture coming here.
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left raises scrollX; at scrollX 40 with lastX 300, a move to 280
                // targets 60.
                int x = getScrollX() + (int) (lastX - ev.getX());
                // Clamped so the row never slides right of its rest position or past its last
                // button; with no visible menu the row stays put.
                scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Integer division: with a 160 px menu, 81 opens and 80 closes. A cancel settles
                // the same way as a lift.
                if (getScrollX() > getMenuWidth() / 2) {
                    openMenu();
                } else {
                    closeMenu();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}

/*
 * ViewPager that keeps its parent from intercepting touches while pages are dragged, and lets the
 * parent take the gesture when dragging outward past the first or last page. dispatchTouchEvent
 * sees every event first: it records the down position in lastX and the drag direction in
 * movedLeft. onTouchEvent then reads both fields to decide at the edge pages. Each touch override
 * calls super inside a try. The dispatch and touch overrides catch IllegalArgumentException, and
 * the intercept override catches any Exception. When one is caught, the message is logged and
 * false is returned, so the event counts as not handled.
 */
package uniform.ydcustom.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import component.toolkit.utils.LogUtils;

public class NestedViewPager extends ViewPager {

    /**
     * X of the most recent down or up event. Move events never update it, so the direction is
     * always measured against the down point.
     */
    private float lastX;
    /**
     * True when the latest move is at or left of lastX. An unchanged X counts as leftward.
     */
    private boolean movedLeft;

    public NestedViewPager(Context context) {
        super(context);
        resetTouchState();
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetTouchState();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every event before the switch, so the parent is blocked at the start of each
        // dispatch. Only the up case releases it here.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                lastX = ev.getX();
                movedLeft = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at x=200, then a move to 150 sets movedLeft true, and a move to
                // 250 sets it false.
                if (lastX < ev.getX()) {
                    movedLeft = false;
                } else {
                    movedLeft = true;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException exception) {
            LogUtils.e("NestedViewPager", exception.getMessage());
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按住事件，发生在touch事件的最开始
                getParent().requestDisallowInterceptTouchEvent(true);// 不允许父容器截断touch事件
                break;
            case MotionEvent.ACTION_MOVE:
                // On the first page the parent is released when the current position and the
                // dispatch-time direction agree on a rightward drag. It stays blocked otherwise.
                if (getCurrentItem() == 0) {
                    // Example: on page 0, down at 100 and a move to 160 give 100 <= 160 with
                    // movedLeft false, so the parent may take this rightward drag.
                    if (lastX <= ev.getX() && !movedLeft) {// 若在第一个View, 且是向右滑动
                        getParent().requestDisallowInterceptTouchEvent(false);// 允许父容器截断touch事件
                    } else if (lastX > ev.getX() && movedLeft) {// 若在第一个View, 且是向左滑动
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (getCurrentItem() == getAdapter().getCount() - 1) {
                    if (lastX >= ev.getX() && movedLeft) {// 若到了最后一个View, 且是向左滑动
                        getParent().requestDisallowInterceptTouchEvent(false);// 允许父容器截断touch事件
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            // Up and cancel both hand interception back to the parent, so the next gesture starts
            // unblocked.
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException exception) {
            LogUtils.e("NestedViewPager", exception.getMessage());
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception exception) {
            LogUtils.e("NestedViewPager", exception.getMessage());
        }
        return false;
    }

    /**
     * Shared by both constructors. lastX is -1 until the first down event overwrites it.
     */
    private void resetTouchState() {
        lastX = -1;
        movedLeft = false;
    }
}

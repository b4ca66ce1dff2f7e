package uniform.custom.widget.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the gestures of a GestureDetector into swipes, scrolls, flings and taps for an
 * {@link ISwipeGestureListener}. A fling becomes a swipe in its main direction when it covers at
 * least {@link #MIN_SWIPE_DISTANCE} pixels.
 */
public class SimpleGestureOperateListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Shortest fling, in pixels, that counts as a swipe.
     */
    public static final int MIN_SWIPE_DISTANCE = 100;

    private ISwipeGestureListener swipeListener;

    public void setSwipeListener(ISwipeGestureListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claims the gesture so the following events arrive.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (swipeListener != null) {
            swipeListener.onSingleTap(e);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (swipeListener != null) {
            swipeListener.onScroll(distanceX, distanceY);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (swipeListener == null) {
            return true;
        }
        if (e1 != null && e2 != null) {
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx >= MIN_SWIPE_DISTANCE) {
                    swipeListener.onSwipeRight();
                } else if (dx <= -MIN_SWIPE_DISTANCE) {
                    swipeListener.onSwipeLeft();
                }
            } else {
                if (dy >= MIN_SWIPE_DISTANCE) {
                    swipeListener.onSwipeDown();
                } else if (dy <= -MIN_SWIPE_DISTANCE) {
                    swipeListener.onSwipeUp();
                }
            }
        }
        swipeListener.onFling(velocityX, velocityY);
        return true;
    }
}

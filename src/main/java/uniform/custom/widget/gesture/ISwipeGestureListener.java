package uniform.custom.widget.gesture;

import android.view.MotionEvent;

/**
 * Gestures recognised by SimpleGestureOperateListener.
 */
public interface ISwipeGestureListener {

    void onSwipeUp();

    void onSwipeDown();

    void onSwipeLeft();

    void onSwipeRight();

    /**
     * @param distanceX horizontal distance since the last scroll event
     * @param distanceY vertical distance since the last scroll event
     */
    void onScroll(float distanceX, float distanceY);

    /**
     * @param velocityX horizontal fling velocity in pixels per second
     * @param velocityY vertical fling velocity in pixels per second
     */
    void onFling(float velocityX, float velocityY);

    void onSingleTap(MotionEvent e);
}

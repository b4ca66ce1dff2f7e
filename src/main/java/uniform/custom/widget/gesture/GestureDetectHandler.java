package uniform.custom.widget.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds a view's touch events to a GestureDetector that reports to a
 * {@link SimpleGestureOperateListener}.
 */
public class GestureDetectHandler {

    private final GestureDetector detector;

    public GestureDetectHandler(View view, SimpleGestureOperateListener listener) {
        detector = new GestureDetector(view.getContext(), listener);
    }

    /**
     * @return whether the event was consumed
     */
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}

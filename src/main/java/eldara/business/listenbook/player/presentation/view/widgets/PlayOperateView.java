/*
 * Gives the play screen's operation area gesture handling: every touch on the layout goes to a
 * gesture detector built around this view and a simple listener, and callers plug in swipe
 * handling through setSwipeGestureListener, which forwards to that same listener.
 */
package eldara.business.listenbook.player.presentation.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import uniform.custom.widget.gesture.GestureDetectHandler;
import uniform.custom.widget.gesture.ISwipeGestureListener;
import uniform.custom.widget.gesture.SimpleGestureOperateListener;

/**
 *  播放界面操作区域view，手势交互
 */

public class PlayOperateView extends RelativeLayout {

    private SimpleGestureOperateListener gestureListener;
    private GestureDetectHandler gestureDetector;

    public PlayOperateView(Context context) {
        this(context, null);
    }

    public PlayOperateView(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayOperateView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors chain here, so the listener and detector exist before any touch
     * arrives or setSwipeGestureListener is called.
     */
    public PlayOperateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        gestureListener = new SimpleGestureOperateListener();
        gestureDetector = new GestureDetectHandler(this, gestureListener);
    }

    public void setSwipeGestureListener(ISwipeGestureListener swipeListener) {
       gestureListener.setSwipeListener(swipeListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value alone decides whether this view consumes the event;
        // RelativeLayout's own touch handling is not called.
        return gestureDetector.onTouchEvent(event);
    }
}

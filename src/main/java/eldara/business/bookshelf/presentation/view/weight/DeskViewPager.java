/*
 * A ViewPager that ignores finger swipes: it never intercepts, and its own onTouchEvent consumes
 * nothing, so touches go to the page views. Before dispatching, each ACTION_DOWN is reported to an
 * optional OnFingerTouchListener, so a caller can react to any touch that lands on the pager.
 */
package eldara.business.bookshelf.presentation.view.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DeskViewPager extends ViewPager {

    private OnFingerTouchListener fingerTouchListener;

    public DeskViewPager(Context context) {
        super(context);
    }

    public DeskViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 不拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * 不响应事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Because this returns false, a down that no page view consumes ends delivery of that
        // gesture here.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            if(fingerTouchListener != null){
                fingerTouchListener.onFingerTouch();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnFingerTouchListener{
        void onFingerTouch();
    }

    public OnFingerTouchListener getFingerTouchListener() {
        return fingerTouchListener;
    }

    public void setFingerTouchListener(OnFingerTouchListener fingerTouchListener) {
        this.fingerTouchListener = fingerTouchListener;
    }
}

/*
 * A ViewPager that asks its parent not to intercept a gesture that starts away from its first
 * page, so horizontal drags stay with the pager. On the first page, or on touch up, the parent may
 * intercept again.
 */
package uniform.custom.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AiTingSlideViewPager extends ViewPager {
    public AiTingSlideViewPager(Context context) {
        this(context, null);
    }

    public AiTingSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 若处于第一个标签时，正常传递touch事件
     * 若不处于第一个标签，按下时requestDisallowInterceptTouchEvent(true)告诉parent不要拦截touch事件
     * 抬起时恢复parent的拦截
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getCurrentItem() != 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    super.dispatchTouchEvent(ev);
                    // Returns true whatever super returns, so the rest of the gesture is delivered
                    // here.
                    return true;
                }
                // fall through
            case MotionEvent.ACTION_UP:
                // Reached on ACTION_UP, and on ACTION_DOWN at page 0 through the fall-through,
                // handing interception back to the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }
}

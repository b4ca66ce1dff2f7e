/*
 * A ViewPager that switches to a page other than the current one when the finger goes down on it
 * and lifts after moving less than 50 raw pixels. onInterceptTouchEvent records the touched page
 * and the start X on the down and then takes the moves, and dispatchTouchEvent acts on the up.
 * Both share swipeStarted, downX and downIndex, and dispatchTouchEvent resets the flags at each
 * down before interception runs.
 */
package eldara.business.bookshelf.presentation.view.weight;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 *  开屏页面使用的ViewPager,点击非当前页面时切换到该页面
 */
public class WelcomeViewPager extends ViewPager {

    /**
     * 按下的位置不在当前页面上
     */
    boolean swipeStarted = false;
    /**
     * 按下页面的坐标
     */
    float downX;
    /**
     * 按下时候的下标索引
     */
    int downIndex;
    /**
     * Set when this pager's own onTouchEvent runs and cleared at each down; read through
     * isTouched.
     */
    private boolean touched;


    public WelcomeViewPager(@NonNull Context context) {
        super(context);
    }

    public WelcomeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            swipeStarted = false;
            touched = false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {

            // The up is consumed here, so after switching the pager itself never receives it.
            if (swipeStarted && Math.abs(downX - ev.getRawX()) < 50 && downIndex != -1) {
                setCurrentItem(downIndex);
                return true;
            }
            // downIndex is −1 when no page lay under the down point.
            if (swipeStarted && downIndex == -1) {
                // 按下的位置不在任何页面上,取消本次事件
                ev.setAction(MotionEvent.ACTION_CANCEL);
                ret = super.dispatchTouchEvent(ev);
                return true;
            }
        }
        ret = super.dispatchTouchEvent(ev);
        return ret;
    }

    /**
     * 按下时记录触摸到的页面,不在当前页面上时拦截之后的移动事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //根据触摸点找到VP的子View(即每页的View)
            View view = findChildAt(ev);
            // indexOfChild gives −1 for the null that findChildAt returns when no page matches,
            // and that value also differs from getCurrentItem, so it starts tracking too.
            downIndex = indexOfChild(view);

            if (downIndex != getCurrentItem()) {
                downX = ev.getRawX();
                swipeStarted = true;
            }
        }
        // Intercepting the moves while swipeStarted is set sends them to the pager's onTouchEvent
        // instead of the page views.
        return ev.getAction() == MotionEvent.ACTION_MOVE && swipeStarted || super.onInterceptTouchEvent(ev);
    }

    /**
     * 遍历视图的子视图,检查这个视图包含有这个触摸点
     * 如果有,则就是这个页面
     */
    private View findChildAt(MotionEvent ev) {
        final int count = getChildCount();
        View view;

        for (int i = 0; i < count; i++) {
            view = getChildAt(i);
            final int[] location = new int[2];
            // Horizontal bounds use screen coordinates to match getRawX, while the vertical test
            // uses the pager's full height in its own coordinates.
            view.getLocationOnScreen(location);
            final int left = location[0];
            final int top = 0;
            final int right = location[0] + view.getWidth();
            final int bottom = getHeight();

            // Strict comparisons mean a touch exactly on a page edge matches neither page.
            if (ev.getRawX() > left && ev.getRawX() < right && ev.getY() > top && ev.getY() < bottom) {
                return view;
            }
        }
        return null;
    }

    public boolean isTouched() {
        return touched;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touched = true;
        return super.onTouchEvent(ev);
    }
}

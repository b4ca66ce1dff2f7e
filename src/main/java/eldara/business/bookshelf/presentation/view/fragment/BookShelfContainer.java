/*
 * Re-routes touches that start above or below a WelcomeViewPager child by moving them to the
 * container's vertical middle. onLayout stores the bounds of the first child when it is a
 * WelcomeViewPager, and otherwise stores the container's own bounds. dispatchTouchEvent classifies
 * each gesture against those bounds at ACTION_DOWN, shifts the y of every event in an out-of-band
 * gesture, and turns some ACTION_UP events into ACTION_CANCEL so that they do not count as taps.
 */
package eldara.business.bookshelf.presentation.view.fragment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import eldara.business.bookshelf.presentation.view.weight.WelcomeViewPager;

public class BookShelfContainer extends LinearLayout{

    private WelcomeViewPager viewPager;
    /**
     * Set only when the down lands outside the vertical band; it is read at ACTION_UP for the
     * travel check.
     */
    float downX;
    private float top;
    private float bottom;
    private float left;
    private float right;
    private boolean outsideVertical;
    private boolean insideHorizontal;

    public BookShelfContainer(Context context) {
        super(context);
    }

    public BookShelfContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View childAt = getChildAt(0);
        if (childAt instanceof WelcomeViewPager){
            viewPager = (WelcomeViewPager) childAt;
            top = childAt.getTop();
            bottom = childAt.getBottom();
            left = childAt.getLeft();
            right = childAt.getRight();

        }else {
            top = 0;
            bottom = getHeight();
            left = 0;
            right = getWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            outsideVertical = false;
            insideHorizontal = false;
            // The comparisons are strict, so a y exactly on top or bottom counts as inside the
            // band.
            if (ev.getY() > bottom || ev.getY() < top){
                outsideVertical = true;
                downX = ev.getX();
            }
            if (ev.getX() > left && ev.getX() < right){
                insideHorizontal = true;
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP){
            // A gesture that started horizontally inside but vertically outside the band is
            // cancelled on release, unless the pager reports isTouched.
            if (outsideVertical && insideHorizontal && (viewPager == null || !viewPager.isTouched())){
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }else if (outsideVertical && !insideHorizontal && (Math.abs(downX-ev.getX()) < 50 )){
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        // 在分页区域上下方按下时，把事件纵坐标移到容器中间
        if (outsideVertical){
            // The division is integer division, so a height of 1001 gives y=500. Only y is
            // replaced, which keeps x intact for the downX comparison.
            ev.setLocation(ev.getX(),getHeight() / 2);
        }
        return super.dispatchTouchEvent(ev);
    }
}

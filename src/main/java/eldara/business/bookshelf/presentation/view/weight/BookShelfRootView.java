/*
 * Opens the "/desk/page" route through ARouter when the user swipes up from a band along the
 * bottom of this layout, and otherwise passes touches on to its children. onMeasure sets the
 * band's top edge, and dispatchTouchEvent starts tracking on a down inside the band and feeds
 * moves to a VelocityTracker. On the up it decides by distance first and then by speed. Tracking
 * and the tracker are cleared when a tracked gesture ends or is cancelled.
 */
package eldara.business.bookshelf.presentation.view.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import uniform.custom.utils.WidgetsUtil;

import eldara.business.bookshelf.R;

/**
 * bookShell布局根节点
 */

public class BookShelfRootView extends RelativeLayout {

    private static final String TAG = BookShelfRootView.class.getSimpleName();

    /**
     * Found by id after inflation and null if the layout has no such id; its measured height sets
     * the band height.
     */
    private TextView launcherTextView;
    /**
     * Set on a down inside the band, together with obtaining velocityTracker, and cleared when
     * that gesture ends or is cancelled.
     */
    private boolean tracking = false;

    private float density;

    private float downY;
    private float upY;
    /**
     * Y in view pixels below which a down counts as inside the bottom band; e.g. height 1920 and a
     * 150px launcher text give 1770.
     */
    private float touchZoneTop;

    private VelocityTracker velocityTracker;

    public BookShelfRootView(Context context) {
        this(context, null);
    }

    public BookShelfRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShelfRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        launcherTextView = (TextView) findViewById(R.id.tv_book_desk_launcher);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (launcherTextView != null) {
            touchZoneTop = getMeasuredHeight() - launcherTextView.getMeasuredHeight();
        } else {
            // Without the launcher text the band is 80dp high, e.g. 240px at density 3.
            touchZoneTop = getMeasuredHeight() - 80 * density;
        }
    }

    /**
     * 在底部区域向上滑动(距离或速度足够)时进入桌面
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handle = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //防止快速连续触摸
            if (WidgetsUtil.isFastClickKey(500, TAG)) {
                // Returning false for the down drops it, and by the usual dispatch rules the rest
                // of that gesture is then not delivered here or to the children.
                return false;
            }
            downY = event.getY();
            // The upper bound keeps downs at or past the bottom edge out of the band.
            if (downY > touchZoneTop && downY < getHeight()) {
                tracking = true;
                // A tracker left over from an earlier gesture is recycled before a new one is
                // obtained.
                if (velocityTracker != null) {
                    resetVelocityTracker();
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (tracking) {
                velocityTracker.addMovement(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upY = event.getY();
            if (tracking) {
                // Distance wins first: an upward move of more than 40dp navigates at once, e.g. at
                // density 3 a down at 1800 and an up at 1650 give -150, which is below -120.
                if (upY - downY < -40 * density) {
                    ARouter.getInstance().build("/desk/page").withTransition(R.anim.anim_activity_in_bottom, 0).navigation(getContext());
                    tracking = false;
                    resetVelocityTracker();
                    // Returning true keeps the up from the children, so a child press that started
                    // in the band does not become a click.
                    return true;
                }
                // Units of 500 give pixels per half second, so the next test needs an upward speed
                // above 20px per 500ms, that is 40px per second.
                velocityTracker.computeCurrentVelocity(500);
                if (velocityTracker.getYVelocity() < -20) {
                    ARouter.getInstance().build("/desk/page").withTransition(R.anim.anim_activity_in_bottom, 0).navigation(getContext());
                    tracking = false;
                    resetVelocityTracker();
                    return true;
                }
                tracking = false;
                resetVelocityTracker();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            resetVelocityTracker();
        }
        // Other events, and ups that don't navigate, reach the children unchanged.
        handle = super.dispatchTouchEvent(event);
        return handle;
    }

    /**
     * 回收VelocityTracker
     */
    private void resetVelocityTracker() {
        // The tracker is cleared and then recycled, and finally the field is nulled even if either
        // call throws, so the next down in the band obtains a fresh tracker.
        try {
            if (velocityTracker != null) {
                velocityTracker.clear();
                velocityTracker.recycle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            velocityTracker = null;
        }
    }
}

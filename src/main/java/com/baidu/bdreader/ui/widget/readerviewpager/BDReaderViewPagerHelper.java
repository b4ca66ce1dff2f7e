/*
 * Connects a SlideFlipViewPager to the reading activity, registering itself in the constructor as
 * both the pager's gesture listener and its page-state listener. A single tap is first offered to
 * the current page's tap listeners, then mapped by horizontal zone to previous page, next page or
 * the menu. When a flip completes, layout and page changes go to the IReaderEventListener, with
 * positions expressed relative to BDReaderActivity.readyStartIndex and readyEndIndex. Page
 * switches update reading progress on the activity, and a state reset tells it to finish the page
 * change.
 */
package com.baidu.bdreader.ui.widget.readerviewpager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.BDReaderRootView;
import com.baidu.bdreader.ui.BDReaderState;
import com.baidu.bdreader.ui.listener.IReaderEventListener;
import com.baidu.bdreader.utils.DeviceUtils;

import component.toolkit.utils.LogUtils;

import java.util.List;

public class BDReaderViewPagerHelper implements SlideFlipViewPager.OnReaderGestureListener,
        ViewPagerBase.PageStateChangedListener {

    private SlideFlipViewPager viewPager;
    private BDReaderActivity activity;
    private IReaderEventListener readerListener;
    private BDReaderPagerAdapter adapter;
    private Context context;
    private IViewPagerListener pageListener;
    private int screenWidth;

    public BDReaderViewPagerHelper(BDReaderActivity activity,
                                   SlideFlipViewPager viewPager,
                                   BDReaderPagerAdapter pagerAdapter,
                                   IViewPagerListener pageListener,
                                   IReaderEventListener readerListener) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.pageListener = pageListener;
        this.readerListener = readerListener;
        this.adapter = pagerAdapter;
        this.context = activity;
        // Read once here; every tap zone below uses this stored width.
        this.screenWidth = DeviceUtils.getScreenWidth(activity.getApplicationContext());

        // From here on the pager calls back into this helper for both touches and page state.
        this.viewPager.setPagerStatusListener(this);
        this.viewPager.setListener(this);
    }

    @Override
    public void onDown(MotionEvent event) {
        // Each new touch starts with cleared tracking and offset, and records where it went down.
        mTracking = false;
        mScrollOffset = 0;
        mDownX = event.getX();
        mDownY = event.getY();
    }

    @Override
    public void onMove(MotionEvent event) {

    }

    @Override
    public void onUp(MotionEvent event) {
        mFlipping = false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (isInAdMode()) {
            // Ad mode uses narrower edge zones: with a width of 1080, next needs x > 864 and
            // previous needs x < 216; taps in between do nothing.
            if (event.getX() > (screenWidth * 4 / 5)) {
                viewPager.gotoNextPage();
            } else if (event.getX() < (screenWidth / 5)) {
                viewPager.gotoPrePage();
            }
        } else {
            // While the progress bar is showing, the tap is consumed and nothing else happens.
            if (activity != null && activity.isProgressBarShowing()) {
                LogUtils.e("readerdev", "readerdev onSingleTapUp progressbar is show");
                return true;
            }
            BDReaderRootView page = (BDReaderRootView) viewPager.getCurrentPage();
            // Listeners are asked in list order, and the first one returning true consumes the
            // tap.
            List<OnReaderTapListener> listeners = page.getEventList();
            for (OnReaderTapListener l : listeners) {
                if (l.handleTap(event)) {
                    return true;
                }
            }

            // The zone edges use integer division: a width of 1000 gives next for x > 666 and
            // previous for x < 333, so x exactly at 666 or 333 opens the menu.
            if (event.getX() > (screenWidth * 2 / 3)) {
                viewPager.gotoNextPage();
            } else if (event.getX() < (screenWidth * 1 / 3)) {
                viewPager.gotoPrePage();
            } else {
                activity.toggleMenu();
            }
        }
        // Every path reports the tap as handled.
        return true;
    }

    private boolean isInAdMode() {
        return false;
    }

    private boolean mFlipping;                 // 是否划动中?
    private boolean mTracking;
    private float mDownX;
    private float mDownY;
    private float mScrollOffset;

    /**
     * 某个点是否在view这个范围内
     *
     * @param x
     * @param y
     * @param view 需要判断的view
     * @return true 在范围内，false 不在范围内
     */
    public static boolean isInsideView(float x, float y, View view) {
        // getLocationOnScreen returns the view's top-left corner in screen coordinates, so x and y
        // must be screen coordinates too. The strict comparisons count points on the edges as
        // outside.
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewx = location[0];
        int viewy = location[1];
        return (x > viewx && x < (viewx + view.getWidth())) &&
                (y > viewy && y < (viewy + view.getHeight()));
    }

    /**
     * 设置给调用者一个反馈
     *
     * @param position
     */
    private void notifyPageChanged(int position) {
        // Nothing is reported without an adapter; the page count bounds the checks below.
        if (adapter != null) {
            int pageCount = adapter.getPageCount();
            if (context == null || !(context instanceof BDReaderActivity)) {
                return;
            }
            BDReaderActivity act = (BDReaderActivity) context;
            // A negative position is before the first page and offers the menu. A position at or
            // past pageCount calls onLastPage and offers back handling, and both offers are
            // skipped while BDReaderState.isBusy.
            if (position < 0) {
                if (readerListener != null && !BDReaderState.isBusy) {
                    readerListener.canShowMenu(act);
                }
            } else if (position >= pageCount) { // 到底部了
                if (pageListener != null) {
                    pageListener.onLastPage();
                }
                if (readerListener != null && !BDReaderState.isBusy) {
                    readerListener.canHandleBack(act);
                }
            }
            // This is still called for out-of-range positions. With position 12, readyStartIndex
            // 10 and readyEndIndex 30, it reports page 2 of a span of 20.
            if (readerListener != null) {
                readerListener.onPageChanged((BDReaderActivity) context,
                        position - BDReaderActivity.readyStartIndex,
                        BDReaderActivity.readyEndIndex - BDReaderActivity.readyStartIndex,
                        true, 2);
            }
        }
    }

    @Override
    public void onFlipRightDone() {
        int position = viewPager.getCurrentItem();
        if (readerListener != null && context != null && context instanceof BDReaderActivity) {
            // With position 25 and readyEndIndex 30, the offset passed is 25 - 30 - 1 = -6.
            readerListener.onLayoutChanged((BDReaderActivity) context, true,
                    position - BDReaderActivity.readyEndIndex - 1,
                    BDReaderActivity.readyEndIndex - BDReaderActivity.readyStartIndex);
        }
        notifyPageChanged(position);
    }

    @Override
    public void onFlipLeftDone() {
        int position = viewPager.getCurrentItem();
        if (readerListener != null && context != null && context instanceof BDReaderActivity) {
            // Unlike the right flip, this adds one: position 25 with readyEndIndex 30 gives -4.
            readerListener.onLayoutRefreshed((BDReaderActivity) context, true,
                    position - BDReaderActivity.readyEndIndex + 1,
                    BDReaderActivity.readyEndIndex - BDReaderActivity.readyStartIndex);
        }
        notifyPageChanged(position);
    }

    @Override
    public void onPageSwitched() {
        // Both the activity and the pager are needed to read the new position and page.
        if (activity == null || viewPager == null) {
            return;
        }
        int position = viewPager.getCurrentItem();
        activity.setReadingProgress(position, true);
        activity.setCurrentPageListener(position, viewPager.getCurrentPage());
    }

    @Override
    public void onStateReset() {
        if (activity != null) {
            // Lets the activity close out its page-change handling once the pager's state is
            // reset.
            activity.finishPageChange();
        }
    }

    /**
     * Returning true from handleTap consumes the tap and skips the zone-based flip and menu
     * handling.
     */
    public interface OnReaderTapListener {
        public boolean handleTap(MotionEvent event);
    }

    /**
     * 定义一个ViewPager的回调接口
     */
    public interface IViewPagerListener {
        /**
         * 翻到了最后一页，请为我做点什么吧！
         */
        public void onLastPage();
    }
}

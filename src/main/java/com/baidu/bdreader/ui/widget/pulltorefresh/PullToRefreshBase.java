package com.baidu.bdreader.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.bdreader.ui.widget.pulltorefresh.internal.LoadingLayout;

/**
 * Wraps a view so that pulling past its start or end reveals a strip and, when released far
 * enough, tells the listener. Pulling past the end works only after setNeedEndPull(true).
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** Direction of the pull. */
    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /** Told when a pull from the start ("down") or from the end ("up") is released far enough. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The content moves by the finger's distance divided by this. */
    private static final float FRICTION = 2.0f;
    private static final int STRIP_SIZE_DP = 60;

    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private OnRefreshListener2<T> onRefreshListener;
    private final boolean horizontal;
    private final int stripSize;
    private final int touchSlop;
    private boolean needEndPull;
    private boolean refreshing;
    private boolean beingDragged;
    private boolean pullingStart;
    private float initialMain;
    private float initialCross;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontal = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL;
        stripSize = (int) (STRIP_SIZE_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The strips lie just outside the visible area and come into view as the content scrolls.
        headerLayout = new LoadingLayout(context, horizontal);
        footerLayout = new LoadingLayout(context, horizontal);
        LayoutParams headerParams;
        LayoutParams footerParams;
        if (horizontal) {
            headerParams = new LayoutParams(stripSize, LayoutParams.MATCH_PARENT, Gravity.LEFT);
            headerParams.leftMargin = -stripSize;
            footerParams = new LayoutParams(stripSize, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
            footerParams.rightMargin = -stripSize;
        } else {
            headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, stripSize, Gravity.TOP);
            headerParams.topMargin = -stripSize;
            footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, stripSize, Gravity.BOTTOM);
            footerParams.bottomMargin = -stripSize;
        }
        addView(headerLayout, headerParams);
        addView(footerLayout, footerParams);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    /** @return whether the wrapped view is at its start, so a pull from the start may begin */
    protected abstract boolean isReadyForPullStart();

    /** @return whether the wrapped view is at its end, so a pull from the end may begin */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    public LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    /** Allows pulling past the end. */
    public void setNeedEndPull(boolean needEndPull) {
        this.needEndPull = needEndPull;
    }

    /** Ends a refresh: the strip slides out of view again. */
    public void onRefreshComplete() {
        refreshing = false;
        setOffset(0);
        headerLayout.pullToRefresh();
        footerLayout.pullToRefresh();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                initialMain = main(event);
                initialCross = cross(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = main(event) - initialMain;
                if (!beingDragged && Math.abs(diff) > touchSlop
                        && Math.abs(diff) > Math.abs(cross(event) - initialCross)) {
                    if (diff > 0 && isReadyForPullStart()) {
                        beingDragged = true;
                        pullingStart = true;
                    } else if (diff < 0 && needEndPull && isReadyForPullEnd()) {
                        beingDragged = true;
                        pullingStart = false;
                    }
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return true;
        }
        if (!beingDragged) {
            return false;
        }
        int offset = pullOffset(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(offset);
                LoadingLayout strip = pullingStart ? headerLayout : footerLayout;
                if (Math.abs(offset) >= stripSize) {
                    strip.releaseToRefresh();
                } else {
                    strip.pullToRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= stripSize
                        && onRefreshListener != null) {
                    refreshing = true;
                    setOffset(pullingStart ? stripSize : -stripSize);
                    if (pullingStart) {
                        headerLayout.refreshing();
                        onRefreshListener.onPullDownToRefresh(this);
                    } else {
                        footerLayout.refreshing();
                        onRefreshListener.onPullUpToRefresh(this);
                    }
                } else {
                    setOffset(0);
                }
                return true;
            default:
                return true;
        }
    }

    /** Pull distance in pixels: positive from the start, negative from the end, at most twice the strip. */
    private int pullOffset(MotionEvent event) {
        float offset = (main(event) - initialMain) / FRICTION;
        offset = pullingStart ? Math.max(0, offset) : Math.min(0, offset);
        return (int) Math.max(-2 * stripSize, Math.min(2 * stripSize, offset));
    }

    private void setOffset(int offset) {
        if (horizontal) {
            scrollTo(-offset, 0);
        } else {
            scrollTo(0, -offset);
        }
    }

    private float main(MotionEvent event) {
        return horizontal ? event.getX() : event.getY();
    }

    private float cross(MotionEvent event) {
        return horizontal ? event.getY() : event.getX();
    }
}

package uniform.custom.widget.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import component.toolkit.utils.NetworkUtils;

/**
 * Pull-to-refresh and load-more container around one scrolling child (a RecyclerView in the
 * layouts). Pulling down at the top refreshes, through the support SwipeRefreshLayout; the refresh
 * listener is told as soon as the released pull starts a refresh. Dragging the
 * child on past its end, which a nested-scrolling child reports as unconsumed scroll, starts a
 * load-more; it lasts until {@link #setLoadingMore(boolean)} is called with false.
 */
public class SwipeToLoadLayout extends SwipeRefreshLayout {

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private OnLoadMoreListener loadMoreListener;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    public SwipeToLoadLayout(Context context) {
        super(context);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns pull-to-refresh on or off; load-more keeps working either way.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Sets the load-more state; false ends a load-more so the next one can start.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * @return whether a failed load is down to the network: there is no connection now
     */
    public boolean isNetworkError() {
        return !NetworkUtils.isNetworkAvailable();
    }

    /**
     * With refresh turned off the child counts as scrollable upward, so a pull never starts.
     */
    @Override
    public boolean canChildScrollUp() {
        return !refreshEnabled || super.canChildScrollUp();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        notifyIfRefreshStarted(wasRefreshing);
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        notifyIfRefreshStarted(wasRefreshing);
    }

    /**
     * A pull released far enough turns refreshing on; setRefreshing(true) from code tells no one.
     */
    private void notifyIfRefreshStarted(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing() && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyUnconsumed > 0 && loadMoreEnabled && !loadingMore && !isRefreshing() && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }
}

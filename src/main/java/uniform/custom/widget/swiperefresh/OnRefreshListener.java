package uniform.custom.widget.swiperefresh;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Told when the user pulls a SwipeToLoadLayout down far enough to refresh ({@code onRefresh()}).
 */
public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
}

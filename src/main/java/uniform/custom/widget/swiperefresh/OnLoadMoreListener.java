package uniform.custom.widget.swiperefresh;

/**
 * Told when the user drags a SwipeToLoadLayout's content past its end.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}

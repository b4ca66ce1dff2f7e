package uniform.custom.widget.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter for lists whose rows are {@link TouchView}s. It keeps at most one row menu open: opening
 * a menu closes the one open before, and scrolling the list closes it.
 */
public abstract class TouchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TouchView openView;

    public TouchAdapter(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    closeOpenMenu();
                }
            }
        });
    }

    /**
     * Called by a row when its menu opens.
     */
    void onMenuOpened(TouchView view) {
        if (openView != null && openView != view) {
            openView.closeMenu();
        }
        openView = view;
    }

    /**
     * Called by a row when its menu closes.
     */
    void onMenuClosed(TouchView view) {
        if (openView == view) {
            openView = null;
        }
    }

    /**
     * Closes whichever row menu is open.
     */
    public void closeOpenMenu() {
        if (openView != null) {
            openView.closeMenu();
        }
    }
}

package uniform.custom.widget.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeToLoadLayout whose scrolling child (a WebView) is created in code and handed over with
 * {@link #setTargetView(View)}.
 */
public class SwipeRefreshContainer extends SwipeToLoadLayout {

    public SwipeRefreshContainer(Context context) {
        super(context);
    }

    public SwipeRefreshContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the view as the child that is pulled to refresh. The view keeps its layout params.
     */
    public void setTargetView(View target) {
        if (target != null && target.getParent() == null) {
            addView(target);
        }
    }
}

package com.baidu.bdreader.ui.widget.pulltorefresh.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The strip revealed while pulling: shows the pull, release or refreshing label.
 */
public class LoadingLayout extends FrameLayout {

    private final TextView labelView;
    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;

    /**
     * @param vertical whether the strip stands beside a horizontal pull, so the label runs top to bottom
     */
    public LoadingLayout(Context context, boolean vertical) {
        super(context);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        if (vertical) {
            labelView.setEms(1);
        }
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setPullLabel(CharSequence label) {
        pullLabel = label;
        labelView.setText(label);
    }

    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    public void setCustormBackground(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    /** Pulled less than the strip: releasing now does nothing. */
    public void pullToRefresh() {
        labelView.setText(pullLabel);
    }

    /** Pulled past the strip: releasing now refreshes. */
    public void releaseToRefresh() {
        labelView.setText(releaseLabel);
    }

    public void refreshing() {
        labelView.setText(refreshingLabel);
    }
}

/*
 * Forwards each global layout pass to its ChangeListener as onLayoutChanged, and does nothing
 * while none is held.
 */
package com.baidu.activityutil.listener;

import android.view.ViewTreeObserver;

public class LocalOnGrobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private ChangeListener changeListener;

    @Override
    public void onGlobalLayout() {
        if (changeListener != null) {
            changeListener.onLayoutChanged();
        }
    }
}

/*
 * Container that intercepts every touch while its screen index differs from
 * BDReaderActivity.currentScreenIndex, and lets touches reach its children only while its screen
 * is the current one.
 */
package com.baidu.bdreader.ui.base.widget;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.bdreader.ui.BDReaderActivity;

public class BDReaderADView extends RelativeLayout{
    private int screenIndex = 0;
    protected BDReaderADView() {
        super(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean viewPagerIntercept = (BDReaderActivity.currentScreenIndex == screenIndex);
        return !viewPagerIntercept;
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }
}

/*
 * Stands in for a ViewPager's page-change listener: each selection of a different page first has
 * PageChangeUtil recompute the current page for this pager's tag, and every callback is then
 * passed to the wrapped listener when there is one.
 */
package com.baidu.activityutil.listener;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.baidu.activityutil.util.PageChangeUtil;

/**
 * ViewPager OnPageChangeListener 监听代理。
 */
public class LocalOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private String pageTag;
    private FragmentManager fragmentManager;
    /**
     * Starts at -1, which no page position equals, so the first selection always triggers an
     * update.
     */
    int lastSelectedPage = -1;
    int scrollState = 0;
    private boolean tracking = true;
    ViewPager.OnPageChangeListener delegate;

    public LocalOnPageChangeListener(ViewPager.OnPageChangeListener delegate, String tag, FragmentManager manager) {
        this.delegate = delegate;
        this.pageTag = tag;
        this.fragmentManager = manager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (delegate != null) {
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (lastSelectedPage != position && tracking) {
            PageChangeUtil.getInstance().updatePageState(false, pageTag, false, fragmentManager);
        }
        // Set even on repeats, so selecting page 2 twice in a row triggers only one update.
        lastSelectedPage = position;
        if (delegate != null) {
            delegate.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }
}

/*
 * Forwards fragment attach and detach to MtjStatistics as the start and end of the page named
 * pageName, so each fragment's page is timed from attach until detach.
 */
package com.baidu.yuedupro.base.componentimpl;

import android.content.Context;

import component.mtj.MtjStatistics;

import uniform.interfaces.IFragmentLifeCycle;

public class FragmentLifeCycleImpl implements IFragmentLifeCycle {
    @Override
    public void onAttach(Context context,String pageName) {
        MtjStatistics.onPageStart(context, pageName);
    }

    @Override
    public void onDetach(Context context,String pageName) {
        MtjStatistics.onPageEnd(context, pageName);
    }
}

/*
 * Wraps an existing DrawerLayout.DrawerListener so that opening or closing a drawer is reported to
 * PageChangeUtil as a page-state update for the given page name and fragment manager before the
 * wrapped listener hears of it. Slide and state changes are only forwarded, and a null wrapped
 * listener is allowed.
 */
package com.baidu.activityutil.listener;

import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.baidu.activityutil.util.PageChangeUtil;

public class LocalDrawerListener implements DrawerLayout.DrawerListener{
    DrawerLayout.DrawerListener wrappedListener;
    private String pageName;
    private FragmentManager fragmentManager;

    public LocalDrawerListener(DrawerLayout.DrawerListener listener, String pageName, FragmentManager fragmentManager) {
        this.wrappedListener = listener;
        this.pageName = pageName;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if(wrappedListener != null) {
            wrappedListener.onDrawerSlide(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Opened and closed send identical updates, so PageChangeUtil learns only that the drawer
        // moved, not in which direction.
        PageChangeUtil.getInstance().updatePageState(false,pageName,true,fragmentManager);
        if(wrappedListener != null) {
            wrappedListener.onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        PageChangeUtil.getInstance().updatePageState(false,pageName,true,fragmentManager);
        if(wrappedListener != null) {
            wrappedListener.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if(wrappedListener != null) {
            wrappedListener.onDrawerStateChanged(newState);
        }
    }
}

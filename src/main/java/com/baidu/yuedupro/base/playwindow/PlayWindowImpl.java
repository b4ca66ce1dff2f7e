/*
 * The windows map ties each activity to its single view. hidePlayWindow keeps the entry, so a
 * later show reuses the view with the new config. removePlayWindow drops the entry, releases the
 * view and detaches it.
 */
package com.baidu.yuedupro.base.playwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import business.interfaces.IPlayWindow;

import java.util.HashMap;
import java.util.Map;

import uniform.custom.PlayWindowConfig;

/**
 * One PlayWindowView per activity, laid at the bottom of its content view on the first show and
 * taken away again on remove. Only a shown window listens for the player's adverts.
 */
public class PlayWindowImpl implements IPlayWindow {

    /**
     * The map holds each activity strongly until removePlayWindow is called for it.
     */
    private transient Map<Activity, PlayWindowView> windows = new HashMap<>();

    @Override
    public void showPlayWindow(Activity activity, PlayWindowConfig config) {
        if (activity == null) {
            return;
        }
        PlayWindowView window = windows.get(activity);
        if (window == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            window = new PlayWindowView(activity, config);
            // A new view is added as GONE and is left to showWindow below.
            window.setVisibility(PlayWindowView.GONE);
            content.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            windows.put(activity, window);
        } else {
            // A reused view takes the new config here, while a new one received it in its
            // constructor.
            window.loadData(config);
            // This puts the view above any views added to the content since it was first shown.
            window.bringToFront();
        }
        // Registration repeats on every show because hidePlayWindow unregisters the listener.
        window.registerAdvListener();
        window.showWindow();
    }

    @Override
    public void removePlayWindow(Activity activity) {
        PlayWindowView window = windows.remove(activity);
        if (window != null) {
            window.unRegisterAdvListener();
            window.release();
            // The parent check skips a view that is already detached.
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
        }
    }

    @Override
    public void hidePlayWindow(Activity activity) {
        PlayWindowView window = windows.get(activity);
        if (window != null) {
            window.unRegisterAdvListener();
            window.hideWindow(true);
        }
    }
}

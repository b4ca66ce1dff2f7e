/*
 * Manages one shared, full-size, translucent dark View that covers a bottom ad container. Callers
 * toggle it with setShadowVisible, which adds the view on top only when the reader state says a
 * bottom ad exists and removes it otherwise. release drops both the view and the singleton, so the
 * next getInstance builds new ones.
 */
package com.baidu.bdreader.bottomad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.bdreader.BDReaderApplication;
import com.baidu.bdreader.ui.BDReaderState;

import eldara.business.reader.R;

/**
 * 底部广告遮罩view 管理类
 * 功能：
 * 添加黑色半透明view
 */
public class BottomAdShadowManager {
    private static BottomAdShadowManager instance = null;
    private View shadowView;

    public BottomAdShadowManager() {
        // Uses the application context and MATCH_PARENT params, so the view covers the whole
        // RelativeLayout it is added to.
        shadowView = new View(BDReaderApplication.getApplication().getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shadowView.setLayoutParams(lp);
        shadowView.setBackgroundColor(BDReaderApplication.getApplication().getApplicationContext().getResources().getColor(R.color.color_aa000000));
    }

    public static BottomAdShadowManager getInstance() {
        if (instance == null) {
            synchronized (BottomAdShadowManager.class) {
                if (instance == null) {
                    instance = new BottomAdShadowManager();
                }
            }
        }
        return instance;
    }

    /**
     * 移除遮罩view
     */
    public void removeShadow(RelativeLayout bottomAdLayout) {
        int index = bottomAdLayout.indexOfChild(shadowView);
        if (index >= 0) {
            bottomAdLayout.removeView(shadowView);
        }
    }

    /**
     * 添加遮罩view
     */
    public void addShadow(RelativeLayout bottomAdLayout) {
        // When there is no bottom ad the layout is left as it is, even if a shadow was added
        // earlier.
        if (!BDReaderState.hasBottomAd) {// 没有底部广告条不处理
            return;
        }
        int index = bottomAdLayout.indexOfChild(shadowView);
        if (index < 0) {
            // A View can have only one parent, so it is detached from any earlier container first;
            // otherwise addView would throw IllegalStateException.
            ViewGroup vg = (ViewGroup) shadowView.getParent();
            try {
                if (vg != null) {
                    vg.removeView(shadowView);
                }
                bottomAdLayout.addView(shadowView);
                // Moves the view to the end of the child order, so it draws over the ad views
                // already in the layout.
                shadowView.bringToFront();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置遮罩view是否可见
     */
    public void setShadowVisible(boolean isShow, RelativeLayout bottomAdLayout) {
        if (isShow) {
            addShadow(bottomAdLayout);
        } else {
            removeShadow(bottomAdLayout);
        }
    }

    public void release() {
        // After this, getInstance creates a new manager with a new view.
        shadowView = null;
        instance = null;
    }
}

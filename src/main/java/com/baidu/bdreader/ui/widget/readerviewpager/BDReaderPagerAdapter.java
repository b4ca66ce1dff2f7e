/*
 * Supplies reader pages to a SlideFlipViewPager and keeps the host activity's bottom ad banner in
 * step with the position being shown. obtainPage first runs prepareAdPage, which only updates ad
 * state and returns null, so every page comes from createRootView, stamped with the stored start
 * time and battery level. bindPage also hides the banner on reused pages at positions without an
 * ad. The context must be a BDReaderActivity, since it is cast to one for any position above zero.
 * needsRefresh carries state between calls, and the constructor and any page move the ad manager
 * flags start an asynchronous ad reload.
 */
package com.baidu.bdreader.ui.widget.readerviewpager;

import android.content.Context;
import android.os.Handler;

import com.baidu.bdreader.manager.BDReaderADManager;
import com.baidu.bdreader.manager.LayoutManager;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.BDReaderRootView;
import com.baidu.bdreader.ui.BDReaderRootViewBase;
import com.baidu.bdreader.ui.base.widget.AnnotationCardView;

import reader.bdjson.manager.ReadAdController;

public class BDReaderPagerAdapter extends PageAdapterBase {
    public boolean needsRefresh = false;
    private Context context;
    public LayoutManager layoutManager;
    public SlideFlipViewPager viewPager;
    private AnnotationCardView annotationCard;
    private int preloadCount;
    /**
     * Stays 100 until setPageCount is called with a positive value.
     */
    private int pageCount = 100;
    private long startTime;
    private float batteryLevel;
    private boolean pendingAd = false;
    private boolean adPaused = false; // 广告是否暂停
    private boolean ready = false;

    public BDReaderPagerAdapter(Context context, LayoutManager layoutManager, SlideFlipViewPager viewPager,
                                AnnotationCardView card) {
        this.context = context;
        this.annotationCard = card;
        this.layoutManager = layoutManager;
        this.viewPager = viewPager;
        refreshAds();
    }

    public boolean getPendingAd() {
        return pendingAd;
    }

    public void setPendingAd(boolean pendingAd) {
        this.pendingAd = pendingAd;
    }

    public void setAdPaused(boolean adPaused) {
        this.adPaused = adPaused;
    }

    public void setPageCount(int pageCount) {
        // Zero or negative counts are ignored, so setPageCount(0) leaves the previous value, e.g.
        // 100.
        if (pageCount > 0) {
            this.pageCount = pageCount;
        }
    }

    public void setPreloadCount(int count) {
        // Only positive counts are stored; before that the count stays at 0.
        if (count > 0) {
            this.preloadCount = count;
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public int getPreloadCount() {
        return preloadCount;
    }

    @Override
    public BDReaderRootViewBase obtainPage(int position, MoveDirection direction) {
        BDReaderRootViewBase rootViewBase = prepareAdPage(position, direction);
        // With prepareAdPage returning null, this always falls through to createPage.
        return rootViewBase != null ? rootViewBase : createPage(position);
    }

    @Override
    public BDReaderRootViewBase prepareAdPage(int position, MoveDirection direction) {
        // Position 0 never touches the banner, and the cast throws ClassCastException if the
        // context is not a BDReaderActivity.
        if (position > 0 && context != null) {
            BDReaderActivity act = (BDReaderActivity) context;
            if (!(ReadAdController.getInstance().isAdShownAt(position, act.hasAdditionJson()))) {
                if (act != null) {
                    act.hideBottomAd();
                }
                if (act != null) {
                    needsRefresh = act.isCopyrightPage() || act.isCoverPage();
                }
            } else if (ReadAdController.getInstance().getReadAdType() == 2) {
                if (act != null) {
                    // A true result from onPageMove reloads the ad before deciding whether to show
                    // it.
                    if (BDReaderADManager.getInstance().onPageMove(direction)) {
                        refreshAds();
                    }
                    if (BDReaderADManager.getInstance().shouldShowAd(direction)
                            || act.bottomAdEnabled || needsRefresh) {
                        // On success both refresh flags are cleared and the manager is re-enabled
                        // and reset; on failure the manager is disabled.
                        if (act.showBottomAd()) {
                            needsRefresh = false;
                            if (act != null) {
                                act.bottomAdEnabled = false;
                            }
                            BDReaderADManager.getInstance().setEnabled(true);
                            BDReaderADManager.getInstance().reset();
                        } else {
                            BDReaderADManager.getInstance().setEnabled(false);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public BDReaderRootViewBase createPage(int position) {
        return createRootView(position);
    }

    public BDReaderRootView createRootView(int position) {
        BDReaderRootView rootView = new BDReaderRootView(context, layoutManager,
                this, viewPager, annotationCard, position);
        // Values are read only at creation, so the setters must run before a page is built for it
        // to carry them.
        rootView.setTime(startTime);
        rootView.setBattery(batteryLevel);
        return rootView;
    }

    @Override
    public void bindPage(BDReaderRootViewBase rootViewBase, int position) {
        // Reused pages get a new index; binding can hide the banner but never shows it.
        rootViewBase.setPageIndex(position);
        if (position > 0 && context != null) {
            BDReaderActivity act = (BDReaderActivity) context;
            if (!(ReadAdController.getInstance().isAdShownAt(position, act.hasAdditionJson()))) {
                if (act != null) {
                    act.hideBottomAd();
                }
            }
        }
    }

    private void refreshAds() {
        // new Handler() needs a Looper on the calling thread; loadReaderAd runs later, while
        // setEnabled(true) below takes effect at once, before the load.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    ((BDReaderActivity) context).loadReaderAd();
                }
            }
        });
        BDReaderADManager.getInstance().setEnabled(true);
    }
}

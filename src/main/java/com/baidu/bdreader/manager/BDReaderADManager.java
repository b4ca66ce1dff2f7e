/*
 * Counts page turns on one shared instance and tells the reader when an ad page is due.
 * setAdInterval or setAdIntervalWithDefault set the interval and derive a trigger page two turns
 * before it. onPageMove advances the count and reports reaching that trigger, while shouldShowAd
 * compares the count with the full interval. After setEnabled(false), onPageMove reports one more
 * turn and then calls reset.
 */
package com.baidu.bdreader.manager;

import com.baidu.bdreader.ui.widget.readerviewpager.PageAdapterBase;

public class BDReaderADManager {

    private static BDReaderADManager instance;

    private int adInterval = 10;

    private int pageCount = 0;

    private int adTriggerPage = 0;

    private boolean enabled = true;

    private int extraPageCount = 0;

    private BDReaderADManager() {
    }

    public static BDReaderADManager getInstance() {
        if (instance == null) {
            instance = new BDReaderADManager();
        }
        return instance;
    }

    public void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
        pageCount = 0;
        // Example: interval 10 gives trigger 8 and interval 3 gives 1; intervals of 2 or less give
        // 0, which the next line raises to 1.
        adTriggerPage = adInterval > 2 ? adInterval - 2 : 0;
        adTriggerPage = adTriggerPage > 1 ? adTriggerPage : 1;
    }

    public void setAdIntervalWithDefault(int interval) {
        // A zero interval falls back to 5 (trigger 3); unlike setAdInterval, the page count is
        // kept.
        adInterval = interval == 0 ? 5 : interval;
        adTriggerPage = adInterval > 2 ? adInterval - 2 : 0;
        adTriggerPage = adTriggerPage > 1 ? adTriggerPage : 1;
    }

    public boolean shouldShowAd(PageAdapterBase.MoveDirection direction) {
        // The direction is not used; only the size of the count matters.
        return Math.abs(pageCount) >= adInterval;
    }

    /**
     * Counts a page turn.
     *
     * @return true when the trigger page is reached, or for one extra turn while disabled
     */
    public boolean onPageMove(PageAdapterBase.MoveDirection direction) {
        pageCount++;
        if (Math.abs(pageCount) == adTriggerPage) {
            return true;
        }
        if (!enabled) {
            if (extraPageCount < 1) {
                extraPageCount++;
                return true;
            }
            reset();
        }
        return false;
    }

    public void reset() {
        pageCount = 0;
        enabled = true;
        extraPageCount = 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

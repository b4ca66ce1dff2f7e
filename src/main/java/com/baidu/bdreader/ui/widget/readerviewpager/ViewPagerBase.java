/*
 * Holds the previous, current and next reader pages as children and keeps them bound through the
 * adapter to currentIndex - 1, currentIndex and currentIndex + 1. Turning a page rotates the three
 * references, rebinding only the page that moves to the far side or taking a page from
 * prepareAdPage instead, then reports through the PageStateChangedListener. Subclasses adjust
 * currentIndex before calling the move methods.
 */
package com.baidu.bdreader.ui.widget.readerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.BDReaderRootViewBase;

public class ViewPagerBase extends RelativeLayout {
    /**
     * Must be set before any page move or state reset, since the notify methods call it without a
     * null check.
     */
    private PageStateChangedListener pageListener;

    public PageAdapterBase pageAdapter;
    public int currentIndex = 10000;

    public BDReaderRootViewBase prevPage = null;
    public BDReaderRootViewBase currentPage = null;
    public BDReaderRootViewBase nextPage = null;
    public BDReaderRootViewBase sparePage = null;

    public ViewPagerBase(Context context) {
        super(context);
    }

    public ViewPagerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the first adapter is taken; later calls are ignored.
     */
    public void setAdapter(PageAdapterBase adapter) {
        if (pageAdapter == null) {
            pageAdapter = adapter;
            refreshPages();
        }
    }

    public void setPagerStatusListener(PageStateChangedListener listener) {
        pageListener = listener;
    }

    /**
     * Creates the three pages on first use and rebinds them afterwards. Each is inserted at child
     * index 0, so the drawing order from bottom to top ends as next, current, prev; prev can then
     * slide over current while next lies under it.
     */
    public void refreshPages() {
        removeAllViews();
        if (prevPage == null) {
            prevPage = pageAdapter.createPage(currentIndex - 1);
        } else {
            pageAdapter.bindPage(prevPage, currentIndex - 1);
        }
        addView(prevPage, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (currentPage == null) {
            currentPage = pageAdapter.createPage(currentIndex);
        } else {
            pageAdapter.bindPage(currentPage, currentIndex);
        }
        addView(currentPage, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (nextPage == null) {
            nextPage = pageAdapter.createPage(currentIndex + 1);
        } else {
            pageAdapter.bindPage(nextPage, currentIndex + 1);
        }
        addView(nextPage, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        currentPage.setTransparentTouch(false);
        nextPage.setTransparentTouch(true);
    }

    /**
     * The old next page, the bottom child, is reused for currentIndex - 1 and appended on top as
     * the new prev. The old current drops to next and the old prev becomes current, keeping the
     * order next, current, prev.
     */
    public void moveToPrevPage() {
        BDReaderActivity.currentScreenIndex = currentIndex;
        removeView(nextPage);
        if (nextPage == null) {
            nextPage = pageAdapter.obtainPage(currentIndex - 1, PageAdapterBase.MoveDirection.FLIP_RIGHT);
        } else {
            // A non-null page from prepareAdPage is used in place of the old one, which is then
            // neither rebound nor re-added.
            sparePage = pageAdapter.prepareAdPage(currentIndex - 1, PageAdapterBase.MoveDirection.FLIP_RIGHT);
            if (sparePage != null) {
                nextPage = sparePage;
            } else {
                pageAdapter.bindPage(nextPage, currentIndex - 1);
            }
        }
        addView(nextPage, -1, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sparePage = nextPage;
        nextPage = currentPage;
        currentPage = prevPage;
        prevPage = sparePage;
        currentPage.setTransparentTouch(false);
        nextPage.setTransparentTouch(true);

        pageListener.onFlipRightDone();
        notifyPageSwitched();
    }

    /**
     * The old prev page is reused for currentIndex + 1 and inserted at the bottom as the new next.
     * The old next becomes current, and the old current, already above it, becomes prev.
     */
    public void moveToNextPage() {
        BDReaderActivity.currentScreenIndex = currentIndex;

        removeView(prevPage);
        if (prevPage == null) {
            prevPage = pageAdapter.obtainPage(currentIndex + 1, PageAdapterBase.MoveDirection.FLIP_LEFT);
        } else {
            sparePage = pageAdapter.prepareAdPage(currentIndex + 1, PageAdapterBase.MoveDirection.FLIP_LEFT);
            if (sparePage != null) {
                prevPage = sparePage;
            } else {
                pageAdapter.bindPage(prevPage, currentIndex + 1);
            }
        }
        addView(prevPage, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sparePage = currentPage;
        currentPage = nextPage;
        nextPage = prevPage;
        prevPage = sparePage;
        currentPage.setTransparentTouch(false);
        nextPage.setTransparentTouch(true);
        pageListener.onFlipLeftDone();
        notifyPageSwitched();
    }

    public void notifyStateReset() {
        pageListener.onStateReset();
    }

    /**
     * Only reports onPageSwitched; rebinding is left to refreshPages.
     */
    public void setCurrentItem() {
        notifyPageSwitched();
    }

    public void notifyPageSwitched() {
        pageListener.onPageSwitched();
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    public PageAdapterBase getAdapter() {
        return pageAdapter;
    }

    public interface PageStateChangedListener {
        void onFlipRightDone();

        void onFlipLeftDone();

        void onPageSwitched();

        void onStateReset();
    }
}

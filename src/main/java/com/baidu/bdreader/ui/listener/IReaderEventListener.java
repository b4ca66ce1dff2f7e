/*
 * Declares the callbacks a host implements to follow and steer the reader activity. It covers
 * forwarded Android activity lifecycle events, the reader's own lifecycle from ready through
 * pause, stop, destroy, close and finish, and navigation events for pages, chapters, screens,
 * layouts and titles. It also asks the implementer questions: whether it handles back, whether the
 * menu may show, which chapters to load for an id, and how to resolve a URL. It also takes dialog,
 * view and bookmark actions.
 */
package com.baidu.bdreader.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.ui.BDReaderActivity;

import java.util.ArrayList;

public interface IReaderEventListener {

    void onReaderReady();

    /**
     * Takes the same parameters as Activity.onActivityResult, so a host can pass activity results
     * straight through.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityCreated(Activity act);

    void onActivityResumed(Activity act);

    void onActivityDestroyed(Activity act);

    void onReaderResume();

    void onReaderPause();

    void onReaderStop();

    void onReaderDestroy(BDReaderActivity act);

    boolean canHandleBack(BDReaderActivity act);

    void onReaderClose();

    /**
     * The reader is releasing its resources: the reading session ends.
     */
    void onBookFinish();

    /**
     * pageIndex and pageCount are counted from the start of the ready range.
     */
    void onPageChanged(BDReaderActivity act, int pageIndex, int pageCount, boolean isAnimateFlip, int flipType);

    void onChapterChanged(BDReaderActivity act, String reason);

    /**
     * The reader jumped to another screen of the book.
     */
    void onScreenJumped(BDReaderActivity act, String uri);

    void onLayoutChanged(BDReaderActivity act, boolean isBackward, int pageIndex, int pageCount);

    void onLayoutRefreshed(BDReaderActivity act, boolean isBackward, int pageIndex, int pageCount);

    void onTitleChanged(BDReaderActivity act, String title);

    /**
     * Returns the chapters for the given chapter id as ContentChapter objects.
     */
    ArrayList<ContentChapter> loadChapters(BDReaderActivity act, String chapterId);

    void onUrlLoaded(BDReaderActivity act, String text);

    String resolveUrl(String src);

    public boolean canShowMenu(BDReaderActivity act);

    void onDialogAction(BDReaderActivity act, String tag, int which, String[] params, int event);

    void onViewAction(int viewId, View view);

    void onBookmarkSelected(BDReaderActivity act, WKBookmark bookmark);
}

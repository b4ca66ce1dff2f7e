/*
 * Keeps the reader's highlighting and paging in step with text-to-speech playback.
 * registerListener attaches readPageListener to the voice controller. Its callbacks ignore other
 * books, turn the page when the spoken position reaches the current screen's end bookmark, and
 * draw highlight ranges through the layout manager after converting the bookmarks with
 * BookEntityHelper. pendingStart and pendingHistory carry state between callbacks and
 * onActivityPause: a range caught at a page turn is parked in pendingHistory and drawn only after
 * it has been marked ready.
 */
package com.baidu.bdreader.manager;

import business.interfaces.BusinessTransfer;
import business.interfaces.IVoiceController;

import com.baidu.bdreader.charge.ChargeManeger;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.BDReaderRootView;

import reader.helper.BookEntityHelper;

/**
 * 听书管理类
 */

public class ListenBookManager {
    /**
     * Provides the book, the view pager and the layout manager used by every callback.
     */
    BDReaderActivity activity;

    public ListenBookManager(BDReaderActivity reader) {
        this.activity = reader;
    }

    /**
     * Pair this with unregisterListener, which also clears the pending state.
     */
    public void registerListener() {
        IVoiceController voiceController = BusinessTransfer.$().getVoiceController();
        voiceController.addOnReadPageListener(readPageListener);
    }

    public void unregisterListener() {
        pendingStart = false;
        pendingHistory = null;
        IVoiceController voiceController = BusinessTransfer.$().getVoiceController();
        voiceController.removeOnReadPageListener(readPageListener);
    }

    /**
     * Clears highlights on every page. Then it either marks a parked range ready, so the next word
     * callback draws it, or, if none is parked, sets pendingStart so the next word is highlighted
     * and automatic page turns are held back.
     */
    public void onActivityPause() {
        refreshReaderViews();

        if (pendingHistory != null) {
            pendingHistory.ready = true;
        } else {
            pendingStart = true;
        }
    }

    /**
     * While set, onAutoPage never turns the page, and onReadWordPosition highlights each word
     * until one falls within the current screen's bookmarks.
     */
    private boolean pendingStart = false;

    ListenHistoryEntity pendingHistory;

    /**
     * Draws the parked range when the current position matches its start (the file against its end
     * file, the paragraph and word against its start); otherwise highlights from wordIndex to
     * wordIndex plus endIndex. The parked start word is startCharIndex plus startWordIndex, so 4
     * and 11 give 15.
     */
    private void drawListenHistory(String bookId, int fileIndex, int paragraphIndex,
                                   int wordIndex, int startIndex, int endIndex) {
        if (pendingHistory != null) {
            if (fileIndex == pendingHistory.endFileIndex && paragraphIndex == pendingHistory.startParagraphIndex
                    && wordIndex == pendingHistory.startWordIndex) {
                saveListenBookmarks(pendingHistory.bookId, pendingHistory.startFileIndex, pendingHistory.startParagraphIndex,
                        pendingHistory.startCharIndex + pendingHistory.startWordIndex, pendingHistory.endFileIndex, pendingHistory.endParagraphIndex, pendingHistory.endWordIndex);
            } else {
                saveListenBookmarks(bookId, fileIndex, paragraphIndex,
                        wordIndex, fileIndex, paragraphIndex, wordIndex + endIndex);
            }
        }
    }

    /**
     * Stores nothing itself: it builds start and end bookmarks under the book URI prefix, converts
     * both with revertBookmark using canReadWhole, and passes the converted positions to
     * drawRetrieval. Without a loaded book it does nothing.
     */
    private void saveListenBookmarks(String bookId, int startFileIndex, int startParagraphIndex, int startWordIndex, int endFileIndex, int endParagraphIndex, int endWordIndex) {
        WKBookmark start = new WKBookmark(WKBook.mPreUri + bookId, startFileIndex, startParagraphIndex, startWordIndex);
        WKBookmark end = new WKBookmark(WKBook.mPreUri + bookId, endFileIndex, endParagraphIndex, endWordIndex);
        if ((activity.book != null)) {
            WKBookmark revertedStartBookmark = BookEntityHelper.revertBookmark(activity.book.canReadWhole, start, false);
            WKBookmark revertedEndBookmark = BookEntityHelper.revertBookmark(activity.book.canReadWhole, end, false);
            drawRetrieval(revertedStartBookmark.mFileIndex, revertedStartBookmark.mParagraphIndex, revertedStartBookmark.mWordIndex, revertedEndBookmark.mFileIndex, revertedEndBookmark.mParagraphIndex, revertedEndBookmark.mWordIndex);
        }
    }

    public void refreshReaderViews() {
        // Because the pager null check is in the loop condition, the method does nothing when
        // there is no pager.
        for (int i = 0; (activity.viewPager != null) && (i < activity.viewPager.getChildCount()); i++) {
            BDReaderRootView view = activity.getRootViewAt(i);
            if (view != null) {
                view.clearHighlights();
            }
        }
    }

    private IVoiceController.OnReadPageListener readPageListener = new IVoiceController.OnReadPageListener() {
        // Set when onReadWordPosition has just turned the page itself, so onAutoPage does not turn
        // it again; reset by each word callback that finds both bookmarks.
        boolean wordReadDone = false;

        @Override
        public void onAutoPage(String bookId, int fileIndex, int paragraphIndex, int wordIndex, int wordLength) {

            // Callbacks for another book are dropped; with no book loaded they go ahead.
            if (activity.book != null && !bookId.equals(activity.book.getmBookId())) {
                return;
            }
            boolean bookVisible = false;
            WKBookmark end = ChargeManeger.getInstance().getEndBookmark(BDReaderActivity.currentScreenIndex, false);
            if (end != null) {
                // The spoken word is at the end of the screen when it lies in the end bookmark's
                // file and paragraph and its end reaches the end word. With wordIndex 20, length 5
                // and end word 26, 26 >= 26 holds, so the page turns.
                bookVisible = end.mFileIndex == fileIndex && end.mParagraphIndex == paragraphIndex && (wordIndex + 1 + wordLength >= end.mWordIndex);

                if (!pendingStart) {
                    if (!wordReadDone && bookVisible && activity.viewPager != null) {
                        activity.viewPager.gotoNextPage();
                    }
                }
                // Highlights are cleared whenever an end bookmark exists, whether or not the page
                // turned.
                refreshReaderViews();
            }
        }

        @Override
        public void onLight(String bookId, int vcStartFileIndex, int vcStartParagraphIndex, int vcStartWordIndex, int vcEndFileIndex, int vcEndParagraphIndex, int vcEndWordIndex) {
            if (activity.book != null && !bookId.equals(activity.book.getmBookId())) {
                return;
            }
            // Word indexes from the voice controller are shifted by one before conversion, as the
            // other callbacks also add 1.
            WKBookmark start = new WKBookmark(WKBook.mPreUri + bookId, vcStartFileIndex, vcStartParagraphIndex, vcStartWordIndex + 1);
            WKBookmark end = new WKBookmark(WKBook.mPreUri + bookId, vcEndFileIndex, vcEndParagraphIndex, vcEndWordIndex + 1);
            if (activity.book != null) {
                WKBookmark revertedStartBookmark = BookEntityHelper.revertBookmark(activity.book.canReadWhole, start, false);
                WKBookmark revertedEndBookmark = BookEntityHelper.revertBookmark(activity.book.canReadWhole, end, false);
                drawRetrieval(revertedStartBookmark.mFileIndex, revertedStartBookmark.mParagraphIndex, revertedStartBookmark.mWordIndex, revertedEndBookmark.mFileIndex, revertedEndBookmark.mParagraphIndex, revertedEndBookmark.mWordIndex);
            }
        }

        @Override
        public void onReadWordPosition(String bookId, int wordIndex, int fileIndex, int paragraphIndex, int charIndex, String word, int vcStartIndex, int vcEndIndex) {

            if (activity.book != null && !bookId.equals(activity.book.getmBookId())) {
                return;
            }
            WKBookmark end = ChargeManeger.getInstance().getEndBookmark(BDReaderActivity.currentScreenIndex, false);
            WKBookmark start = ChargeManeger.getInstance().getStartBookmark(BDReaderActivity.currentScreenIndex, false);
            if (end != null && start != null) {
                wordReadDone = false;
                // The word counts as within the screen when its comparison with start is at most 0
                // and with end at least 0; a pending start is then consumed and the word
                // highlighted.
                int isNormalQuarry = ChargeManeger.getInstance().compareBookmark(start, fileIndex, paragraphIndex, charIndex + 1);
                int isDontBuyQuarry = ChargeManeger.getInstance().compareBookmark(end, fileIndex, paragraphIndex, charIndex + 1);
                int isBuyQuarry = ChargeManeger.getInstance().compareBookmarkWithRange(end, fileIndex, paragraphIndex, charIndex + 1, 0);
                if (isNormalQuarry <= 0 && isDontBuyQuarry >= 0) {
                    if (pendingStart) {
                        pendingStart = false;
                        saveListenBookmarks(bookId, fileIndex, paragraphIndex, wordIndex + 1, fileIndex, paragraphIndex, wordIndex + vcEndIndex);
                    }
                }

                // If pendingStart is still set, the word is highlighted anyway. Otherwise, when
                // compareBookmarkWithRange with range 0 matches the end bookmark, the range is
                // parked and the page turned; else an exact match with the end bookmark is
                // highlighted directly.
                if (pendingStart) {
                    saveListenBookmarks(bookId, fileIndex, paragraphIndex, wordIndex + 1, fileIndex, paragraphIndex, wordIndex + vcEndIndex);
                } else if (isBuyQuarry == 0 && activity.viewPager != null) {
                    // The end word is charIndex + 1 + vcEndIndex - vcStartIndex - 1, so charIndex
                    // 30, start 2 and end 6 give 34.
                    pendingHistory = new ListenHistoryEntity(bookId, fileIndex, paragraphIndex, wordIndex,
                            vcStartIndex + 1, fileIndex, paragraphIndex, charIndex + 1 + vcEndIndex - vcStartIndex - 1);
                    activity.viewPager.gotoNextPage();
                    wordReadDone = true;
                } else if (isDontBuyQuarry == 0) {
                    saveListenBookmarks(bookId, fileIndex, paragraphIndex, charIndex + 1, fileIndex, paragraphIndex, charIndex + 1 + vcEndIndex);
                }

                // A parked range is drawn on the first word callback after onActivityPause marks
                // it ready, and is then discarded.
                if (pendingHistory != null && pendingHistory.ready) {
                    // 正在等待刷新，现在刷新历史记录
                    drawListenHistory(bookId, fileIndex, paragraphIndex, wordIndex,
                            vcStartIndex, vcEndIndex);
                    pendingHistory = null;
                }
            }
        }
    };

    /**
     * Exceptions from the layout manager are printed and kept from reaching the voice controller's
     * callback.
     */
    private void drawRetrieval(int vcStartFileIndex, int vcStartParagraphIndex, int vcStartWordIndex, int vcEndFileIndex, int vcEndParagraphIndex, int vcEndWordIndex) {
        if (activity.getLayoutManager() != null)
            try {
                activity.getLayoutManager().drawOneRetrievalForListen(vcStartFileIndex, vcStartParagraphIndex, vcStartWordIndex, vcEndFileIndex, vcEndParagraphIndex, vcEndWordIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Range parked across a page turn. ready is set by onActivityPause, and startCharIndex holds
     * vcStartIndex + 1, which is added to startWordIndex when the range is drawn.
     */
    static class ListenHistoryEntity {
        boolean ready = false;
        String bookId;
        int startFileIndex;
        int startParagraphIndex;
        int startWordIndex;
        int startCharIndex;
        int endFileIndex;
        int endParagraphIndex;
        int endWordIndex;

        public ListenHistoryEntity(String bookId, int startFileIndex, int startParagraphIndex, int startWordIndex, int startCharIndex, int endFileIndex, int endParagraphIndex, int endWordIndex) {
            this.bookId = bookId;
            this.startFileIndex = startFileIndex;
            this.startParagraphIndex = startParagraphIndex;
            this.startWordIndex = startWordIndex;
            this.startCharIndex = startCharIndex;

            this.endFileIndex = endFileIndex;
            this.endParagraphIndex = endParagraphIndex;
            this.endWordIndex = endWordIndex;
        }
    }
}

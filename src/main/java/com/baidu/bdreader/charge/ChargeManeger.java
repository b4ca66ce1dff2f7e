/*
 * Singleton that answers reading-position questions by combining page bookmarks from a bound
 * LayoutManager with the chapter table of a bound ChapterHelper. The questions are: which chapter
 * a page is in, reading progress, chapter index, and content-entry lookup. bind must run first.
 * When unbound, the chapter and bookmark queries return null, 0 or -1, except
 * getChapterLevel1Flags. Page bookmarks are rewritten in place with BookEntityHelper's adjusted
 * file, paragraph and word indexes before use. Positions are ordered by file index, then paragraph
 * index, then word index.
 */
package com.baidu.bdreader.charge;

import android.text.TextUtils;

import com.baidu.bdreader.charge.model.ChapterInfoModel;
import com.baidu.bdreader.manager.LayoutManager;
import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.ui.BDReaderActivity;

import java.util.List;

import reader.helper.BookEntityHelper;

public class ChargeManeger {

    private ChapterHelper chapterHelper;
    private LayoutManager layoutManager;

    private static synchronized void createInstance() {
        // Synchronized, so concurrent first calls from getInstance build only one instance.
        if (instance == null) {
            instance = new ChargeManeger();
        }
    }

    private static ChargeManeger instance;

    private ChargeManeger() {

    }

    public static ChargeManeger getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * 绑定应用场景
     *
     * @param chapterHelper
     * @param layoutManager
     * @return
     */
    public boolean bind(ChapterHelper chapterHelper, LayoutManager layoutManager) {
        // Clears the previous binding first and returns true when the helper parsed without error.
        // A null layout manager leaves page bookmarks unavailable.
        reset();
        this.layoutManager = layoutManager;
        this.chapterHelper = chapterHelper;
        return !this.chapterHelper.hasError();
    }

    /**
     * 清空应用场景
     */
    synchronized public void reset() {
        layoutManager = null;
        chapterHelper = null;
    }



    /**
     * 当前page所属章节
     *
     * @param pageIndex
     * @return
     */
    public ChapterInfoModel getChapterOfPage(int pageIndex) {
        // Matches the page's start position against the chapter table, and the adjusted start and
        // end bookmarks must both exist.
        if (chapterHelper == null || chapterHelper.hasError()) {
            return null;
        }
        ChapterInfoModel chapterInfoModel = null;
        WKBookmark bookmarkStart = getStartBookmark(pageIndex, true);
        WKBookmark bookmarkEnd = getEndBookmark(pageIndex, true);
        if (bookmarkStart == null || bookmarkEnd == null) {
            return chapterInfoModel;
        }
        // 文件类型为2时忽略段落索引
        if (layoutManager != null && layoutManager.getFileType() == 2) {
            bookmarkStart.mParagraphIndex = 0;
            bookmarkEnd.mParagraphIndex = 0;
        }
        chapterInfoModel = chapterHelper.getChapterInPosition(bookmarkStart.getFileIndex(),
                bookmarkStart.getParagraphIndex(),
                bookmarkEnd.getFileIndex(),
                bookmarkEnd.getParagraphIndex()
        );
        return chapterInfoModel;
    }

    /**
     * 当前page所属章节
     *
     * @param startPosition
     * @param endPosition
     * @return
     */
    public ChapterInfoModel getChapterBetween(WKBookmark startPosition, WKBookmark endPosition) {
        // Same lookup for positions the caller supplies, with no page lookup, no bookmark
        // adjustment and no file-type rule.
        if (chapterHelper == null || chapterHelper.hasError() ||
                startPosition == null || endPosition == null) {
            return null;
        }
        ChapterInfoModel chapterInfoModel = chapterHelper.getChapterInPosition(startPosition.getFileIndex(),
                startPosition.getParagraphIndex(),
                endPosition.getFileIndex(),
                endPosition.getParagraphIndex()
        );
        return chapterInfoModel;
    }

    /**
     * 寻找包含当前文字起点的内容chapter/div
     *
     * @param pageIndex
     * @return
     */
    public int findContentIndex(List<ContentChapter> pseudoList, int pageIndex) {
        // Returns the index of the pseudo-list entry under which the page's text starts, or -1 if
        // none applies, the list is empty or the page bookmarks are missing. Each entry's
        // mParagraph and mOffset are parsed as integers and passed as the paragraph and word
        // arguments of compareBookmark. Non-numeric text throws NumberFormatException, which is
        // not caught here.
        if (pseudoList == null || pseudoList.isEmpty()) {
            return -1;
        }
        int contentIndex = -1;
        int pseudoListSize = pseudoList.size();
        WKBookmark bookmarkStart = getStartBookmark(pageIndex, true);
        WKBookmark bookmarkEnd = getEndBookmark(pageIndex, true);
        if (bookmarkStart == null || bookmarkEnd == null) {
            return contentIndex;
        }
        // The loop runs one step past the last index, and that final pass matches neither branch.
        // Pairs (i, i+1) are checked first, then the last entry on its own.
        for (int i = 0; i <= pseudoListSize; i++) {
            if (i < pseudoListSize - 1) {
                // Entries that are null, have a negative file index or have empty text are
                // skipped, and contentIndex keeps its value.
                if (pseudoList.get(i) == null ||
                        pseudoList.get(i + 1) == null ||
                        pseudoList.get(i).mFileIndex < 0 ||
                        pseudoList.get(i + 1).mFileIndex < 0 ||
                        TextUtils.isEmpty(pseudoList.get(i).mParagraph) ||
                        TextUtils.isEmpty(pseudoList.get(i + 1).mParagraph) ||
                        TextUtils.isEmpty(pseudoList.get(i).mOffset) ||
                        TextUtils.isEmpty(pseudoList.get(i + 1).mOffset)) {
                    continue;
                }
                int startFileIndex = pseudoList.get(i).mFileIndex;
                int endFileIndex = pseudoList.get(i + 1).mFileIndex;
                int startWordIndex = Integer.valueOf(pseudoList.get(i).mParagraph);
                int endWordIndex = Integer.valueOf(pseudoList.get(i + 1).mParagraph);
                int startParaIndex = Integer.valueOf(pseudoList.get(i).mOffset);
                int endParaIndex = Integer.valueOf(pseudoList.get(i + 1).mOffset);
                int currentEndFlag = compareBookmark(bookmarkEnd, startFileIndex, startWordIndex, startParaIndex);
                // If the page ends at or before entry i, it belongs to the entry before it; i = 0
                // gives -1.
                if (currentEndFlag <= 0) {
                    contentIndex = i - 1;
                    break;
                }
                currentEndFlag = compareBookmark(bookmarkEnd, startFileIndex, startWordIndex, startParaIndex);
                // Example: entries at (1,0,0) and (1,5,0), page from (1,1,0) to (1,3,0). The end
                // passes the first entry and comes before the second, and the start is past the
                // first, so the result is 0.
                if (currentEndFlag >= 0) {
                    currentEndFlag = compareBookmark(bookmarkEnd, endFileIndex, endWordIndex, endParaIndex);
                    if (currentEndFlag <= 0) {
                        int currentStartFlag = compareBookmark(bookmarkStart, startFileIndex, startWordIndex, startParaIndex);
                        if (currentStartFlag >= 0) {
                            contentIndex = i;
                            break;
                        } else {
                            contentIndex = i - 1;
                            break;
                        }
                    }
                }
                // Page end at or past entry i+1: start before entry i gives i-1, start
                // before i+1 gives i, start exactly on i+1 gives i+1, later starts keep scanning.
                currentEndFlag = compareBookmark(bookmarkEnd, endFileIndex, endWordIndex, endParaIndex);
                if (currentEndFlag >= 0) {
                    int currentStartFlag = compareBookmark(bookmarkStart, startFileIndex, startWordIndex, startParaIndex);
                    if (currentStartFlag < 0) {
                        contentIndex = i - 1;
                        break;
                    } else if (currentStartFlag >= 0) {
                        currentStartFlag = compareBookmark(bookmarkStart, endFileIndex, endWordIndex, endParaIndex);
                        if (currentStartFlag < 0) {
                            contentIndex = i;
                            break;
                        } else if (currentStartFlag == 0) {
                            contentIndex = i + 1;
                            break;
                        }
                    }
                }
            }
            // Positions are compared in file, paragraph, word order: end must be at or past the
            // entry, and start at or before it.
            if (i == pseudoListSize - 1) {
                if (pseudoList.get(i) == null ||
                        pseudoList.get(i).mFileIndex < 0 ||
                        TextUtils.isEmpty(pseudoList.get(i).mParagraph) ||
                        TextUtils.isEmpty(pseudoList.get(i).mOffset)) {
                    return contentIndex;
                }
                // 逐项比较文件、段落、文字索引
                if (compareBookmark(bookmarkEnd, pseudoList.get(i).mFileIndex,
                        Integer.valueOf(pseudoList.get(i).mParagraph),
                        Integer.valueOf(pseudoList.get(i).mOffset)) >= 0 &&
                        compareBookmark(bookmarkStart, pseudoList.get(i).mFileIndex,
                        Integer.valueOf(pseudoList.get(i).mParagraph),
                        Integer.valueOf(pseudoList.get(i).mOffset)) <= 0) {
                    contentIndex = i;
                }
            }
        }

        return contentIndex;
    }

    /**
     * 判断两个位置的先后关系
     * -1表示比position更早
     * 0表示position和lastPosition是相同位置
     * 1表示比比position更晚
     *
     * @param bookmark
     * @param fileIndex
     * @param paraIndex
     * @param wordIndex
     * @return
     */
    public int compareBookmark(WKBookmark bookmark, int fileIndex, int paraIndex, int wordIndex) {

        // Example: bookmark (2,3,7) against (2,3,4) gives 1, against (2,4,0) gives -1, and
        // identical positions give 0. Any earlier position falls through the empty branch and
        // keeps the default -1.
        int position = -1;
        if (bookmark.mFileIndex == fileIndex &&
                bookmark.mParagraphIndex == paraIndex &&
                bookmark.mWordIndex == wordIndex) {
            position = 0;
        } else if (bookmark.mFileIndex < fileIndex) {
            // -1
        } else if (bookmark.mFileIndex > fileIndex ||
                (bookmark.mFileIndex == fileIndex && bookmark.mParagraphIndex > paraIndex) ||
                (bookmark.mFileIndex == fileIndex && bookmark.mParagraphIndex == paraIndex && bookmark.mWordIndex >= wordIndex)) {
            position = 1;
        }
        return position;
    }

    /**
     * 判断两个位置的关系
     *
     * @return -1表示比position更早
     * 0表示position和lastPosition是相同位置
     * 1表示比比position更晚
     */
    public int compareBookmarkWithRange(WKBookmark bookmark, int paragraph, int pos, int toIndex, int range) {
        // Parameters paragraph and pos are compared with the bookmark's file and paragraph
        // indices. In the same file and paragraph, 0 when start+range >= toIndex and toIndex+range
        // >= start. Example: start 10, toIndex 4, range 3 fails the second and gives 1.
        int position = -1;
        int currentEnd = toIndex;
        int start = bookmark.mWordIndex;

        if (bookmark.mFileIndex == paragraph &&
                bookmark.mParagraphIndex == pos &&
                (start + range >= toIndex && currentEnd + range >= start)) {
            position = 0;
        } else if (bookmark.mFileIndex < paragraph) {
            // -1
        } else if (bookmark.mFileIndex > paragraph ||
                (bookmark.mFileIndex == paragraph && bookmark.mParagraphIndex > pos) ||
                (bookmark.mFileIndex == paragraph && bookmark.mParagraphIndex == pos && start >= toIndex)) {
            // 1
            position = 1;
        }
        // A lower paragraph index in the same file stays -1. So does an out-of-range start below
        // toIndex: start 1, toIndex 10, range 3 fails both 4 >= 10 and start >= toIndex.
        return position;
    }

    public float getReadProgress(int pageIndex) {
        // Progress is taken at the page's adjusted end position: the paragraphs of earlier files
        // plus its paragraph index, over the book's total, as computed by getReadProcess.
        if (chapterHelper == null || chapterHelper.hasError()) {
            return 0;
        }
        float progress = 0;
        WKBookmark bookmarkEnd = getEndBookmark(pageIndex, true);
        if (bookmarkEnd != null) {
            progress = chapterHelper.getReadProcess(bookmarkEnd.mFileIndex, bookmarkEnd.mParagraphIndex);
        }
        return progress;
    }

    public ChapterInfoModel getChapterOfBookmark(WKBookmark wkBookmark) {
        // Adds one to the paragraph index before matching against chapter start paragraphs, where
        // 1 marks a file's first paragraph; the same position is passed as both start and end.
        if (chapterHelper == null || chapterHelper.hasError() || wkBookmark == null) {
            return null;
        }
        return chapterHelper.getChapterInPosition(
                wkBookmark.mFileIndex,
                wkBookmark.getParagraphIndex() + 1,
                wkBookmark.mFileIndex,
                wkBookmark.getParagraphIndex() + 1);

    }

    public WKBookmark getCurrentBookmark(boolean withParagraph) {
        // Reads the activity's static current screen index, so the result follows whatever page
        // that field last recorded.
        return getRecommendedBookmark(BDReaderActivity.currentScreenIndex, withParagraph);
    }

    public WKBookmark getEndBookmark(int pageIndex, boolean withParagraph) {
        // Copies the adjusted file, paragraph and word indexes into the layout manager's bookmark
        // object and returns that object. If adjustBookmark returns null, the raw bookmark is
        // returned. The result is null when unbound or when the page has no bookmark.
        WKBookmark bookmarkRecommend = null;
        if (layoutManager != null) {
            bookmarkRecommend = layoutManager.endBookmarkFrom(pageIndex);
            if (bookmarkRecommend != null) {
                WKBookmark adjustBookmark = BookEntityHelper.adjustBookmark(bookmarkRecommend);
                if (adjustBookmark != null) {
                    bookmarkRecommend.mFileIndex = adjustBookmark.mFileIndex;
                    bookmarkRecommend.mParagraphIndex = adjustBookmark.mParagraphIndex;
                    bookmarkRecommend.mWordIndex = adjustBookmark.mWordIndex;
                }
            }
        }
        return bookmarkRecommend;
    }

    public WKBookmark getStartBookmark(int pageIndex, boolean withParagraph) {
        // Same adjustment as getEndBookmark, applied to the page's start bookmark.
        WKBookmark bookmarkRecommend = null;
        if (layoutManager != null) {
            bookmarkRecommend = layoutManager.startBookmarkFrom(pageIndex);
            if (bookmarkRecommend != null) {
                WKBookmark adjustBookmark = BookEntityHelper.adjustBookmark(bookmarkRecommend);
                if (adjustBookmark != null) {
                    bookmarkRecommend.mFileIndex = adjustBookmark.mFileIndex;
                    bookmarkRecommend.mParagraphIndex = adjustBookmark.mParagraphIndex;
                    bookmarkRecommend.mWordIndex = adjustBookmark.mWordIndex;
                }
            }
        }
        return bookmarkRecommend;
    }

    private WKBookmark getRecommendedBookmark(int pageIndex, boolean excludeCatalog) {
        WKBookmark bookmarkRecommend = null;
        if (layoutManager != null) {
            // When recommandPageScreen is true for the index, the previous page's start bookmark
            // is used instead, never going below page 0.
            if (layoutManager.recommandPageScreen(pageIndex)) {
                pageIndex--;
                if (pageIndex < 0) {
                    pageIndex = 0;
                }
            }

            bookmarkRecommend = layoutManager.startBookmarkFrom(pageIndex);
            if (bookmarkRecommend != null) {
                WKBookmark adjustBookmark = BookEntityHelper.adjustBookmark(bookmarkRecommend);
                if (adjustBookmark != null) {
                    bookmarkRecommend.mFileIndex = adjustBookmark.mFileIndex;
                    bookmarkRecommend.mParagraphIndex = adjustBookmark.mParagraphIndex;
                    bookmarkRecommend.mWordIndex = adjustBookmark.mWordIndex;
                }
            }
        }
        return bookmarkRecommend;
    }

    public int getChapterIndex(int numberOfPage) {
        // The argument goes to ChapterHelper.getChapterIndex as a json id; returns 0 when unbound
        // or after a parse error.
        int chapterIndex = 0;
        if (chapterHelper != null && !chapterHelper.hasError()) {
            chapterIndex = chapterHelper.getChapterIndex(numberOfPage);
        }
        return chapterIndex;
    }

    public boolean[] getChapterLevel1Flags(int numberOfPage, boolean verticalLayout) {
        // Needs a bound helper, since chapterHelper is used here without the null check the other
        // queries make.
        boolean[] chapterTags =  chapterHelper.getChapterLevel1Info(numberOfPage, verticalLayout);
        return chapterTags;
    }
}

/*
 * Describes one laid-out page: its index and where its text begins and ends, each end given as
 * file, paragraph, word and character indexes. The constructor stores all nine values only when
 * every one is non-negative, so a page is either fully set or left entirely at -1.
 * getStartPosition and getEndPosition return new WKPosition objects built from the file, paragraph
 * and word indexes only, leaving out the character indexes.
 */
package com.baidu.bdreader.sdf;

import com.baidu.bdreader.model.WKPosition;
import com.baidu.bdreader.utils.LogUtil;

/**
 * 排版后的一页信息
 *
 */
public class WKSdfPage {
    public static final String LOG_TAG = "LayoutEngineNative";
    private static Boolean DEBUG = false;
    /**
     * -1 is the unset value; every input the constructor accepts is zero or more.
     */
    private static final int INVALIDE_VALUE = -1;

    public int pageIndex = INVALIDE_VALUE;

    public int startFileIndex = INVALIDE_VALUE;

    public int startParagraphIndex = INVALIDE_VALUE;

    public int startWordIndex = INVALIDE_VALUE;

    public int startCharIndex = INVALIDE_VALUE;

    public int endFileIndex = INVALIDE_VALUE;

    public int endParagraphIndex = INVALIDE_VALUE;

    public int endWordIndex = INVALIDE_VALUE;

    public int endCharIndex = INVALIDE_VALUE;

    /**
     * 构造函数,排版
     *
     * @param page_index
     * @param start_fileIndex
     * @param start_paragamphIndex
     * @param start_wordIndex
     * @param start_char_index
     * @param end_fileIndex
     * @param end_paragraphIndex
     * @param end_wordIndex
     * @param end_char_index
     */
    public WKSdfPage(int page_index,
                     int start_fileIndex, int start_paragamphIndex,
                     int start_wordIndex, int start_char_index, int end_fileIndex,
                     int end_paragraphIndex, int end_wordIndex, int end_char_index) {
        // One negative argument rejects them all. For example, start_char_index = -1 with
        // page_index = 3 still leaves getPageIndex() returning -1.
        if (page_index < 0 || start_fileIndex < 0
                || start_paragamphIndex < 0 || start_wordIndex < 0
                || start_char_index < 0 || end_fileIndex < 0
                || end_paragraphIndex < 0 || end_wordIndex < 0
                || end_char_index < 0) {
            // DEBUG is false, so nothing is logged, and a rejected page can only be recognised by
            // its -1 fields.
            if (DEBUG) {
                LogUtil.logInfo(LOG_TAG, String.format("WKSdfPage.WKSdfPage(): invalid input param"));
            }
        } else {
            this.pageIndex = page_index;
            this.startFileIndex = start_fileIndex;
            this.startParagraphIndex = start_paragamphIndex;
            this.startWordIndex = start_wordIndex;
            this.startCharIndex = start_char_index;
            this.endFileIndex = end_fileIndex;
            this.endParagraphIndex = end_paragraphIndex;
            this.endWordIndex = end_wordIndex;
            this.endCharIndex = end_char_index;
        }
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public int getStartFileIndex() {
        return this.startFileIndex;
    }

    public int getStartParagraphIndex() {
        return this.startParagraphIndex;
    }

    public int getStartWordIndex() {
        return this.startWordIndex;
    }

    public int getStartCharIndex() {
        return this.startCharIndex;
    }

    public int getEndFileIndex() {
        return this.endFileIndex;
    }

    public int getEndParagraphIndex() {
        return this.endParagraphIndex;
    }

    public int getEndWordIndex() {
        return this.endWordIndex;
    }

    public int getEndCharIndex() {
        return this.endCharIndex;
    }

    /**
     * The character index is not passed to WKPosition, so two pages that start in the same word
     * but at different characters give positions with the same three values.
     */
    public WKPosition getStartPosition(){
        return new WKPosition(this.startFileIndex, this.startParagraphIndex, this.startWordIndex);
    }

    public WKPosition getEndPosition(){
        return new WKPosition(this.endFileIndex, this.endParagraphIndex, this.endWordIndex);
    }
}

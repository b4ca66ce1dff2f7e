/*
 * Holds the result of laying out a range of text: how many pages it produced and where the text
 * starts and ends, each end given as file, paragraph and word indexes. The constructor stores
 * these values only when every argument is non-negative; otherwise all seven fields stay at -1.
 * getStartPosition and getEndPosition wrap each triple in a new WKPosition.
 */
package com.baidu.bdreader.sdf;

import com.baidu.bdreader.model.WKPosition;
import com.baidu.bdreader.utils.LogUtil;

/**
 * 一个章节内，排版后得到的index信息
 * 
 */
public class WKIndexPages
{
    public static final String LOG_TAG = "LayoutEngineNative";
    private static Boolean DEBUG = false;
    /**
     * -1 marks a field that was never set, since every accepted value is zero or more.
     */
    private static final int INVALIDE_VALUE = -1;

    public int pageCount = INVALIDE_VALUE;

    public int startFileIndex = INVALIDE_VALUE;

    public int startParagraphIndex = INVALIDE_VALUE;

    public int startWordIndex = INVALIDE_VALUE;

    public int endFileIndex = INVALIDE_VALUE;

    public int endParagraphIndex = INVALIDE_VALUE;

    public int endWordIndex = INVALIDE_VALUE;
    
    /**
     * 构造函数,排版
     * 
     * @param pageCount
     * @param start_fileIndex
     * @param start_paragamphIndex
     * @param start_wordIndex
     * @param end_fileIndex
     * @param end_paragraphIndex
     * @param end_wordIndex
     */
    public WKIndexPages(int pageCount,
            int start_fileIndex, int start_paragamphIndex, int start_wordIndex,
            int end_fileIndex, int end_paragraphIndex, int end_wordIndex)
    {
        // All-or-nothing: a single negative argument, e.g. end_wordIndex = -1, leaves pageCount
        // and every index at -1 rather than keeping the valid ones.
        if (pageCount < 0 || start_fileIndex < 0
                || start_paragamphIndex < 0 || start_wordIndex < 0
                || end_fileIndex < 0 || end_paragraphIndex < 0
                || end_wordIndex < 0) {
            // DEBUG is false and is never assigned in this class, so a rejection is silent and
            // callers must check for -1 themselves.
            if (DEBUG) {
                LogUtil.logInfo(LOG_TAG,
                        String.format("WKSdfPage.WKSdfPage(): invalid input param"));
            }
        }
        else {
            this.pageCount = pageCount;
            this.startFileIndex = start_fileIndex;
            this.startParagraphIndex = start_paragamphIndex;
            this.startWordIndex = start_wordIndex;
            this.endFileIndex = end_fileIndex;
            this.endParagraphIndex = end_paragraphIndex;
            this.endWordIndex = end_wordIndex;
        }
    }

    public int getPageCount()
    {
        return this.pageCount;
    }

    public int getStartFileIndex()
    {
        return this.startFileIndex;
    }

    public int getStartParagraphIndex()
    {
        return this.startParagraphIndex;
    }

    public int getStartWordIndex()
    {
        return this.startWordIndex;
    }
    
    public int getEndFileIndex()
    {
        return this.endFileIndex;
    }

    public int getEndParagraphIndex()
    {
        return this.endParagraphIndex;
    }

    public int getEndWordIndex()
    {
        return this.endWordIndex;
    }

    /**
     * Builds a new WKPosition on each call from the three int fields, so changing the result does
     * not touch this object.
     */
    public WKPosition getStartPosition(){
        return new WKPosition(this.startFileIndex, this.startParagraphIndex, this.startWordIndex);
    }
    
    public WKPosition getEndPosition(){
        return new WKPosition(this.endFileIndex, this.endParagraphIndex, this.endWordIndex);
    }
}

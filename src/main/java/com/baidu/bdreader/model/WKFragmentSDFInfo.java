package com.baidu.bdreader.model;

/**
 * One fragment of a full-paging SDF output: its range, index, page count, SDF text and first page.
 */
public class WKFragmentSDFInfo {
    public WKBookmark mStartBookmark;
    public WKBookmark mEndBookmark;
    public int mIndex;
    public int mPageCount;
    public String mSdfText;
    public int mStartPage;

    public WKFragmentSDFInfo(WKBookmark startBookmark, WKBookmark endBookmark, int index, int pageCount,
                             String sdfText, int startPage) {
        mStartBookmark = startBookmark;
        mEndBookmark = endBookmark;
        mIndex = index;
        mPageCount = pageCount;
        mSdfText = sdfText;
        mStartPage = startPage;
    }
}

package com.baidu.bdreader.model;

/**
 * The range of pages the draw engine holds after an LDF is assigned to it.
 */
public class WKLayoutCoreSwap {
    private int beginPageIndex;
    private int endPageIndex;

    public WKLayoutCoreSwap(int beginPageIndex, int endPageIndex) {
        this.beginPageIndex = beginPageIndex;
        this.endPageIndex = endPageIndex;
    }

    public int getBeginPageIndex() {
        return beginPageIndex;
    }

    public int getEndPageIndex() {
        return endPageIndex;
    }
}

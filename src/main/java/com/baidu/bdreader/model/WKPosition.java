/*
 * Immutable book position made of three indexes: file, paragraph within the file and word within
 * the paragraph, fixed at construction and only read back through getters.
 */
package com.baidu.bdreader.model;

/**
 * A position in a book: file, paragraph and word index.
 */
public class WKPosition {
    private int fileIndex;
    private int paragraphIndex;
    private int wordIndex;

    /**
     * Arguments are stored as given; no range check is made, so negative indexes pass through
     * unchanged.
     */
    public WKPosition(int fileIndex, int paragraphIndex, int wordIndex) {
        this.fileIndex = fileIndex;
        this.paragraphIndex = paragraphIndex;
        this.wordIndex = wordIndex;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getWordIndex() {
        return wordIndex;
    }
}

/*
 * Holds one piece of document content with the screen index and file index it belongs to. The
 * constructor takes them in the order screen, file, content. Only the screen index can be
 * reassigned afterwards.
 */
package com.baidu.bdreader.model;

/**
 * File:    WKLdf
 * <p>
 * Desc: LocalDocumentFormat封装的类
 */
public class WKLdf {
    private String content;
    private int screenIndex;
    private int fileIndex;


    public WKLdf(int screenIndex, int fileIndex, String content) {
        this.screenIndex = screenIndex;
        this.fileIndex = fileIndex;
        this.content = content;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public String getContent() {
        return content;
    }
}

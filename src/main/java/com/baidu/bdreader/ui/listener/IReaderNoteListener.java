package com.baidu.bdreader.ui.listener;

/**
 * Told when a note mark on a page is tapped.
 */
public interface IReaderNoteListener {
    void onLinemarkPointClick();
}

/*
 * Declares one no-argument callback, onDownloadFinished, which implementers receive when a font
 * download finishes.
 */
package com.baidu.bdreader.ui.listener;

public interface IBDReaderFontDownloadListener {
    void onDownloadFinished();
}

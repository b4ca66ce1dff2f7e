/*
 * Declares one no-argument callback, onMenuToggle, for hearing that the reader menu toggled.
 */
package com.baidu.bdreader.ui.listener;

public interface IReaderMenuEventListener {
    void onMenuToggle();
}

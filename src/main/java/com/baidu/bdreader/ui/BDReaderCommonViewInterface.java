/*
 * Contract for a view that can show or hide a message string and report whether a given message is
 * present.
 */
package com.baidu.bdreader.ui;

public interface BDReaderCommonViewInterface {
    void showMessage(String msg, boolean isDisplay);
    public boolean hasMessage(String msg);
}

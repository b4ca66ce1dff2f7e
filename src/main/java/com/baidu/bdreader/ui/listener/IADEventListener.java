/*
 * Declares an empty listener interface that has no methods to implement.
 */
package com.baidu.bdreader.ui.listener;

public interface IADEventListener {
}

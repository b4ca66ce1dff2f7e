/*
 * Declares an empty interface with no methods; LoadingView implements it.
 */
package com.baidu.bdreader.ui.widget;

public interface ILoadingListener {

}

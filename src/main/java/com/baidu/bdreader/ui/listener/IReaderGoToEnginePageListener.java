/*
 * Two callbacks: go to an engine page, given the current and source bookmarks, and hear that the
 * engine exited.
 */
package com.baidu.bdreader.ui.listener;

import com.baidu.bdreader.model.WKBookmark;

public interface IReaderGoToEnginePageListener {

    public void goToEnginePage(WKBookmark mCurrentPageBookmark, WKBookmark sourceBookmark);

    public void onEngineExit();
}

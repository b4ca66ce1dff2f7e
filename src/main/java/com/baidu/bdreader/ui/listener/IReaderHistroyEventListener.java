/*
 * Reading-history hooks: report progress as a bookmark plus a float percent, and map a history
 * string back to a bookmark.
 */
package com.baidu.bdreader.ui.listener;

import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.ui.BDReaderActivity;

public interface IReaderHistroyEventListener {

    void onHistoryProgressChanged(BDReaderActivity act, WKBookmark bookmark, float percent);

    WKBookmark findHistoryBookmark(BDReaderActivity act, String history);
}

/*
 * One callback that asks the implementer to show a purchase page inside a given RelativeLayout. It
 * passes an option, a number, a width and height, a file-size string, extra views keyed by string,
 * and start and end bookmarks.
 */
package com.baidu.bdreader.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.bdreader.model.WKBookmark;

import java.util.Hashtable;

public interface IReaderGoToBuyPageListener {
    /**
     * 显示购买月页面
     */
    public void showBuyPage(Context context, RelativeLayout relativeLayout, int option, int num, int width,
            int height, String fileSize, Hashtable<String, View> extension, WKBookmark mMonthStartMark,
            WKBookmark mMonthEndMark);
}

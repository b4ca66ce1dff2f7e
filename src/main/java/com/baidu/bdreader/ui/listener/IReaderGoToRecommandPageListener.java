/*
 * One callback that asks the implementer to show the recommendation page inside a supplied
 * RelativeLayout, with extra views keyed by string.
 */
package com.baidu.bdreader.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Hashtable;

public interface IReaderGoToRecommandPageListener {
    /**
     * 显示推荐页面
     */
    public void showRecommendPage(Context context, RelativeLayout relativeLayout, Hashtable<String, View> extension);

}

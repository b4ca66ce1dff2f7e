/*
 * Tells whether a view is at least partly on screen. A null activity or view gives false.
 * getLocalVisibleRect overwrites the screen-sized rect with the view's visible part and returns
 * false when none of the view is visible.
 */
package com.baidu.yuedupro.base.playwindow;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewUtils {

    public static boolean isVisibility(Activity activity, View container) {
        if (activity == null || container == null) {
            return false;
        }
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        Rect localVisibleRect = new Rect(0, 0, screenWidth, screenHeight);
        int[] location = new int[2];
        container.getLocationInWindow(location);
        return container.getLocalVisibleRect(localVisibleRect);
    }
}

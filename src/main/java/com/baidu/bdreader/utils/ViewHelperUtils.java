/*
 * Positions views with View.setX and setY when DeviceUtils.supportsViewSetXY is set, and otherwise
 * through the left or top margin of RelativeLayout parameters. The setX and setY helpers below
 * just forward to these.
 */
package com.baidu.bdreader.utils;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 
 *         View Helper
 */
public class ViewHelperUtils {

	public static void setViewX(View view, float x) {
		if (DeviceUtils.supportsViewSetXY) {
			view.setX(x);
		} else {
			try {
				// The fallback needs RelativeLayout parameters. Any other type, or null, is caught
				// and leaves the position unchanged. The float is truncated, so 12.7 becomes a
				// 12-pixel margin.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.leftMargin = (int) x;
				view.setLayoutParams(params);
			}
			catch (Exception e) {
				LogUtil.logError("ViewHelperUtils", "setX error");
			}
		}
	}

	public static void setViewY(View view, float y) {
		if (DeviceUtils.supportsViewSetXY) {
			view.setY(y);
		} else {
			try {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.topMargin = (int) y;
				view.setLayoutParams(params);
			}
			catch (Exception e) {
				LogUtil.logError("ViewHelperUtils", "setY error");
			}
		}
	}

	public static void setX(View view, float x) {
		setViewX(view, x);
	}

	public static void setY(View view, float y) {
		setViewY(view, y);
	}
}

/*
 * Reports whether the device runs API level 18 or later. hasJellyBeanMR2 is an alias for the same
 * check.
 */
package com.baidu.bdreader.utils;

import android.os.Build;

public class VersionUtils {

	/* 判断系统版本是否不低于 API 18 */
	public static boolean isAtLeastJellyBeanMr2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean hasJellyBeanMR2() {
		return isAtLeastJellyBeanMr2();
	}
}

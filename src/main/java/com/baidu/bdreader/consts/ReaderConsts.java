/*
 * Reader-wide defaults: a buffer size of 2000 on high-end devices and 1000 otherwise, fixed when
 * the class loads, and a default padding point of (24, 70).
 */
package com.baidu.bdreader.consts;

import android.graphics.Point;

import com.baidu.bdreader.utils.DeviceUtils;

public class ReaderConsts {
	public static int bufferSize = DeviceUtils.isHighEndDevice == false ? 1000 : 2000;
	public static final Point defaultPadding = new Point(24, 70);
}

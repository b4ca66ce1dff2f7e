/*
 * Stores the reader's night-mode flag as a boolean in the pro_sp_1 preference store, and reads
 * return false when nothing has been saved.
 */
package com.baidu.bdreader.brightness;

import android.content.Context;

import component.toolkit.utils.SPUtils;

/**
 * 阅读器亮度设置
 */
public class BDReaderBrightnessManager {


    /**
     * 是否是黑夜模式
     */
    public static boolean isNightMode(Context context) {
        return SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);
    }

    /**
     * 设置是否是黑夜模式
     */
    public static void setNightMode(Context context, boolean nightMode) {
        SPUtils.getInstance("pro_sp_1").putBoolean("read_night_mode", nightMode);
    }
}

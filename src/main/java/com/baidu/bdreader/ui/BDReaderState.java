package com.baidu.bdreader.ui;

/**
 * State of the open reader shared by its views and helpers.
 */
public class BDReaderState {
    public static boolean initialized;
    public static boolean eyeProtectEnabled;
    public static boolean playWindowShowing;
    public static boolean layoutLoading;
    public static boolean nightMode;
    public static boolean isNightMode;
    public static boolean annotationCardShowing;
    public static boolean hasBottomAd;
    public static boolean hideReminder;
    public static boolean isBusy;
}

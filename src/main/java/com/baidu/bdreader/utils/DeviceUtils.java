package com.baidu.bdreader.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;

/**
 * Screen size, dp/px conversion and device capabilities for the reader.
 */
public class DeviceUtils {

    /** Devices whose heap allows at least 256 MB get the larger caches and 8888 bitmaps. */
    public static boolean isHighEndDevice = Runtime.getRuntime().maxMemory() >= 256L * 1024 * 1024;

    /** Devices whose heap is below 64 MB drop the SDF text cache. */
    public static boolean isLowMemory = Runtime.getRuntime().maxMemory() < 64L * 1024 * 1024;

    /** View.setX/setY exist from API 11. */
    public static boolean supportsViewSetXY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    private static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dip2px(Context context, float dp) {
        return dp * density(context);
    }

    public static float dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * density(context) + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Pixels of a value in dp. */
    public static float toPixels(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static float px2dp(Context context, float px) {
        return px / density(context);
    }

    public static int pxToDp(Context context, int px) {
        return (int) (px / density(context) + 0.5f);
    }

    public static Rect rectPxToDip(Context context, Rect rect) {
        float d = density(context);
        return new Rect((int) (rect.left / d), (int) (rect.top / d), (int) (rect.right / d), (int) (rect.bottom / d));
    }

    /**
     * Scales a rect in dp to pixels, into {@code out} when given, else into a new rect.
     */
    public static Rect scaleRect(Context context, Rect rect, Rect out) {
        float d = density(context);
        if (out == null) {
            out = new Rect();
        }
        out.set((int) (rect.left * d), (int) (rect.top * d), (int) (rect.right * d), (int) (rect.bottom * d));
        return out;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the activity's content area: the laid-out height when known, else the screen height.
     */
    public static int getContentHeight(Activity activity, int layoutHeight) {
        return layoutHeight > 0 ? layoutHeight : getScreenHeight(activity);
    }

    /**
     * @param size bytes needed
     * @return whether the external storage, where the reader keeps its files, has that much usable space
     */
    public static boolean hasFreeSpace(long size) {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= size;
    }

    /**
     * Hides the status and navigation bars; they come back over the content on a swipe.
     */
    public static void setImmersiveWindow(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

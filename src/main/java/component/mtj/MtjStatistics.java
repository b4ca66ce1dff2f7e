/*
 * Wraps the StatService and DeviceId statistics calls behind static methods so callers never touch
 * those classes directly. Most methods check the private enabled flag first and do nothing when it
 * is false; trackWebView and startAutoTrace call straight through without checking it. Lifecycle
 * reports reach StatService only for Activity contexts.
 */
package component.mtj;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.android.common.util.DeviceId;
import com.baidu.mobstat.StatService;

/**
 * 百度移动统计
 *
 */

public class MtjStatistics {

    /**
     * Only assigned here, and no shown code changes it, so the guarded calls always run.
     */
    private static boolean enabled = true;


    public static void trackWebView(Context context, WebView webView, WebChromeClient chromeClient) {
        StatService.trackWebView(context, webView, chromeClient);
    }

    /**
     * 开始自动统计
     */
    public static void startAutoTrace(Context context) {
        StatService.autoTrace(context);
    }


    /**
     * Returns null when disabled or when DeviceId.getCUID throws; the exception is printed, not
     * rethrown.
     */
    public static String getCuid(Context context) {
        String cuid = null;
        if (enabled) {
            try {
                cuid = DeviceId.getCUID(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cuid;
    }

    /**
     * Same as getCuid.
     */
    public static String getStatisticsId(Context context) {
        return getCuid(context);
    }

    public static void setChannel(Context context, String channel) {
        if (enabled) {
            StatService.setAppChannel(context, channel, true);
        }
    }

    public static void onResume(Context context) {
        if (enabled) {
            // A plain Context that is not an Activity is silently ignored, because
            // StatService.onResume and onPause take an Activity.
            if (context instanceof Activity) {
                StatService.onResume((Activity) context);
            }
        }
    }

    public static void onPause(Context context) {
        if (enabled) {
            if (context instanceof Activity) {
                StatService.onPause((Activity) context);
            }
        }
    }

    public static void onPageStart(Context context, String name) {
        if (enabled) {
            StatService.onPageStart(context, name);
        }
    }

    public static void onPageEnd(Context context, String name) {
        if (enabled) {
            StatService.onPageEnd(context, name);
        }
    }

}

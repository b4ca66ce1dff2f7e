/*
 * Wraps the crash reporting SDK in static methods. Each method forwards its argument to the
 * matching CrabSDK call only while the enabled flag is true. With the flag false every call does
 * nothing, so callers never need to check whether reporting is on.
 */
package component.crab;

import android.app.Application;
import android.content.Context;

import com.baidu.crabsdk.CrabSDK;

import java.util.HashMap;

/**
 * Crab 崩溃统计封装类
 */
public class CrabStatistics {

    /**
     * Starts true and has no setter here; it guards every method below.
     */
    private static boolean enabled = true;

    public static void init(Application app, String appKey) {
        if (enabled) {
            CrabSDK.init(app, appKey);
        }
    }

    public static void onResume(Context context) {
        if (enabled) {
            CrabSDK.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (enabled) {
            CrabSDK.onPause(context);
        }
    }

    public static void uploadException(Throwable e) {
        if (enabled) {
            CrabSDK.uploadException(e);
        }
    }

    public static void setCollectScreenshot(boolean collectScreenshot) {
        if (enabled) {
            CrabSDK.setCollectScreenshot(collectScreenshot);
        }
    }

    public static void setDebugMode(boolean debugMode) {
        if (enabled) {
            CrabSDK.setDebugMode(debugMode);
        }
    }

    public static void setSendPrivacyInformation(boolean flag) {
        if (enabled) {
            CrabSDK.setSendPrivacyInformation(flag);
        }
    }

    public static void setUploadCrashOnlyWifi(boolean isOnlyWifi) {
        if (enabled) {
            CrabSDK.setUploadCrashOnlyWifi(isOnlyWifi);
        }
    }

    public static void setUserName(String username) {
        if (enabled) {
            CrabSDK.setUserName(username);
        }
    }

    public static void setChannel(String channel) {
        if (enabled) {
            CrabSDK.setChannel(channel);
        }
    }

    public static void setCustomKeyValues(HashMap<String, String> kvs) {
        if (enabled) {
            CrabSDK.setUsersCustomKV(kvs);
        }
    }
}

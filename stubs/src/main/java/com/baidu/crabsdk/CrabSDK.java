// Stand-in for the Baidu Crab crash-reporting SDK (com.baidu.crabsdk): uploads nothing; a reported
// exception only goes to the log.
package com.baidu.crabsdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Only uploadException acts, logging at warning level; every other method is empty, so no setting
 * is kept.
 */
public class CrabSDK {

    public static void init(Application application, String appKey) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void uploadException(Throwable throwable) {
        Log.w("CrabSDK", "exception reported", throwable);
    }

    public static void setCollectScreenshot(boolean collectScreenshot) {
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void setSendPrivacyInformation(boolean send) {
    }

    public static void setUploadCrashOnlyWifi(boolean onlyWifi) {
    }

    public static void setUserName(String userName) {
    }

    public static void setChannel(String channel) {
    }

    public static void setUsersCustomKV(HashMap<String, String> kvs) {
    }
}

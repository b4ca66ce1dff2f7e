/*
 * Reads device information: build fields, the Android ID, and telephony identifiers. The
 * subscriber and device IDs are read only when the saved guide-page version equals
 * GUIDE_PAGE_VERSION and the phone-state permission is granted. Otherwise both methods return an
 * empty string. hasGuidePageVersion reads that saved version from the SP_USER_CENTER preferences.
 */
package component.toolkit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import component.toolkit.utils.permission.PermissionUtils;

/**
 * 设备相关信息类
 */
public class DeviceUtils {

    /**
     * 获取设备的操作系统版本
     */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取设备的型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /** Same as getModel(). */
    public static String getDeviceModel() {
        return getModel();
    }

    /**
     * 获取设备品牌
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }


    public static String getSubscriberId() {
        String subscriberId = "";
        // The version check runs first. Because of short-circuit evaluation, the permission is
        // checked only when the version matches.
        if (hasGuidePageVersion() && PermissionUtils.hasPermission("android.permission.READ_PHONE_STATE", "android:read_phone_state")) {
            TelephonyManager tm = (TelephonyManager) App.getInstance().appContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // If getSystemService returns null, the empty default is returned.
            if (tm != null) {
                subscriberId = tm.getSubscriberId();
            }
        }
        return subscriberId;
    }

    public static String getDeviceId() {
        String deviceid = "";
        if (hasGuidePageVersion() && PermissionUtils.hasPermission("android.permission.READ_PHONE_STATE", "android:read_phone_state")) {
            TelephonyManager tm = (TelephonyManager) App.getInstance().appContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceid = tm.getDeviceId();
            }
        }
        return deviceid;
    }


    public static String getAndroidId() {
        // Returns whatever the content resolver holds for this key, which may be null.
        String androidId = Settings.System.getString(App.getInstance().appContext.getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return androidId;
    }


    private static int spareCounter = 0;
    private static int spareCounterTwo = 0;
    /**
     * The value the stored guide-page version must equal before telephony identifiers are read.
     */
    private static final int GUIDE_PAGE_VERSION = 6000;

    /**
     * @return 保存的引导页版本是否等于 GUIDE_PAGE_VERSION
     */
    public static boolean hasGuidePageVersion() {
        SharedPreferences preferences = App.getInstance().appContext.getApplicationContext().getSharedPreferences("SP_USER_CENTER", Context.MODE_PRIVATE);
        // A missing key reads as 0, which never equals 6000, so the method returns false until a
        // version is saved.
        int currentVersion = preferences.getInt("key_guide_page_version", 0);
        boolean hasGuidePage = (currentVersion == GUIDE_PAGE_VERSION);
        return hasGuidePage;
    }
}

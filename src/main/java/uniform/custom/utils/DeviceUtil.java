package uniform.custom.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import component.toolkit.utils.DensityUtils;
import component.toolkit.utils.DeviceUtils;

/**
 * Device, screen and package information.
 */
public class DeviceUtil {

    /**
     * dp to px on the application's density, rounded.
     */
    public static int dip2px(int dp) {
        return DensityUtils.dipToPxFromApp(dp);
    }

    /**
     * Same as dip2px, for a float dp value (negative values allowed).
     */
    public static int dp2px(float dp) {
        return DensityUtils.dipToPxRounded(dp);
    }

    /**
     * Returns null when the package cannot be read.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * The density scale, e.g. "2.0".
     */
    public static String getDensity(Context context) {
        return String.valueOf(getDisplayMetrics(context).density);
    }

    /**
     * The device id; "" without the phone-state permission.
     */
    public static String getImei(Context context) {
        return DeviceUtils.getDeviceId();
    }

    /**
     * The Wi-Fi MAC address, or null when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            return info != null ? info.getMacAddress() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The system's default HTTP user agent, "" when unknown.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}

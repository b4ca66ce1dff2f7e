/*
 * Looks up the application's package name and version name through the app context held by
 * App.getInstance().
 */
package component.toolkit.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * App 相关信息工具类
 */
public final class AppUtils {

    /**
     * 获取应用包名
     */
    public static String getPackageName() {
        return App.getInstance().appContext.getPackageName();
    }

    public static String getCurrentVersionName() {
        return getVersionName(App.getInstance().appContext.getPackageName());
    }

    /** Same as getCurrentVersionName(). */
    public static String getVersionName() {
        return getCurrentVersionName();
    }

    /**
     * Returns null when the package name is empty, when the package lookup throws (for instance,
     * the package is not installed; the exception is printed and swallowed), or when the package
     * info carries no version name. Flag 0 asks for no optional PackageInfo fields.
     */
    public static String getVersionName(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        String versionName = null;
        try {
            PackageManager pm = App.getInstance().appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}

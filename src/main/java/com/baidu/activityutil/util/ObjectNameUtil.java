package com.baidu.activityutil.util;

import android.app.Activity;

/**
 * Activity 辅助判断工具类
 */
public class ObjectNameUtil {


    /**
     * 获取Activity 的类名（toString 中 @ 之前的部分）。
     */
    public static String getActivityName(Activity mActivity) {
        if (mActivity == null)
            return "";
        String mActivityToString = mActivity.toString();
        // Relies on the "name@hash" form: "com.x.MainActivity@1a2b" gives "com.x.MainActivity". A
        // toString without "@" makes indexOf return -1 and substring throw.
        return mActivityToString.substring(0, mActivityToString.indexOf("@"));
    }

    /**
     * 获取当前Java 对象的标识，类全名。
     */
    public static String getObjectName(Object object) {
        if (object == null) {
            return "";
        }
        // getCanonicalName returns null for anonymous and local classes; fall back to getName.
        String name = object.getClass().getCanonicalName();
        return name != null ? name : object.getClass().getName();
    }
}

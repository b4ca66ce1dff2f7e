/*
 * Sets the launcher icon badge count by matching the device manufacturer to a BadgerModel setter.
 * One BadgerModel is created with the singleton and reused for every call. updateCount serves
 * vendors that badge through the launcher, while updateNotificationCount covers Xiaomi, where the
 * count goes on the notification being posted. Both swallow every Throwable, so a failing vendor
 * call never reaches the caller.
 */
package com.baidu.yuedupro.push.badger;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.yuedupro.push.badger.model.BadgerModel;

public class BadgerManager {

    private static BadgerManager instance;
    private BadgerModel model;

    public static BadgerManager getInstance() {
        if (instance == null) {
            instance = new BadgerManager();
        }
        return instance;
    }

    private BadgerManager() {
        model = new BadgerModel();
    }

    /**
     * Matching against Build.MANUFACTURER ignores case. An empty value or an unlisted manufacturer
     * leaves the badge unchanged.
     */
    public void updateCount(Context context, int count) {
        try {
            String systemVendor = getManufacturer();
            if (TextUtils.isEmpty(systemVendor))
                return;
            if (systemVendor.equalsIgnoreCase("huawei")) {
                // 华为手机
                model.setHuaweiBadge(context, count);
            } else if (systemVendor.equalsIgnoreCase("vivo")) {
                // vivo
                model.setVivoBadge(context, count);
            } else if (systemVendor.equalsIgnoreCase("samsung")
                    || systemVendor.equalsIgnoreCase("lg")) {
                // 三星手机和Lg手机
                model.setSamsungBadge(context, count);
            } else if (systemVendor.equalsIgnoreCase("Sony")) {
                // SONY 手机
                model.setSonyBadge(context, count);
            } else if (systemVendor.equalsIgnoreCase("oppo")) {
                model.setOppoBadge(context, count);
            } else if (systemVendor.equalsIgnoreCase("asus")) {
                // 华硕
                model.setAsusBadge(context, count);
            } else if (systemVendor.equalsIgnoreCase("htc")) {
                // HTC
                model.setHtcBadge(context, count);
            } else if (systemVendor.equalsIgnoreCase("Nova")) {
                model.setNovaBadge(context, count);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * On Xiaomi devices the badge is set through the notification itself.
     */
    public void updateNotificationCount(Context context, Notification notification, int count) {
        try {
            String systemVendor = getManufacturer();
            if (TextUtils.isEmpty(systemVendor))
                return;
            // Only a count of zero or below on a Xiaomi device reaches the setter; with any other
            // count or vendor the notification is posted unchanged.
            if (count <= 0 && systemVendor.equalsIgnoreCase("xiaomi")) {
                // Xiaomi
                model.setXiaomiBadge(context, notification, count);
            }
        } catch (Throwable ignored) {

        }
    }

    private String getManufacturer() {
        return Build.MANUFACTURER;
    }
}

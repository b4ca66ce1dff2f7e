/*
 * Each method reaches one launcher family in one of three ways: a content-provider call, a
 * broadcast, or reflection on a Notification. All methods except Oppo and Xiaomi identify the app
 * by its package name and its launcher activity class from getLauncherClassName.
 */
package com.baidu.yuedupro.push.badger.model;

import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.Field;

/**
 * Vendor launcher calls that put a count on the app icon. Failures are thrown to BadgerManager,
 * which swallows them.
 */
public class BadgerModel {

    public void setHuaweiBadge(Context context, int count) {
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", getLauncherClassName(context));
        extra.putInt("badgenumber", count);
        // The count goes through a call on the launcher's settings provider with the method
        // "change_badge".
        context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, extra);
    }

    public void setVivoBadge(Context context, int count) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", getLauncherClassName(context));
        intent.putExtra("notificationNum", count);
        // A broadcast that no launcher receives goes unheard and raises no error.
        context.sendBroadcast(intent);
    }

    /**
     * Samsung and LG launchers.
     */
    public void setSamsungBadge(Context context, int count) {
        context.sendBroadcast(newBadgeCountIntent(context, count));
    }

    public void setSonyBadge(Context context, int count) {
        Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", getLauncherClassName(context));
        // A count of 0 or below sends SHOW_MESSAGE as false, while MESSAGE still carries the
        // number as text.
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void setOppoBadge(Context context, int count) {
        Bundle extra = new Bundle();
        extra.putInt("app_badge_count", count);
        // Only the count is sent, with no package or class, unlike the other methods.
        context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                "setAppBadgeCount", null, extra);
    }

    public void setAsusBadge(Context context, int count) {
        Intent intent = newBadgeCountIntent(context, count);
        // This is the same intent as Samsung's, with badge_vip_count fixed at 0.
        intent.putExtra("badge_vip_count", 0);
        context.sendBroadcast(intent);
    }

    public void setHtcBadge(Context context, int count) {
        Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        // The short form drops a class prefix that repeats the package. For example, the class
        // com.a.Main in package com.a becomes "com.a/.Main".
        intent.putExtra("com.htc.launcher.extra.COMPONENT",
                new ComponentName(context.getPackageName(), getLauncherClassName(context)).flattenToShortString());
        intent.putExtra("com.htc.launcher.extra.COUNT", count);
        context.sendBroadcast(intent);
    }

    public void setNovaBadge(Context context, int count) {
        ContentValues values = new ContentValues();
        // The tag is the package and the full class name, for example "com.a/com.a.Main".
        values.put("tag", context.getPackageName() + "/" + getLauncherClassName(context));
        values.put("count", count);
        context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), values);
    }

    /**
     * MIUI reads the count from the notification's extraNotification.
     */
    public void setXiaomiBadge(Context context, Notification notification, int count) throws Exception {
        // A Notification class without this field throws NoSuchFieldException, and a null
        // extraNotification fails at the next call. Both reach the caller through the throws
        // clause.
        Field field = notification.getClass().getDeclaredField("extraNotification");
        Object extraNotification = field.get(notification);
        extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class)
                .invoke(extraNotification, count);
    }

    /**
     * Samsung/LG and Asus share this intent.
     */
    private Intent newBadgeCountIntent(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        return intent;
    }

    private String getLauncherClassName(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This returns an empty string when the package has no launch intent or component, so the
        // extras never carry null.
        return launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : "";
    }
}

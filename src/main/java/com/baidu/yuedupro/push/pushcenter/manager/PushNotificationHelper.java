/*
 * Builds and posts the system notification for a push. showPushNotification creates two broadcast
 * PendingIntents addressed to PushNotificationActionReceiver, one for a tap and one for a dismiss,
 * each carrying the push id. buildNotification uses the channel-based framework builder on Android
 * O and up and the support-library builder below it. postNotification applies the Xiaomi badge,
 * makes sure the channel exists and posts under the push id. Any failure while building is printed
 * and the notification is skipped.
 */
package com.baidu.yuedupro.push.pushcenter.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.baidu.yuedupro.push.NotificatioinChannelFactory;
import com.baidu.yuedupro.push.PushModel;
import com.baidu.yuedupro.push.PushNotificationActionReceiver;
import com.baidu.yuedupro.push.badger.BadgerManager;

import service.extension.push.R;

public class PushNotificationHelper {

    /**
     * Looked up from the first context passed in and reused for every later post.
     */
    private static NotificationManager notificationManager;

    public static void showPushNotification(Context context, PushModel pushModel, int count) {
        try {
            if (pushModel == null) {
                return;
            }
            // 内容点击
            Intent contentIntent = new Intent();
            contentIntent.setClass(context, PushNotificationActionReceiver.class);
            contentIntent.setPackage(context.getPackageName());
            contentIntent.putExtra("push_extra_id", pushModel.id);
            contentIntent.setAction("push_content_action");
            // Each PendingIntent gets a fresh request code so it is not matched to an earlier
            // notification's intent. With a shared code, FLAG_UPDATE_CURRENT would rewrite that
            // earlier intent's push id.
            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, PushManager.getInstance().nextRequestCode(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // 滑除点击
            Intent deleteIntent = new Intent();
            deleteIntent.setPackage(context.getPackageName());
            deleteIntent.setClass(context, PushNotificationActionReceiver.class);
            deleteIntent.putExtra("push_extra_id", pushModel.id);
            deleteIntent.setAction("push_delete_action");
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, PushManager.getInstance().nextRequestCode(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = buildNotification(context, pushModel.title, pushModel.content, contentPendingIntent, deletePendingIntent);
            // The notification id is the push id, so a push repeating an earlier id replaces that
            // notification, and pushes without an id all replace one another under -1.
            postNotification(context, pushModel.id, notification, count);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void postNotification(Context context, int id, Notification notification, int count) {
        if (notificationManager == null) {
            notificationManager = getNotificationManager(context);
        }
        try {
            // The badge is applied before notify because on Xiaomi it is set on the notification
            // object itself.
            BadgerManager.getInstance().updateNotificationCount(context, notification, count);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating the channel on every post is harmless, since registering an existing id
                // does not create a second channel.
                notificationManager.createNotificationChannel(NotificatioinChannelFactory.createDefaultChannel());
            }
            notificationManager.notify(id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Notification buildNotification(Context context, String title, String content,
                                                  PendingIntent contentIntent, PendingIntent deleteIntent) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = buildChannelBuilder(context, title, content);
            builder.setContentIntent(contentIntent);
            builder.setDeleteIntent(deleteIntent);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = buildCompatBuilder(context, title, content);
            builder.setContentIntent(contentIntent);
            builder.setDeleteIntent(deleteIntent);
            // Priority is set only on the pre-O path; from O on, the channel's importance governs
            // how the notification is shown.
            builder.setPriority(Notification.PRIORITY_MAX);
            notification = builder.build();
        }
        return notification;
    }

    private static NotificationCompat.Builder buildCompatBaseBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes
        // the notification when it is tapped.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_app_stat);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_logo));
            builder.setColor(context.getResources().getColor(R.color.color_047dfe));
        } else {
            builder.setSmallIcon(R.drawable.ic_app_stat_icon);
        }
        return builder;
    }

    private static NotificationCompat.Builder buildCompatBuilder(Context context, String title, String content) {
        NotificationCompat.Builder builder = buildCompatBaseBuilder(context);
        builder.setContentTitle(title);
        // Content with more than one line becomes an inbox list with one row per line, so "a\nb"
        // gives two rows and no content text. String.split drops trailing empty pieces, so "a\n"
        // yields one piece and the whole string is used as plain text.
        String[] split = content.split("\n");
        if (split.length > 0) {
            if (split.length > 1) {
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                for (String s : split) {
                    style.addLine(s);
                }
                builder.setStyle(style);
            } else {
                builder.setContentText(content);
            }
        }
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static Notification.Builder buildChannelBaseBuilder(Context context, String channelId) {
        Notification.Builder builder = new Notification.Builder(context, channelId);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_app_stat);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_logo));
            builder.setColor(context.getResources().getColor(R.color.color_047dfe));
        } else {
            builder.setSmallIcon(R.drawable.ic_app_stat_icon);
        }
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static Notification.Builder buildChannelBuilder(Context context, String title, String content) {
        // This id must equal the one NotificatioinChannelFactory registers in postNotification.
        Notification.Builder builder = buildChannelBaseBuilder(context, "baidu_eldara_default_channel_id");
        builder.setContentTitle(title);
        String[] split = content.split("\n");
        if (split.length > 0) {
            if (split.length > 1) {
                Notification.InboxStyle style = new Notification.InboxStyle();
                for (String s : split) {
                    style.addLine(s);
                }
                builder.setStyle(style);
            } else {
                builder.setContentText(content);
            }
        }
        return builder;
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}

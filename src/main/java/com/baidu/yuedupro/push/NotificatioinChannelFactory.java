/*
 * Builds the Android O notification channel at default importance; its id is the one
 * PushNotificationHelper's channel builder posts to.
 */
package com.baidu.yuedupro.push;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;

@TargetApi(value = 26)
public class NotificatioinChannelFactory {

    public static NotificationChannel createDefaultChannel() {
        return new NotificationChannel("baidu_eldara_default_channel_id", "Notifications-h", NotificationManager.IMPORTANCE_DEFAULT);
    }
}

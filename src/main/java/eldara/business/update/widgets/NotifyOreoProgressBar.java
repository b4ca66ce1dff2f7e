/*
 * Posts a download's progress and final-state notifications through a notification channel, for
 * API 26 and up. Each display method gets a fresh builder from createBuilder, which first
 * registers the channel, fills in the title and progress, then hands the notification to
 * postNotification, which logs any error instead of throwing. The start, progress and result
 * notifications are meant to share one id, so each replaces the last. currentId remembers the id
 * last shown so that updateProgress can clear an older notification when the id changes. The
 * context and notification manager are fetched once in the constructor from the app singleton.
 */
package eldara.business.update.widgets;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;

import component.toolkit.utils.App;

import eldara.business.update.R;

public class NotifyOreoProgressBar {
    /**
     * Id of the notification last shown by showStart or updateProgress; 0 means none yet, which
     * updateProgress treats as nothing to cancel.
     */
    private int currentId = 0;
    private static final String CHANNEL_ID = "10001";
    private static final String CHANNEL_NAME = "Channel1";
    private Context context = null;
    private NotificationManager notificationManager = null;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotifyOreoProgressBar() {
        context = App.getInstance().context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void showStart(int id, PendingIntent pi){
        currentId = id;
        Notification.Builder builder = createBuilder();
        // A maximum of 100 with a value of 1 shows a nearly empty determinate bar as soon as the
        // download starts.
        builder.setProgress(100, 1, false);
        builder.setContentTitle(context.getText(R.string.update_download_ai_ting_update));
        builder.setContentText(context.getText(R.string.update_downloading));

        Notification notification = builder.build();
        postNotification(id, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder createBuilder() {
        Notification.Builder builder;
        // The channel must exist before a notification is posted on it; Android accepts repeated
        // registration of the same id, so this runs before every builder.
        createChannel();
        builder = new Notification.Builder(App.getInstance().context, CHANNEL_ID);
        // On API 26 and up the channel's importance, not this priority, decides how the
        // notification is shown; setOngoing makes the built notification non-dismissible.
        builder.setPriority(Notification.PRIORITY_MAX).setSmallIcon(R.drawable.ic_app_logo)
                .setOngoing(true);
        return builder;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void updateProgress(int id, int progress) {
        // Switching to a new id removes the old notification first, so only one progress entry
        // stays in the tray.
        if (currentId > 0 && currentId != id) {
            notificationManager.cancel(currentId);
        }
        currentId = id;
        try {
            Notification.Builder builder = createBuilder();
            builder.setContentTitle("下载中");

            // Only values strictly between 0 and 100 draw a bar: 57 gives 57 of 100, while 0 or
            // 100 pass 0, 0, which removes the bar and leaves just the title.
            if (progress > 0 && progress < 100) {
                builder.setProgress(100, progress, false);
            } else {
                builder.setProgress(0, 0, false);
            }

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            postNotification(currentId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the final state: status 0 = cancelled, 1 = finished, 2 = failed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void showResult(int id, int status, PendingIntent pi) {
        Notification.Builder builder = createBuilder();
        // An unknown status leaves the title empty.
        String title = "";
        switch (status) {
            case 0:
                title = context.getString(R.string.update_download_ai_ting_cancel);
                break;
            case 1:
                title = context.getString(R.string.update_download_ai_ting_finish);
                break;
            case 2:
                title = context.getString(R.string.update_download_ai_ting_fail);
                break;
            default:
                break;
        }
        builder.setContentTitle(title);
        if (pi != null) {
            builder.setContentIntent(pi);
        }
        Notification notification = builder.build();
        // Plain assignment replaces every flag, including the ongoing flag from createBuilder, so
        // the result can be swiped away and is removed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        postNotification(id, notification);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel(){
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_MIN);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void postNotification(int id, Notification notification) {
        // Errors from notify are logged and never passed on to the caller.
        if (notificationManager != null) {
            try {
                notificationManager.notify(id, notification);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void cancelNotification(int id) {
        if (notificationManager != null) {
            try {
                notificationManager.cancel(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

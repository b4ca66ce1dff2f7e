/*
 * Posts a download's progress and final-state notifications through the support-library compat
 * builder, for devices below API 26 where no channel is needed. Each display method gets a fresh
 * builder from createBuilder, fills in the title and progress, and passes the notification to
 * postNotification, which logs any error instead of throwing. currentId holds the id last shown so
 * that updateProgress can drop an older notification when the id changes. The context and
 * notification manager come once from the app singleton in the constructor.
 */
package eldara.business.update.widgets;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import component.toolkit.utils.App;

import eldara.business.update.R;

public class NotifyProgressBar {
    /**
     * Stays 0 until showStart or updateProgress runs; updateProgress never cancels id 0.
     */
    private int currentId = 0;
    private Context context = null;
    private NotificationManager notificationManager = null;

    public NotifyProgressBar() {
        context = App.getInstance().context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showStart(int id, PendingIntent pi){
        currentId = id;
        NotificationCompat.Builder builder = createBuilder();
        // A bar at 1 of 100 signals that the download has begun before any progress arrives.
        builder.setProgress(100, 1, false);
        builder.setContentTitle(context.getText(R.string.update_download_ai_ting_update));
        builder.setContentText(context.getText(R.string.update_downloading));

        Notification notification = builder.build();
        postNotification(id, notification);
    }

    public void updateProgress(int id, int progress) {
        // Cancels the previous notification when a different id arrives, keeping one progress
        // entry in the tray.
        if (currentId > 0 && currentId != id) {
            notificationManager.cancel(currentId);
        }
        currentId = id;
        try {
            NotificationCompat.Builder builder = createBuilder();
            builder.setContentTitle(context.getString(R.string.update_downloading));

            // Example: 42 draws 42 of 100, while 0 or 100 fall to the else branch and remove the
            // bar.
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
    public void showResult(int id, int status, PendingIntent pi) {
        NotificationCompat.Builder builder = createBuilder();
        builder.setAutoCancel(true);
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
        // Assigning the flags outright drops the ongoing flag from createBuilder, so the final
        // notification is dismissible and disappears when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        postNotification(id, notification);
    }

    private void postNotification(int id, Notification notification) {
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

    public void cancelNotification(int id) {
        if (notificationManager != null) {
            try {
                notificationManager.cancel(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public NotificationCompat.Builder createBuilder() {
        NotificationCompat.Builder builder;
        // The single-argument compat constructor takes no channel id; the update manager only
        // builds this class below API 26.
        builder = new NotificationCompat.Builder(App.getInstance().context);
        // Below API 26 this priority sets how prominently the notification appears, and setOngoing
        // keeps the user from dismissing it during the download.
        builder.setPriority(Notification.PRIORITY_MAX).setSmallIcon(R.drawable.ic_app_logo)
                .setOngoing(true);
        return builder;
    }
}

/*
 * Shows and refreshes one ongoing media notification for the voice player and ties the hosting
 * service's foreground state to playback. All state is static and shared: the player reports
 * through the OnVoiceListener and OnEnergyListener instances, which update the book and chapter
 * names or the canPlay flag. They then rebuild the notification from that state and post it under
 * id 1, the same id passed to startForeground. createNotificationChannel must run first, because
 * it sets notificationManager and creates the channel used on Android 8.0 and later. Each rebuild
 * queries the voice controller for the cover URL, play state and neighbouring chapters, and reads
 * the system's default notification text colours to choose light or dark button icons.
 */
package business.voice.controller.notifycation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IVoiceController;
import business.voice.controller.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import component.toolkit.utils.App;

import java.util.ArrayList;
import java.util.List;

public class Notifier {

    private static NotificationManager notificationManager;

    private static Service service;
    private static Notification notification;
    private static Intent launchIntent;
    private static Bundle extras;
    private static OnVoiceListener voiceListener = new OnVoiceListener();
    private static OnEnergyListener energyListener = new OnEnergyListener();
    private static String bookName = "";
    private static String chapterName = "";
    /**
     * Cleared by either energy lock and set again by onPlay or createNotificationChannel. While it
     * is false, the play button is grey and its broadcast carries no action extra.
     */
    private static boolean canPlay = true;
    /**
     * Holds the last loaded cover together with its URL. It is reused only while that URL equals
     * the controller's current one.
     */
    private static AlbumBitmap albumBitmap;


    public static void createNotificationChannel() {
        // Resetting here clears any lock left over from an earlier session.
        canPlay = true;
        notificationManager = (NotificationManager) App.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 当系统SDK版本大于26时，需要加此句，才能创建Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to Notification.Builder in
            // buildNotification. Low importance, no lights and no vibration keep repeated updates
            // quiet.
            NotificationChannel notificationChannel = new NotificationChannel("pro_10004",
                    "channel_pro_play_new",
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private static BroadcastReceiver screenOffReceiver;

    public static void registerScreenOffReceiver() {
        // The guard stops a repeated call from registering a second receiver. Unregistering clears
        // the field, so a later call can register again.
        if (screenOffReceiver == null) {
            screenOffReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        // The names are read at the moment the screen turns off, so the lock
                        // screen page shows whatever the last playChapter stored.
                        ARouter.getInstance().build("/lockscreen/page")
                                .withString("bookName", bookName)
                                .withString("chapterName", chapterName)
                                .navigation(context);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            App.getInstance().context.registerReceiver(screenOffReceiver, filter);
        }
    }

    public static void unregisterScreenOffReceiver() {
        if (screenOffReceiver != null) {
            //注销广播
            App.getInstance().context.unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    public static OnVoiceListener getVoiceListener() {
        return voiceListener;
    }

    public static OnEnergyListener getEnergyListener() {
        return energyListener;
    }

    /**
     * Needed for the foreground calls. While it is null, the listeners still post the notification
     * but skip startForeground and stopForeground.
     */
    public static void setService(Service s) {
        service = s;
    }


    /**
     * Read only when the launch intent is first built, so extras set after the first notification
     * are not attached.
     */
    public static void setExtras(Bundle e) {
        extras = e;
    }

    /**
     * 显示一个通知.
     *
     * @return 显示的通知
     */
    public static Notification showNotification() {
        Context context = App.getInstance().context;
        notification = buildNotification(context);
        // Plain assignment replaces any flags the builder set, leaving only the ongoing flag. The
        // fixed id 1 makes each post replace the previous notification instead of adding another.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(1, notification);
        return notification;
    }

    /**
     * 刷新通知
     *
     * @return 显示的通知
     */
    public static Notification refreshNotification() {
        // Does the same steps as showNotification; both rebuild the whole notification from the
        // current static state.
        Context context = App.getInstance().context;
        notification = buildNotification(context);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(1, notification);
        return notification;
    }


    /**
     * 取消通知通知栏.
     */
    public static void cancelNotification() {
        try {
            if (service != null) {
                //移除前台保活通知
                service.stopForeground(true);
            }
            notificationManager.cancelAll();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private static Notification buildNotification(Context context) {
        // Built once and cached. It opens the app's launcher activity, reusing an existing
        // instance at the top of its task, and NEW_TASK lets it start from outside an activity.
        if (launchIntent == null) {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (extras != null) {
                launchIntent.putExtras(extras);
            }
            launchIntent.setAction(Intent.ACTION_VIEW);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each build.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //对于8.0系统的兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On 8.0 and later, importance comes from the channel created in
            // createNotificationChannel.
            return new Notification.Builder(context, "pro_10004")
                    //设置pendingIntent
                    .setContentIntent(pendingIntent)
                    //设置状态栏提示文字
                    .setTicker(chapterName)
                    //设置通知小图标
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOngoing(true)
                    .setCustomBigContentView(buildLargeRemoteViews(context, bookName, chapterName))
                    .setCustomContentView(buildRemoteViews(context, bookName, chapterName))
                    .build();
        } else {
            // Below 8.0 there is no channel, so maximum priority is set on the builder and the
            // small layout goes through setContent.
            return new NotificationCompat.Builder(context)
                    //设置pendingIntent
                    .setContentIntent(pendingIntent)
                    //设置状态栏提示文字
                    .setTicker(chapterName)
                    //设置通知小图标
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true)
                    .setCustomBigContentView(buildLargeRemoteViews(context, bookName, chapterName))
                    .setContent(buildRemoteViews(context, bookName, chapterName))
                    .build();
        }

    }

    private static RemoteViews buildRemoteViews(Context context, String bookName, String chapter) {
        // An empty book name falls back to the chapter name, and a null result becomes an empty
        // string. playChapter always stores a bracketed name, so this fallback only applies before
        // the first chapter.
        if (TextUtils.isEmpty(bookName)) {
            bookName = chapter;
        }
        if (bookName == null) bookName = "";
        Bitmap bitmap = null;
        final String bookImgUrl = BusinessTransfer.$().getVoiceController().getBookImgUrl();
        // A cache hit needs a stored bitmap, a non-empty stored URL and an exact match with the
        // current URL. On a miss, the placeholder icon is shown now and an asynchronous load
        // starts; when it finishes, showNotification rebuilds with the cached cover.
        if (albumBitmap != null
                && albumBitmap.bitmap != null
                && !TextUtils.isEmpty(albumBitmap.bookImgUrl)
                && albumBitmap.bookImgUrl.equals(bookImgUrl)) {
            bitmap = albumBitmap.bitmap;
        } else {
            loadAlbumCover(context);
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        if (bitmap != null) {
            contentView.setImageViewBitmap(R.id.media_icon, bitmap);
        } else {
            contentView.setImageViewResource(R.id.media_icon, R.drawable.icon_share);
        }

        // The title and subtitle colours are taken from the system's default notification layout,
        // so the custom layout follows the shade's text colours.
        int titleColor = getTitleColor(context);
        contentView.setTextViewText(R.id.media_title, chapter);
        contentView.setTextColor(R.id.media_title, titleColor);

        int contentColor = getContentColor(context);
        contentView.setTextViewText(R.id.media_sub_title, bookName);
        contentView.setTextColor(R.id.media_sub_title, contentColor);

        boolean isDarkBackground = isDarkBackground(App.getInstance().context);

        // All four buttons use the same broadcast action, sent to this app only (from API 26 a
        // manifest receiver gets no implicit broadcast). PendingIntents that differ only in
        // extras count as the same one, so the request codes 0–3 keep them apart. Without them,
        // FLAG_UPDATE_CURRENT would overwrite one button's "action" extra with another's.
        Intent playOrPauseIntent = new Intent("com.baidu.soundroad.action.NOTIFY_STATUS_BAR").setPackage(context.getPackageName());
        // Both the controller's check and the local energy lock must allow play. If either does
        // not, the broadcast is still sent but without an action extra, and getPlayIcon shows the
        // grey icon.
        boolean currentCanPlay = BusinessTransfer.$().getVoiceController().currentCanPlay() && canPlay;
        if (currentCanPlay) {
            playOrPauseIntent.putExtra("action", "play_or_pause");
        }
        PendingIntent playOrPausePendingIntent = PendingIntent.getBroadcast(context, 0, playOrPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setImageViewResource(R.id.media_pause_or_play, getPlayIcon(isDarkBackground));
        contentView.setOnClickPendingIntent(R.id.media_pause_or_play, playOrPausePendingIntent);

        Intent nextIntent = new Intent("com.baidu.soundroad.action.NOTIFY_STATUS_BAR").setPackage(context.getPackageName());
        // Next and previous get an action only when such a chapter exists. This matches the grey
        // icons chosen by getNextIcon and getPreIcon.
        if (BusinessTransfer.$().getVoiceController().hasNextChapter())
            nextIntent.putExtra("action", "next");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setImageViewResource(R.id.media_next, getNextIcon(isDarkBackground));
        contentView.setOnClickPendingIntent(R.id.media_next, nextPendingIntent);

        Intent preIntent = new Intent("com.baidu.soundroad.action.NOTIFY_STATUS_BAR").setPackage(context.getPackageName());
        if (BusinessTransfer.$().getVoiceController().hasPreChapter())
            preIntent.putExtra("action", "pre");
        PendingIntent prePendingIntent = PendingIntent.getBroadcast(context, 2, preIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setImageViewResource(R.id.media_pre, getPreIcon(isDarkBackground));
        contentView.setOnClickPendingIntent(R.id.media_pre, prePendingIntent);

        Intent closeIntent = new Intent("com.baidu.soundroad.action.NOTIFY_STATUS_BAR").setPackage(context.getPackageName());

        // Close always carries its action, and its icon is never greyed.
        closeIntent.putExtra("action", "close");

        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 3, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setImageViewResource(R.id.media_close, getCloseIcon(isDarkBackground));
        contentView.setOnClickPendingIntent(R.id.media_close, closePendingIntent);
        return contentView;
    }

    /**
     * Builds the expanded layout with the same content, cover rule and four buttons as
     * buildRemoteViews. It uses the same request codes 0 to 3, so both layouts share four
     * PendingIntents, and a change to one button's extras must be made in both methods.
     */
    private static RemoteViews buildLargeRemoteViews(Context context, String bookName, String chapter) {
        if (TextUtils.isEmpty(bookName)) {
            bookName = chapter;
        }
        if (bookName == null) bookName = "";
        Bitmap bitmap = null;
        final String bookImgUrl = BusinessTransfer.$().getVoiceController().getBookImgUrl();
        if (albumBitmap != null
                && albumBitmap.bitmap != null
                && !TextUtils.isEmpty(albumBitmap.bookImgUrl)
                && albumBitmap.bookImgUrl.equals(bookImgUrl)) {
            bitmap = albumBitmap.bitmap;
        } else {
            loadAlbumCover(context);
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_large);
        if (bitmap != null) {
            contentView.setImageViewBitmap(R.id.media_icon, bitmap);
        } else {
            contentView.setImageViewResource(R.id.media_icon, R.drawable.icon_share);
        }

        int titleColor = getTitleColor(context);
        contentView.setTextViewText(R.id.media_title, chapter);
        contentView.setTextColor(R.id.media_title, titleColor);

        int contentColor = getContentColor(context);
        contentView.setTextViewText(R.id.media_sub_title, bookName);
        contentView.setTextColor(R.id.media_sub_title, contentColor);

        boolean isDarkBackground = isDarkBackground(App.getInstance().context);

        Intent playOrPauseIntent = new Intent("com.baidu.soundroad.action.NOTIFY_STATUS_BAR").setPackage(context.getPackageName());
        boolean currentCanPlay = BusinessTransfer.$().getVoiceController().currentCanPlay() && canPlay;
        if (currentCanPlay) {
            playOrPauseIntent.putExtra("action", "play_or_pause");
        }
        PendingIntent playOrPausePendingIntent = PendingIntent.getBroadcast(context, 0, playOrPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setImageViewResource(R.id.media_pause_or_play, getPlayIcon(isDarkBackground));
        contentView.setOnClickPendingIntent(R.id.media_pause_or_play, playOrPausePendingIntent);

        Intent nextIntent = new Intent("com.baidu.soundroad.action.NOTIFY_STATUS_BAR").setPackage(context.getPackageName());
        if (BusinessTransfer.$().getVoiceController().hasNextChapter())
            nextIntent.putExtra("action", "next");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setImageViewResource(R.id.media_next, getNextIcon(isDarkBackground));
        contentView.setOnClickPendingIntent(R.id.media_next, nextPendingIntent);

        Intent preIntent = new Intent("com.baidu.soundroad.action.NOTIFY_STATUS_BAR").setPackage(context.getPackageName());
        if (BusinessTransfer.$().getVoiceController().hasPreChapter())
            preIntent.putExtra("action", "pre");
        PendingIntent prePendingIntent = PendingIntent.getBroadcast(context, 2, preIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setImageViewResource(R.id.media_pre, getPreIcon(isDarkBackground));
        contentView.setOnClickPendingIntent(R.id.media_pre, prePendingIntent);

        Intent closeIntent = new Intent("com.baidu.soundroad.action.NOTIFY_STATUS_BAR").setPackage(context.getPackageName());

        closeIntent.putExtra("action", "close");

        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 3, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setImageViewResource(R.id.media_close, getCloseIcon(isDarkBackground));
        contentView.setOnClickPendingIntent(R.id.media_close, closePendingIntent);
        return contentView;
    }


    private static void loadAlbumCover(final Context context) {
        // The URL is captured when the load starts, so the stored entry records the URL the bitmap
        // came from, even if the book changes before it arrives.
        final String bookImgUrl = BusinessTransfer.$().getVoiceController().getBookImgUrl();
        Glide.with(context)
                .load(bookImgUrl)
                .asBitmap()
                .override(100, 100)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        setAlbumBitmap(resource, glideAnimation);
                    }

                    public void setAlbumBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // On success the cover is stored and the notification is reposted. That
                        // rebuild finds a matching URL and does not load again unless the current
                        // URL changed in the meantime. A failed load never reaches this callback,
                        // so the placeholder stays.
                        if (resource != null) {
                            albumBitmap = new AlbumBitmap(resource, bookImgUrl);
                            showNotification();
                        }
                    }
                });
    }

    private static int getPlayIcon(boolean isDarkBackground) {
        // Example: unlocked and playing on a dark background gives the dark pause icon, while
        // paused gives the dark play icon. Locked gives a grey play icon whether or not audio is
        // playing.
        boolean currentCanPlay = BusinessTransfer.$().getVoiceController().currentCanPlay() && canPlay;
        if (!currentCanPlay) {
            return isDarkBackground ? R.drawable.ic_media_play_dark_grey : R.drawable.ic_media_play_light_grey;
        }
        return BusinessTransfer.$().getVoiceController().isPlaying() ? isDarkBackground ? R.drawable.ic_media_pause_dark : R.drawable.ic_media_pause_light
                : (isDarkBackground ? R.drawable.ic_media_play_dark : R.drawable.ic_media_play_light);
    }

    private static int getNextIcon(boolean isDarkBackground) {
        return BusinessTransfer.$().getVoiceController().hasNextChapter() ? isDarkBackground ? R.drawable.ic_media_next_dark : R.drawable.ic_media_next_light
                : (isDarkBackground ? R.drawable.ic_media_next_dark_grey : R.drawable.ic_media_next_light_grey);
    }

    private static int getPreIcon(boolean isDarkBackground) {
        return BusinessTransfer.$().getVoiceController().hasPreChapter() ? isDarkBackground ? R.drawable.ic_media_pre_dark : R.drawable.ic_media_pre_light
                : (isDarkBackground ? R.drawable.ic_media_pre_dark_grey : R.drawable.ic_media_pre_light_grey);
    }

    private static int getCloseIcon(boolean isDarkBackground) {
        return isDarkBackground ? R.drawable.ic_media_close_dark : R.drawable.ic_media_close_light;
    }


    /**
     * Pairs a cover bitmap with its source URL, so a cache hit can be checked against the
     * controller's current URL.
     */
    static class AlbumBitmap {

        Bitmap bitmap;
        String bookImgUrl;

        public AlbumBitmap(Bitmap bitmap, String bookImgUrl) {
            this.bitmap = bitmap;
            this.bookImgUrl = bookImgUrl;
        }
    }

    public static class OnVoiceListener implements IVoiceController.OnVoiceListener {

        OnVoiceListener() {
        }

        @Override
        public void playChapter(String bookName, String chapterName, IVoiceController.EnergyState state) {
            // Example: book "Journey" and chapter "Ch 1" store 《Journey》 and "Ch 1". The chapter
            // becomes the title line and ticker, and the bracketed name becomes the subtitle.
            Notifier.bookName = "《" + bookName + "》";
            Notifier.chapterName = chapterName;
            Notification n = showNotification();
            // Promoting with the same id 1 makes the notification just posted the service's
            // foreground notification.
            if (service != null && n != null) {
                service.startForeground(1, n);
            }
        }

        @Override
        public void onStateChanged(IVoiceController.State newState) {

        }

        @Override
        public void onPlay(IVoiceController.EnergyState state, int wholeTime) {
            // Starting playback clears any energy or pay-area lock, so the play button becomes
            // active again.
            canPlay = true;
            Notification n = showNotification();
            if (service != null && n != null) {
                service.startForeground(1, n);
            }
        }

        @Override
        public void onProgress(int currentPosition, int totalPosition) {
        }

        @Override
        public void onPause() {
            // stopForeground(false) takes the service out of the foreground but keeps the
            // refreshed notification in the shade.
            refreshNotification();
            if (service != null) {
                service.stopForeground(false);
            }
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onBookEnd() {
            refreshNotification();
            if (service != null) {
                service.stopForeground(false);
            }
        }
    }

    public static class OnEnergyListener implements IVoiceController.OnEnergyListener {

        OnEnergyListener() {
        }

        @Override
        public void lockOnEnergyLess() {
            // Both locks grey out the play button on this rebuild and take the service out of the
            // foreground while keeping the notification.
            canPlay = false;
            refreshNotification();
            if (service != null) {
                service.stopForeground(false);
            }
        }

        @Override
        public void lockOnPayArea(boolean continueListen) {
            canPlay = false;
            refreshNotification();
            if (service != null) {
                service.stopForeground(false);
            }
        }
    }

    // 系统通知标题颜色接近黑色时返回true
    private static boolean isDarkBackground(Context context) {
        // Returns true when the system title colour is within the similarity distance of black;
        // the icon getters then pick their dark variants.
        int titleC = getTitleColor(context);
        int similarC = Color.BLACK;
        return isColorSimilar(similarC, titleC);
    }

    // 从系统默认通知布局中读取标题文字颜色
    private static int getTitleColor(Context context) {
        // Builds an empty default notification and inflates its layout to read the colour the
        // system uses for titles. Black is returned if there is no content view or if any step
        // throws.
        int color = Color.BLACK;
        try {
            NotificationCompat.Builder b = new NotificationCompat.Builder(context);
            Notification notification = b.build();
            RemoteViews contentView = notification.contentView;
            if (contentView == null) {
                return color;
            }
            int newLayoutId = contentView.getLayoutId();
            final ViewGroup parent = (ViewGroup) LayoutInflater.from(context).inflate(newLayoutId, null);
            TextView title = (TextView) parent.findViewById(android.R.id.title);
            if (title != null) {
                color = title.getCurrentTextColor();
            } else {
                // If no view uses the platform title id, the last TextView found by the
                // depth-first walk supplies the colour.
                color = findLastTextColor(parent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return color;
    }

    // 从系统默认通知布局中读取正文文字颜色
    private static int getContentColor(Context context) {
        int color = Color.BLACK;
        try {
            NotificationCompat.Builder b = new NotificationCompat.Builder(context);
            // The marker text lets findContentTextColor pick out the TextView that shows content
            // text among the others in the default layout.
            b.setContentText("content");
            Notification notification = b.build();
            RemoteViews contentView = notification.contentView;
            if (contentView == null) {
                return color;
            }
            // apply both inflates the remote views and sets their texts, and the marker lookup
            // depends on that. Inflating only the layout id, as getTitleColor does, would leave
            // the marker text unset.
            final ViewGroup content = (ViewGroup) contentView.apply(context, new FrameLayout(context));
            color = findContentTextColor(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return color;
    }

    private static int findContentTextColor(ViewGroup content) {
        List<TextView> textViews = new ArrayList<>();
        collectTextViews(content, textViews);
        for (TextView tv : textViews) {
            String text = tv.getText().toString();
            // The first TextView in traversal order that shows exactly the marker wins; if none
            // matches, black is returned.
            if ("content".equals(text)) {
                return tv.getCurrentTextColor();
            }
        }
        return Color.BLACK;
    }

    private static int findLastTextColor(ViewGroup parent) {
        List<TextView> textViews = new ArrayList<>();
        collectTextViews(parent, textViews);
        TextView lastTv = null;
        for (TextView tv : textViews) {
            // Each TextView that passes the size check replaces the previous one, so the last
            // passing one in traversal order is used. An empty list gives black.
            if (tv.getTextSize() > -1) {
                lastTv = tv;
            }
        }
        if (lastTv != null) {
            return lastTv.getCurrentTextColor();
        }
        return Color.BLACK;
    }

    private static void collectTextViews(View parent, List<TextView> result) {
        // Walks the tree depth-first: groups are only descended into, and only leaf TextViews are
        // collected, in child order.
        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            for (int i = 0; i < vg.getChildCount(); i++) {
                collectTextViews(vg.getChildAt(i), result);
            }
        } else {
            if (parent instanceof TextView) {
                result.add((TextView) parent);
            }
        }
    }

    private static boolean isColorSimilar(int color1, int color2) {
        // Two colours count as similar when their Euclidean distance in RGB is under 180. Each
        // channel runs from 0 to 255, so the largest distance, from black to white, is about
        // 441.7.
        int similarValue = 180;

        // Alpha is forced to opaque and each channel is masked to 0–255 after shifting. Alpha
        // therefore never affects the result, and the sign extension from the shift is removed.
        int pixR = 0xff & ((color1 | 0xff000000) >> 16);
        int pixG = 0xff & ((color1 | 0xff000000) >> 8);
        int pixB = 0xff & (color1 | 0xff000000);

        int newpixR = 0xff & ((color2 | 0xff000000) >> 16);
        int newpixG = 0xff & ((color2 | 0xff000000) >> 8);
        int newpixB = 0xff & (color2 | 0xff000000);

        int newR = pixR - newpixR;
        int newG = pixG - newpixG;
        int newB = pixB - newpixB;

        // Example: black against 0xFF333333 differs by 51 per channel, giving sqrt(3 × 2601) ≈
        // 88.3, which is below 180. 0xFF9E9E9E gives about 273.7, so it is not similar.
        return (Math.sqrt(newR * newR + newG
                * newG + newB * newB) < similarValue);
    }

}

/*
 * Drives an in-app update: reads the update settings saved in the eldara_upgrade_normal
 * preferences, decides whether the installed version qualifies, downloads the APK into the cache
 * directory and hands it to the installer once its MD5 matches. getInstance lazily creates a
 * shared instance whose settings are loaded once in the constructor, together with a notification
 * helper chosen by API level. startUpdate resets the progress throttle, shows the start
 * notification, then calls downloadApk, whose callbacks update and finally replace that
 * notification. Every notification uses id 1001, so each state replaces the one before.
 */
package eldara.business.update.xpage.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import component.net.NetHelper;
import component.net.callback.DownloadProgressCallback;
import component.toolkit.utils.App;
import component.toolkit.utils.SPUtils;

import java.io.File;
import java.io.FileNotFoundException;

import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.FileUtil;
import uniform.custom.utils.YdProToastUtils;

import eldara.business.update.R;
import eldara.business.update.utils.UpdateUtils;
import eldara.business.update.widgets.NotifyOreoProgressBar;
import eldara.business.update.widgets.NotifyProgressBar;
import eldara.business.update.xpage.view.activity.XPageUpdateActivity;

public class XPageUpdateManager {
    private static XPageUpdateManager instance;

    private String verStart;
    private String verEnd;
    private String description;
    private String downloadUrl;
    /**
     * Zero makes canUpdate return false.
     */
    private int inActivity;
    private String appMd5;
    private static String apkFileName = "eldara.apk";
    private static String cacheDir;
    private static String apkPath;
    private NotifyProgressBar notifyProgressBar;
    private NotifyOreoProgressBar notifyOreoProgressBar;

    private int lastProgress = 0;
    /**
     * Both start at 0, so the first callback with received bytes always refreshes: its progress is
     * at least 1 and the clock is far past 0.
     */
    private long lastUpdateTime = 0;

    public XPageUpdateManager() {
        loadConfig();
    }

    public synchronized static XPageUpdateManager getInstance() {
        if(instance == null) {
            instance = new XPageUpdateManager();
        }
        return instance;
    }

    public String getDescription(){
        String des = App.getInstance().context.getString(R.string.update_default_description);
        if (!TextUtils.isEmpty(description)) {
            // Turns literal backslash-n pairs from the stored setting into real line breaks; the
            // field itself is rewritten, so the replacement happens once.
            if (description.contains("\\n")) {
                description = description.replace("\\n", "\n");
            }
            des = description;
        }
        return des;
    }

    private void loadConfig() {
        cacheDir = FileUtil.getCacheDirPath(App.getInstance().context);
        apkPath = cacheDir + File.separator + apkFileName;

        // If reading fails partway, the fields not yet read keep null or 0, which canUpdate treats
        // as no update and downloadApk as a failure.
        try{
            verStart = SPUtils.getInstance("eldara_upgrade_normal").getString("ver_start");
            verEnd = SPUtils.getInstance("eldara_upgrade_normal").getString("ver_end");
            downloadUrl = SPUtils.getInstance("eldara_upgrade_normal").getString("download_url");
            description = SPUtils.getInstance("eldara_upgrade_normal").getString("ver_desc");
            inActivity = SPUtils.getInstance("eldara_upgrade_normal").getInt("in_activity");
            appMd5=SPUtils.getInstance("eldara_upgrade_normal").getString("app_md5");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the helper for the running API level is built and the other stays null, so every
        // use must take the same version branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyOreoProgressBar = new NotifyOreoProgressBar();
        } else {
            notifyProgressBar = new NotifyProgressBar();
        }
    }

    public void startUpdate() {
        // Resetting the throttle lets a new download show progress from its first percent.
        lastProgress = 0;
        lastUpdateTime = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Clearing id 1001 first removes any result left from an earlier attempt before the
            // start notification reuses that id.
            notifyOreoProgressBar.cancelNotification(1001);
            notifyOreoProgressBar.showStart(1001,
                    UpdateUtils.createLaunchPendingIntent(3000));
        }else{
            notifyProgressBar.cancelNotification(1001);
            notifyProgressBar.showStart(1001,
                    UpdateUtils.createLaunchPendingIntent(3000));
        }

        downloadApk();
        YdProToastUtils.showToast("更新中...");
    }

    public boolean canUpdate() {
        // Returns false when the in-activity value is 0 or either version bound is empty;
        // otherwise UpdateUtils checks the installed versionName against the saved range.
        return inActivity == 0 || TextUtils.isEmpty(verStart) || TextUtils.isEmpty(verEnd) ?
                false : UpdateUtils.isVersionInRange(
                        DeviceUtil.getPackageInfo(App.getInstance().context).versionName, verStart, verEnd);
    }

    // Notification status passed to showResult: 1 = finished, 2 = failed.
    private void downloadApk() {
        // Without an expected MD5 nothing can be verified, so no download starts and a failure
        // result notification is shown.
        if (TextUtils.isEmpty(appMd5)||TextUtils.isEmpty(downloadUrl)) {
            showResult(2, UpdateUtils.createLaunchPendingIntent(3000));
            return;
        }
        File apkFile = new File(apkPath);
        try {
            // A cached APK whose MD5 already matches is installed straight away without
            // downloading again.
            if (apkFile.exists() && FileUtil.getFileMd5(apkFile).equals(appMd5)) {
                showResult(1, UpdateUtils.createInstallPendingIntent(apkPath, 3000));
                UpdateUtils.installApk(App.getInstance().context, apkFile);
            }else {
                if (TextUtils.isEmpty(downloadUrl)) {
                    YdProToastUtils.showToast("下载URL错误");
                    showResult(2, UpdateUtils.createLaunchPendingIntent(3000));
                } else {
                    // Overwrite lets an outdated or incomplete eldara.apk in the cache be replaced
                    // by the new download.
                    NetHelper.getInstance().newDownloadRequest()
                            .url(downloadUrl)
                            .fileDir(cacheDir)
                            .fileName(apkFileName)
                            .build().setOverwrite(true)
                            .execute(new DownloadProgressCallback(){
                        @Override
                        public void onProgress(long receivedBytes, long total, long timeLefts) {
                            super.onProgress(receivedBytes, total, timeLefts);
                            if (receivedBytes > 0 && total > 0) {
                                // Multiplying in long before dividing keeps the percent exact for
                                // large files: 45,000,000 of 90,000,000 bytes gives 50, and 512 of
                                // 100,000 gives 0, which is raised to 1 below.
                                int progress = (int) (receivedBytes * 100 / total);
                                if (progress < 1) {
                                    progress = 1;
                                }
                                long now = System.currentTimeMillis();
                                long elapsed = now - lastUpdateTime;
                                // refresh the notification at most once per second and per percent
                                if ((progress - lastProgress) >= 1 && elapsed > 1000) {
                                    lastProgress = progress;
                                    lastUpdateTime = now;

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        notifyOreoProgressBar.updateProgress(1001,
                                                progress);
                                    }else{
                                        notifyProgressBar.updateProgress(1001,
                                                progress);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // The finished file is hashed again, and a missing or different hash
                            // reports failure instead of installing.
                            String md5 = FileUtil.computeFileMd5(apkFile);
                            if (TextUtils.isEmpty(md5)||!md5.equals(appMd5)) {
                                showResult(2, UpdateUtils.createLaunchPendingIntent(3000));
                            }else {
                                showResult(1, UpdateUtils.createInstallPendingIntent(apkPath, 3000));
                                UpdateUtils.installApk(App.getInstance().context, apkFile);
                            }
                        }

                        @Override
                        public void onFail(Exception error) {
                            super.onFail(error);
                            // Any download error ends in the failure notification, whose tap
                            // target is the launch intent.
                            showResult(2, UpdateUtils.createLaunchPendingIntent(3000));
                        }
                    });
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Shows the result notification of id 1001 on either notification bar.
    private void showResult(int status, PendingIntent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyOreoProgressBar.showResult(1001, status, intent);
        }else{
            notifyProgressBar.showResult(1001, status, intent);
        }
    }

    public void showUpdatePage(Activity mActivity) {
        // A null activity is ignored; overridePendingTransition(0, 0) opens the update page with
        // no animation.
        if(null != mActivity) {
            Intent intent = new Intent(mActivity, XPageUpdateActivity.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(0, 0);
        }
    }
}

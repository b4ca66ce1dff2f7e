/*
 * Checks a remote service for a newer build, keeps the returned update info, and drives one
 * download notification through its progress and result states. checkUpdate configures the shared
 * ClientUpdater and reports, on the main thread, whether the stored info names a higher version
 * code with status "1". getDescription and startDownload then read that same stored info. The
 * broadcast receiver feeds progress and download states back through updateProgress and the three
 * result methods, which all address notification id 2010. Progress refreshes are throttled by
 * lastProgress and lastUpdateTime, which startDownload resets.
 */
package eldara.business.update.normal.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import business.interfaces.IUpdateManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import component.thread.FunctionalThread;
import component.toolkit.helper.MarketChannelHelper;
import component.toolkit.utils.App;
import component.toolkit.utils.LogUtils;

import org.json.JSONObject;

import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.YdProToastUtils;

import eldara.business.update.R;
import eldara.business.update.utils.UpdateUtils;
import eldara.business.update.widgets.NotifyOreoProgressBar;
import eldara.business.update.widgets.NotifyProgressBar;

public class LcUpdateManager {

    /**
     * Lazily created shared instance; only getInstance assigns it.
     */
    private static LcUpdateManager instance;
    private ClientUpdater updater;
    private static String TAG = "LcUpdateManager";
    /**
     * Result of the last check that reached onCompleted with a callback given; it stays null until
     * then, and startDownload does nothing while it is null.
     */
    private ClientUpdateInfo updateInfo;
    /**
     * Only one of the two bars is created, chosen by the same SDK check that every later use
     * repeats, so the other one stays null.
     */
    private NotifyProgressBar progressBar;
    private NotifyOreoProgressBar oreoProgressBar;

    /**
     * 上一次更新进度
     */
    private int lastProgress = 0;

    /**
     * Wall-clock millis of the last notification refresh; 0 lets the first progress after a reset
     * pass the one-second check.
     */
    private long lastUpdateTime = 0;

    public LcUpdateManager() {
        initUpdater();
    }

    /**
     * synchronized so two threads cannot both see null and build two managers.
     */
    public static synchronized LcUpdateManager getInstance() {
        if (instance == null) {
            instance = new LcUpdateManager();
        }
        return instance;
    }


    public String getDescription() {
        // Falls back to the bundled default text when no info has been fetched or its changelog is
        // empty.
        String description = App.getInstance().app.getString(R.string.update_default_description);
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.mChangelog)) {
            description = updateInfo.mChangelog;
        }
        return description;
    }


    /**
     * 初始化Updater
     */
    public void initUpdater() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oreoProgressBar = new NotifyOreoProgressBar();
        } else {
            progressBar = new NotifyProgressBar();
        }
        updater = ClientUpdater.getInstance(App.getInstance().app);
        updater.setUseCFG(false);
        updater.setUseRSA(true);
        updater.setDownloadPublicKey(true);
        // The authority is the package name plus ".fileProvider", the same string UpdateUtils
        // builds for install URIs, so both must match a provider declared for the app.
        updater.setFileProvider(App.getInstance().app.getPackageName() + ".fileProvider");
    }

    /**
     * 检查是否有更新
     */
    public void checkUpdate(final IUpdateManager.LcUpdateManagerCallBack callback) {
        if (updater == null && callback != null) {
            callback.lcUpdateCallBack(false);
        }

        // Request parameters are set again on each check, before appLaunchedCheckUpdate runs; the
        // channel id comes from the market channel helper.
        updater.setOsName("eldara");
        updater.setTypeId("0");
        updater.setFrom(MarketChannelHelper.getInstance(App.getInstance().app).getChannelId());
        updater.appLaunchedCheckUpdate(new IClientUpdaterCallback() {

            @Override
            public void onError(JSONObject errJSON) {
                if (callback != null) {
                    // SDK callbacks are re-posted to the main thread so the caller may touch UI;
                    // errors and exceptions report false.
                    FunctionalThread.getInstance().plan(new Runnable() {
                        @Override
                        public void run() {
                            callback.lcUpdateCallBack(false);
                        }
                    }).onMainThread().execute();
                }
            }

            @Override
            public void onCompleted(ClientUpdateInfo info, RuleInfo ruleInfo) {
                if (callback != null) {
                    // Stored before the post so that hasNewVersion, run later on the main thread,
                    // reads this result.
                    updateInfo = info;
                    FunctionalThread.getInstance().plan(new Runnable() {
                        @Override
                        public void run() {
                            callback.lcUpdateCallBack(hasNewVersion());
                        }
                    }).onMainThread().execute();
                }
            }

            @Override
            public void onException(JSONObject errJSON) {
                LogUtils.e(TAG, "on exception");
                if (callback != null) {
                    FunctionalThread.getInstance().plan(new Runnable() {
                        @Override
                        public void run() {
                            callback.lcUpdateCallBack(false);
                        }
                    }).onMainThread().execute();
                }
            }

            @Override
            public void onFetched(JSONObject errJSON) {
                LogUtils.e(TAG, "on exception");
            }
        });


    }

    /**
     * Example: local version code 120 with mVercode "121" and mStatus "1" gives true; mStatus "0"
     * or mVercode "120" gives false. A non-numeric mVercode throws inside the try and also gives
     * false, and an empty one counts as 0, so it cannot beat a positive local code.
     */
    private boolean hasNewVersion() {
        boolean hasNew = false;
        try {
            if (updateInfo != null) {
                int localVer = DeviceUtil.getPackageInfo(App.getInstance().app).versionCode;
                int serverVer = 0;
                serverVer = TextUtils.isEmpty(updateInfo.mVercode) ? 0 : Integer.parseInt(updateInfo.mVercode);

                hasNew = !TextUtils.isEmpty(updateInfo.mStatus) && "1".equals(updateInfo.mStatus) && serverVer > localVer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNew;
    }

    /**
     * 开始下载新版本
     */
    public void startDownload() {
        if (updateInfo != null) {

            // Resets the throttle so the new download's first progress broadcast is shown at once.
            this.lastProgress = 0;
            this.lastUpdateTime = 0;

            // The download call runs off the main thread; its progress arrives later through
            // UpdateBroadcastReceiver.
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    ClientUpdater.getInstance(App.getInstance().app).startDownload(updateInfo, null);
                }
            }).onBackground().execute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Clears any earlier result notification under the same id before progress starts
                // refreshing it.
                oreoProgressBar.cancelNotification(2010);
            } else {
                progressBar.cancelNotification(2010);
            }
            YdProToastUtils.showToast("更新中...");
        }
    }

    /**
     * 更新下载进度
     *
     * @param progress 下载进度
     */
    public void updateProgress(int progress) {
        // Example with lastProgress 40: a 45 arriving 600 ms after the last refresh is dropped,
        // while a 47 arriving 1100 ms after it is drawn and becomes lastProgress. A value that
        // does not rise, such as a repeated 47, is never drawn.
        long curentTime = System.currentTimeMillis();
        long time = curentTime - lastUpdateTime;
        // 进度至少增加1且距上次刷新至少1秒才更新通知
        if (progress - lastProgress >= 1 && time >= 1000L) {
            lastProgress = progress;
            lastUpdateTime = curentTime;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                oreoProgressBar.updateProgress(2010, progress);
            } else {
                progressBar.updateProgress(2010, progress);
            }
        }
    }

    /**
     * 下载取消
     */
    public void onDownloadCancelled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Result code 0 is used for cancel, 1 for finish and 2 for failure; each result
            // notification opens the app through a launch intent with request code 3010.
            oreoProgressBar.showResult(2010, 0, UpdateUtils.createLaunchPendingIntent(3010));
        } else {
            progressBar.showResult(2010, 0, UpdateUtils.createLaunchPendingIntent(3010));
        }
    }


    /**
     * 下载失败
     */
    public void onDownloadFailed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oreoProgressBar.showResult(2010, 2, UpdateUtils.createLaunchPendingIntent(3010));
        } else {
            progressBar.showResult(2010, 2, UpdateUtils.createLaunchPendingIntent(3010));
        }
    }

    /**
     * 下载完成
     */
    public void onDownloadFinished() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oreoProgressBar.showResult(2010, 1, UpdateUtils.createLaunchPendingIntent(3010));
        } else {
            progressBar.showResult(2010, 1, UpdateUtils.createLaunchPendingIntent(3010));
        }
    }

    /**
     * 打开更新弹框页
     */
    public void openUpdatePage(Context context) {
        if (context != null) {
            // The route matches the @Route path on LcUpdateActivity, which shows the update
            // dialog.
            ARouter.getInstance().build("/update/lc").withTransition(R.anim.anim_activity_in, R.anim.anim_activity_out).navigation(context);
        }
    }
}

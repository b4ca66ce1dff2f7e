// Stand-in for the Baidu client update SDK (com.baidu.clientupdate). There is no update server behind
// it: a check always completes with "no update" (status "0", the installed version code), and a
// download has no package to fetch, so it ends with the FAILED state broadcast.
package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Checks for a newer app package and downloads it. Results of a check come to the callback on a
 * worker thread; download states go out as broadcasts to the app's own package.
 */
public class ClientUpdater {

    private static ClientUpdater instance;

    private final Context context;
    private boolean useCfg;
    private boolean useRsa;
    private boolean downloadPublicKey;
    private String fileProvider;
    private String osName;
    private String typeId;
    private String from;

    private ClientUpdater(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ClientUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ClientUpdater(context);
        }
        return instance;
    }

    public void setUseCFG(boolean useCfg) {
        this.useCfg = useCfg;
    }

    public void setUseRSA(boolean useRsa) {
        this.useRsa = useRsa;
    }

    public void setDownloadPublicKey(boolean downloadPublicKey) {
        this.downloadPublicKey = downloadPublicKey;
    }

    public void setFileProvider(String authority) {
        this.fileProvider = authority;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Checks for an update of the installed package. Always answers, on a worker thread: onCompleted
     * with no update offered, or onError when the installed version cannot be read.
     */
    public void appLaunchedCheckUpdate(final IClientUpdaterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClientUpdateInfo info = new ClientUpdateInfo();
                try {
                    info.mVercode = String.valueOf(context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    callback.onError(new JSONObject(Collections.singletonMap("msg", String.valueOf(e))));
                    return;
                }
                info.mStatus = "0";
                info.mChangelog = "";
                callback.onCompleted(info, new RuleInfo());
            }
        }, "ClientUpdater").start();
    }

    /**
     * Starts downloading the package of info. With no update server there is no package, so the
     * download ends at once with a FAILED status broadcast. The app passes no listener.
     */
    public void startDownload(ClientUpdateInfo info, Object listener) {
        Intent intent = new Intent("com.baidu.clientupdate.download.STATUS_CHANGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("download", new Download(osName + "_" + info.mVercode + ".apk", DownloadState.FAILED));
        context.sendBroadcast(intent);
    }
}

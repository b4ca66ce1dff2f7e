// Stand-in for the Baidu client update SDK (com.baidu.clientupdate). Its update server is the placeholder
// https://update.example, reached through the host setting as the app's own requests are: a check asks it for
// the newest release of the installed package, and a download fetches the package of the release it offered,
// broadcasting the download's progress and end to the app's own package.
package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import component.net.util.OkHttpUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Checks for a newer app package and downloads it. Results of a check come to the callback on a
 * worker thread; download states go out as broadcasts to the app's own package.
 */
public class ClientUpdater {

    /** The update server's check of an installed package. */
    private static final String CHECK_URL = "https://update.example/clientupdate/check";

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
     * Asks the update server for the newest release of the installed package. Answers on a worker
     * thread: onFetched with the server's answer, then onCompleted with status "1", the release's
     * version code, change log and package address when a release is offered, else status "0";
     * onError when the server can't be reached, onException when its answer can't be read.
     */
    public void appLaunchedCheckUpdate(final IClientUpdaterCallback callback) {
        PackageInfo installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onError(error(e));
            return;
        }
        HttpUrl url = HttpUrl.parse(CHECK_URL).newBuilder().addQueryParameter("package", installed.packageName)
                .addQueryParameter("versionname", installed.versionName)
                .addQueryParameter("versioncode", String.valueOf(installed.versionCode))
                .addQueryParameter("osname", osName).addQueryParameter("typeid", typeId)
                .addQueryParameter("from", from).build();
        OkHttpUtil.getInstance().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(error(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response answered = response) {
                    if (!answered.isSuccessful()) {
                        callback.onError(error("HTTP " + answered.code()));
                        return;
                    }
                    JSONObject answer = new JSONObject(answered.body().string());
                    callback.onFetched(answer);
                    JSONObject data = answer.getJSONObject("data");
                    ClientUpdateInfo info = new ClientUpdateInfo();
                    info.mStatus = data.getString("status");
                    info.mVercode = data.optString("vercode");
                    info.mChangelog = data.optString("changelog");
                    info.mDownloadUrl = data.optString("download_url");
                    callback.onCompleted(info, new RuleInfo());
                } catch (JSONException e) {
                    callback.onException(error(e));
                }
            }
        });
    }

    /**
     * Downloads the package of info into the app's files on the calling thread, broadcasting its
     * progress in percent (PROGRESS_CHANGE) as it comes, then its end (STATUS_CHANGE with FINISH, or
     * FAILED when the package can't be fetched). The app passes no listener.
     */
    public void startDownload(ClientUpdateInfo info, Object listener) {
        String fileName = osName + "_" + info.mVercode + ".apk";
        DownloadState end = DownloadState.FAILED;
        try (Response response = OkHttpUtil.getInstance().newCall(new Request.Builder().url(info.mDownloadUrl).build()).execute()) {
            if (response.isSuccessful()) {
                long total = response.body().contentLength();
                long done = 0;
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        broadcast(new Intent("com.baidu.clientupdate.download.PROGRESS_CHANGE")
                                .putExtra("progress", total > 0 ? (int) (done * 100 / total) : 0));
                    }
                }
                end = DownloadState.FINISH;
            }
        } catch (IOException | IllegalArgumentException e) {
            // the package can't be fetched (no server, or no package address): the download failed
        }
        broadcast(new Intent("com.baidu.clientupdate.download.STATUS_CHANGE").putExtra("download", new Download(fileName, end)));
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private static JSONObject error(Object why) {
        return new JSONObject(Collections.singletonMap("msg", String.valueOf(why)));
    }
}

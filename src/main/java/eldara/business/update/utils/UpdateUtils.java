package eldara.business.update.utils;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import component.thread.FunctionalThread;
import component.toolkit.utils.App;

import java.io.File;

import uniform.custom.utils.StringUtil;

public class UpdateUtils {

    public static PendingIntent createInstallPendingIntent(String apkPath, int requestCode) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final File file = new File(apkPath);
        final Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(App.getInstance().app, App.getInstance().app.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the pending intent starts an activity from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Flags 0: an existing pending intent with the same request code keeps its old extras.
        return PendingIntent.getActivity(App.getInstance().app, requestCode, intent, 0);
    }

    public static PendingIntent createLaunchPendingIntent(int requestCode) {
        final Application application = App.getInstance().app;
        final Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        intent.setAction(Intent.ACTION_VIEW);
        // CLEAR_TOP with SINGLE_TOP brings an existing launch activity back to the front instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT puts the new intent's extras into any matching pending intent.
        return PendingIntent.getActivity(App.getInstance().app, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Starts the installer on the main thread. On N and above the file must lie under a path the
     * FileProvider exposes.
     */
    public static void installApk(final Context context, final File file) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces all flags; NEW_TASK is added after it so it stays.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file),
                            "application/vnd.android" +
                                    ".package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }).onMainThread().execute();

    }


    /**
     * True when numA lies between numB and numC, both ends included. Dots are removed before
     * parsing: "2.1.0" becomes 210, "2.0.5" becomes 205. An empty value counts as 0. Any parse
     * error gives false.
     */
    public static boolean isVersionInRange(String numA, String numB, String numC) {
        //1在2和3之间?
        boolean result = false;
        int startVal;
        int endVal;
        int centVal;
        try {
            centVal = !TextUtils.isEmpty(numA) ? Integer.valueOf(numA.replace(".",
                    "")) : 0;
            startVal = !StringUtil.anyEmpty(numB) ? Integer.valueOf(numB.replace(".",
                    "")) : 0;
            endVal = !StringUtil.anyEmpty(numC) ? Integer.valueOf(numC.replace(".", "")) : 0;
            result = !(centVal < startVal || centVal > endVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}

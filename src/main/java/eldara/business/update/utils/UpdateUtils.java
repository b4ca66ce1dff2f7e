/*
 * Builds the intents for installing a downloaded APK and for reopening the app, and compares
 * dotted version strings. From Android N on, the APK is exposed through a FileProvider content URI
 * with a read grant, using the package name plus ".fileProvider" that LcUpdateManager also gives
 * the updater. Earlier versions use a plain file URI. isVersionInRange wraps compareVersion and
 * turns any parse error into false.
 */
package eldara.business.update.utils;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import component.thread.FunctionalThread;
import component.toolkit.utils.App;

import java.io.File;

import uniform.custom.utils.StringUtil;

public class UpdateUtils {

    /**
     * The request code keeps separate pending intents apart; with flags 0 a matching existing
     * PendingIntent is returned unchanged.
     */
    public static PendingIntent createInstallPendingIntent(String apkPath, int requestCode) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final File file = new File(apkPath);
        final Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(App.getInstance().app, App.getInstance().app.getPackageName() + ".fileProvider", file);
            // The installer can read the content URI only with this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the intent is started from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(App.getInstance().app, requestCode, intent, 0);
    }

    public static PendingIntent createLaunchPendingIntent(int requestCode) {
        final Application application = App.getInstance().app;
        final Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        intent.setAction(Intent.ACTION_VIEW);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the launch activity forward
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so repeated calls with 3010 share one intent.
        return PendingIntent.getActivity(App.getInstance().app, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public static void installApk(final Context context, final File file) {
        // Posted to the main thread so callers on any thread can open the install screen.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces any earlier flags; NEW_TASK is added afterwards, so both
                    // flags end up set.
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
     * True when version lies between start and end, both ends included. The versions are compared
     * part by part: "2.0.10" lies above "2.0.9". An empty value counts as 0. Any parse error
     * gives false.
     */
    public static boolean isVersionInRange(String version, String start, String end) {
        //1在2和3之间?
        boolean result = false;
        try {
            // Example: version "2.1", start "2.0", end "2.1.0". Against start, the second part 1 >
            // 0 gives 1; against end, all parts match, the missing third part counting as 0,
            // giving 0; so the result is true.
            result = compareVersion(version, start) >= 0 && compareVersion(version, end) <= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares dotted versions part by part, a missing part counting as 0: "1.0.10" is above
     * "1.0.9". Throws NumberFormatException for a part that is not a number.
     */
    private static int compareVersion(String a, String b) {
        String[] x = StringUtil.anyEmpty(a) ? new String[0] : a.split("\\.");
        String[] y = StringUtil.anyEmpty(b) ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // An empty part, as in "1..2", counts as 0; a part such as "1a" makes parseInt throw,
            // which isVersionInRange turns into false.
            int p = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
            // The first unequal part decides, so "1.10" is above "1.9" because 10 > 9, not by
            // string order.
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

}

/*
 * Picks a directory for app files, preferring the app's folder on external storage and falling
 * back to internal storage. External storage is used only when WRITE_EXTERNAL_STORAGE is held and
 * the media is mounted.
 */
package component.toolkit.utils.sdcard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Use: SDCardUtils
 */

public final class SDCardUtils {

    private static final String TAG = SDCardUtils.class.getSimpleName();

    /**
     * Evaluated once, when the class loads.
     */
    private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath(); // sd目录

    private static final String nomediaPath = externalStorageRoot + "/ExampleReader/.nomedia";     // 不想扫描的目录 nomedia
    private static final String vrootPath = externalStorageRoot + "/vroot";

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private SDCardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取SD卡应用文件目录
     */
    public static String getExternalFilesPath(Context context)  {
        String targetDir = "";
        if (hasStoragePermission(context) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // An empty name asks for the files directory itself rather than a subfolder.
            File externalFileDir = context.getExternalFilesDir("");

            if (null == externalFileDir || !externalFileDir.exists()) {
                // When the platform returns no usable directory, the same path is built by hand as
                // <root>/Android/data/<package>/files and created if absent. A failed mkdirs
                // leaves targetDir empty.
                File androidDir = new File(Environment.getExternalStorageDirectory(), "Android");
                File dataDir = new File(androidDir, "data");
                File appDir = new File(dataDir, context.getPackageName());
                File filesDir = new File(appDir, "files");

                if (!filesDir.exists()) {
                    boolean isSuccess = filesDir.mkdirs();
                    if (isSuccess) {
                        targetDir = filesDir.getAbsolutePath();
                    }
                } else {
                    targetDir = filesDir.getAbsolutePath();
                }
            } else {
                targetDir = externalFileDir.getAbsolutePath();
            }

        }

        // An empty result from any branch falls back to the internal files directory, so a path is
        // returned even without the permission or mounted media.
        if (TextUtils.isEmpty(targetDir)) {
            targetDir = context.getFilesDir().getAbsolutePath();
        }
        return targetDir;
    }

    private static boolean hasStoragePermission(Context context) {
        // checkCallingOrSelfPermission passes when either the calling process of an IPC or this
        // app itself holds the permission.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}

package uniform.custom.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import component.toolkit.utils.FileUtils;

/**
 * File helpers of the update flows: APK checksums and directories.
 */
public class FileUtil {

    /**
     * MD5 of the file's content as lower-case hex.
     *
     * @throws FileNotFoundException when the file cannot be opened
     */
    public static String getFileMd5(File file) throws FileNotFoundException {
        InputStream in = new FileInputStream(file);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * As getFileMd5, but "" when the file cannot be opened.
     */
    public static String calculateMd5(File file) {
        try {
            return getFileMd5(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same as calculateMd5.
     */
    public static String computeFileMd5(File file) {
        return calculateMd5(file);
    }

    /**
     * The app's external download directory, or its internal files directory when external
     * storage is unavailable. The directory exists on return.
     */
    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The app's external cache directory, or its internal one when external storage is
     * unavailable (no trailing separator).
     */
    public static String getCacheDirPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readFile(String path) {
        return FileUtils.readFileToString(path);
    }
}

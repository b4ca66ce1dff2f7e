/*
 * Copies a file bundled in the app assets to a path on disk. The copy is skipped when there is no
 * context, or when the target exists and overwrite is off.
 */
package service.voicereading.wordplayer.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VoiceUtils {

    /**
     * @param sourcePath assets内路径
     * @param targetPath 目标路径，包含目录和文件名
     */
    public static void copyAsset(Context context, boolean overwrite,
                                 String sourcePath, String targetPath) {
        File f = new File(targetPath);
        // With overwrite false, any existing target file counts as done and its contents are not
        // checked.
        if (context == null || (!overwrite && f.exists())) {
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // open asset_files file as input stream
            is = context.getResources().getAssets().open(sourcePath);
            // open output stream as android file
            fos = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024];
            int length = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the asset.
            while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
                fos.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // If the output file was already opened, the partial target is deleted. The
            // FileNotFoundException branch above only logs.
            if (fos != null) {
                f.delete();
            }
        } finally {
            // Both streams are closed here whatever happened, each in its own try, so a failing
            // close does not skip the other.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

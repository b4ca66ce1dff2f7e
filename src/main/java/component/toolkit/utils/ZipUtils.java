/*
 * Extracts every entry of a zip archive under a target directory, returning the absolute paths of
 * written files in archive order, or null when an I/O step fails. An entry whose canonical path
 * falls outside the target throws and aborts the whole run. Files written before a failure remain
 * on disk.
 */
package component.toolkit.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip extraction.
 */
public final class ZipUtils {

    /**
     * @return true when every entry was extracted into destDir
     */
    public static boolean extractZip(File zipFile, String destDir) {
        // Directory entries are not listed, so an archive holding only directories still reports
        // success.
        return unzip(zipFile, new File(destDir)) != null;
    }

    /**
     * @param dest the target directory; a relative one is taken inside the zip's own directory
     * @return the paths of the extracted files, or null on failure
     */
    public static List<String> unzip(String zipPath, String dest) {
        File zipFile = new File(zipPath);
        File destDir = new File(dest);
        if (!destDir.isAbsolute()) {
            // Example: zip /sdcard/a/b.zip with dest "out" extracts into /sdcard/a/out.
            destDir = new File(zipFile.getParentFile(), dest);
        }
        return unzip(zipFile, destDir);
    }

    private static List<String> unzip(File zipFile, File destDir) {
        List<String> files = new ArrayList<>();
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                // Canonical paths resolve ".." and symlinks, so an entry named "../x" resolves
                // outside destDir and is refused.
                String destPath = destDir.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                // The separator suffix keeps a sibling such as /data/out2 from passing as inside
                // /data/out.
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.createDirs(target.getAbsolutePath());
                    continue;
                }
                // A zip need not list a directory entry before its files, so parents are created
                // here.
                FileUtils.createParentDirs(target.getAbsolutePath());
                OutputStream out = new FileOutputStream(target);
                try {
                    InputStream in = zip.getInputStream(entry);
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    in.close();
                } finally {
                    // Closing in finally frees the file handle even when reading throws; the
                    // exception still reaches the outer catch.
                    out.close();
                }
                files.add(target.getAbsolutePath());
            }
            return files;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the archive on both success and failure.
            CloseUtils.close(zip);
        }
    }
}

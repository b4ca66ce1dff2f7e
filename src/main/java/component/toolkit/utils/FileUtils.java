package component.toolkit.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers. Text is UTF-8 unless a charset is given; the boolean of the write methods means
 * append. Reads return null when the file cannot be read.
 */
public final class FileUtils {

    private static final String UTF_8 = "UTF-8";

    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean createDirs(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates the parent directories of the file path; true when they exist afterwards. */
    public static boolean createParentDirs(String filePath) {
        File parent = new File(filePath).getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public static boolean isExistingDirectory(String dirPath) {
        return isExistingDirectory(new File(dirPath));
    }

    public static boolean isExistingDirectory(File dir) {
        return dir != null && dir.isDirectory();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.isFile();
    }

    public static boolean copyFile(File src, File dest) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return writeBytesToPath(readBytes(in), dest.getAbsolutePath(), false);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseUtils.close(in);
        }
    }

    /** Deletes a single file; true when it is gone. */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return !file.exists() || (file.isFile() && file.delete());
    }

    /** Deletes a file, or a directory with everything in it; true when it is gone. */
    public static boolean deleteRecursively(String path) {
        return delete(new File(path));
    }

    /**
     * Deletes the directory with everything in it; a missing directory is ignored.
     *
     * @throws IOException when something could not be deleted
     */
    public static void deleteDirectory(File dir) throws IOException {
        if (!delete(dir)) {
            throw new IOException("Unable to delete " + dir);
        }
    }

    /**
     * Renames the file first, so the path is free at once even if the delete itself fails.
     */
    public static void deleteByRenaming(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File renamed = new File(file.getAbsolutePath() + "." + System.currentTimeMillis() + ".del");
        delete(file.renameTo(renamed) ? renamed : file);
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static String readFileToString(String filePath) {
        return readFileToString(new File(filePath));
    }

    public static String readFileToString(File file) {
        StringBuilder sb = readFileLines(file.getAbsolutePath(), UTF_8);
        return sb == null ? null : sb.toString();
    }

    /** Same as readFileToString. */
    public static String readFileContent(String filePath) {
        return readFileToString(filePath);
    }

    /** Same as readFileToString. */
    public static String readFileContent(File file) {
        return readFileToString(file);
    }

    /** Same as readFileToString. */
    public static String readTextFile(String filePath) {
        return readFileToString(filePath);
    }

    /** Same as readFileLines. */
    public static StringBuilder readFile(String filePath, String charsetName) {
        return readFileLines(filePath, charsetName);
    }

    /**
     * @return the whole file content, or null when it is not a readable file
     */
    public static StringBuilder readFileLines(String filePath, String charsetName) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new StringBuilder(new String(readBytes(in), Charset.forName(charsetName)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.close(in);
        }
    }

    /** Reads the stream to its end as UTF-8; the caller closes it. */
    public static String readStreamToString(InputStream in) throws IOException {
        return new String(readBytes(in), UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static boolean writeBytesToPath(byte[] data, String filePath, boolean append) {
        if (data == null || !createParentDirs(filePath)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath, append);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseUtils.close(out);
        }
    }

    public static boolean writeStringToFile(String filePath, String content, boolean append) {
        return content != null && writeBytesToPath(content.getBytes(Charset.forName(UTF_8)), filePath, append);
    }

    /** Same as writeStringToFile(String, String, boolean). */
    public static boolean writeFile(String filePath, String content, boolean append) {
        return writeStringToFile(filePath, content, append);
    }

    /** Replaces the file content. */
    public static void writeStringToFile(File file, String content) {
        writeStringToFile(file.getAbsolutePath(), content, false);
    }

    /** Replaces the file content. */
    public static void writeStringToFileOverwrite(String filePath, String content) {
        writeStringToFile(filePath, content, false);
    }

    /** Note the order: the text comes first. */
    public static void writeTextToPath(String content, String filePath, boolean append) {
        writeStringToFile(filePath, content, append);
    }
}

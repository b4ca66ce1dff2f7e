/*
 * Reads Base64 text stored at the very end of the installed APK file and caches the decoded string
 * in a lazily created singleton. getComment finds the APK path through the package manager.
 * readApkComment then reads a length from the file's trailing bytes, reads that many bytes just
 * before them, and decodes them.
 */
package com.baidu.yuedupro.main.presentation.view.util;

import android.text.TextUtils;
import android.util.Base64;

import component.toolkit.utils.App;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读取ApkComment工具类
 */

public class ApkCommentManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static ApkCommentManager instance = null;

    private String comment;

    public static ApkCommentManager getInstance() {
        if (instance == null) {
            synchronized (ApkCommentManager.class) {
                if (instance == null) {
                    instance = new ApkCommentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the file only while the cached value is null or empty. A failure inside readApkComment
     * yields "error", which is non-empty and so stays cached. A failure while looking up the APK
     * path leaves the cache empty, so the next call tries again.
     */
    public String getComment() {
        if (TextUtils.isEmpty(comment)) {
            try {
                comment = readCommentFromFile(new File((App.getInstance().app.getPackageManager().getApplicationInfo(App.getInstance().app.getPackageName(), 0).sourceDir)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return comment;
    }

    private String readCommentFromFile(File file) {
        return readApkComment(file);
    }

    private String readApkComment(File apkfile) {
        RandomAccessFile randomAccessFile = null;
        String comment;
        try {
            randomAccessFile = new RandomAccessFile(apkfile, "r");
            long fileSize = randomAccessFile.length();

            int commentByteBufferCapacity = 4;
            byte[] commentByteBuffer = new byte[commentByteBufferCapacity];


            // Only the first two of the four trailing bytes are used as the length. The comment
            // bytes end exactly where this four-byte trailer starts.
            long commentLengthFPointer = fileSize - commentByteBuffer.length;
            randomAccessFile.seek(commentLengthFPointer);
            randomAccessFile.readFully(commentByteBuffer);
            // 文件末尾的小端长度值
            int commentLength = readLittleEndianShort(commentByteBuffer, 0);

            // For example, trailer bytes 0x10 0x00 give a length of 16, so the 16 bytes just
            // before the trailer are read.
            byte[] commentBuffer = new byte[commentLength];
            long commentFPointer = commentLengthFPointer - commentBuffer.length;
            randomAccessFile.seek(commentFPointer);
            randomAccessFile.readFully(commentBuffer);

            // new String decodes the bytes with the platform default charset.
            comment = new String(Base64.decode(commentBuffer, Base64.DEFAULT));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any I/O, sizing or Base64 failure is reported as the literal "error" rather than
            // null.
            comment = "error";
        } finally {
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return comment;
    }

    /**
     * Combines bytes[off] as the low byte and bytes[off + 1] as the high byte into a signed 16-bit
     * value.
     */
    private short readLittleEndianShort(byte[] bytes, int off) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(bytes[off]);
        byteBuffer.put(bytes[off + 1]);
        return byteBuffer.getShort(0);
    }

}

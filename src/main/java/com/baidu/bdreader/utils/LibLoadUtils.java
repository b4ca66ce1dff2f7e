/*
 * Loads a native library, first by absolute path under the app's data directory and then through
 * System.loadLibrary, repeating that pair up to three times. One instance is shared through
 * getInstance. loadLibrary stores the Context that getLibraryPath reads, so the private helpers
 * work only after loadLibrary has set it.
 */
package com.baidu.bdreader.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 加载.so库，失败重试三次
 */
public class LibLoadUtils {
    private static LibLoadUtils instance = null;
    private Context context = null;

    /**
     * 获取单例
     */
    public static LibLoadUtils getInstance() {
        if (instance == null) {
            synchronized (LibLoadUtils.class) {
                if (instance == null) {
                    instance = new LibLoadUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 加载.so库，如果失败，则重试三次
     * 
     * @param context Context
     * @param sharedLibrary 库名称（不含前后缀）
     */
    public synchronized boolean loadLibrary(Context context, final String sharedLibrary) {
        boolean isLoadSucc = false;
        // Returns false without trying when the context, its ApplicationInfo or the library name
        // is missing.
        if (context != null && context.getApplicationInfo() != null && !TextUtils.isEmpty(sharedLibrary)) {
            this.context = context;
            for (int i = 0; i < 3; i++) { //最多加载3次
                isLoadSucc = tryLoadLibrary(sharedLibrary);
                if (isLoadSucc) {
                    break;
                }
            }
        }
        return isLoadSucc;
    }

    /**
     * 加载.so库，失败不重试
     * 
     * @param sharedLibrary 库名称（不含前后缀）
     */
    private boolean tryLoadLibrary( final String sharedLibrary) {
        String libPath = getLibraryPath(sharedLibrary);
        boolean isSucc = loadFromPath(libPath);
        // Falls back to the system search path when the file is absent or System.load fails.
        if (!isSucc) { //使用系统的加载接口
            isSucc = false;
            try {
                System.loadLibrary(sharedLibrary);
                isSucc = true;
            } catch (Throwable e) {
                isSucc = false;
            }
        }
        return isSucc;
    }

    /**
     * 通过绝对路径加载sdk库
     * 
     * @param path 库绝对路径
     */
    private boolean loadFromPath(final String path) {
        boolean isSucc = false;
        File lf = new File(path);
        if (lf.exists()) {
            try {
                // Throwable is caught because a failed load raises UnsatisfiedLinkError, an Error
                // rather than an Exception.
                System.load(path);
                isSucc = true;
            } catch (Throwable e) {
                isSucc = false;
            }
        }
        return isSucc;
    }

    /**
     * 获取sdk中so的绝对路径
     * 
     * @param sharedlibrary so的名称（不含前后缀）
     * @return 库绝对路径
     */
    private String getLibraryPath(final String sharedlibrary) {
        // For the name "foo" this builds dataDir + "/lib/libfoo.so", adding the lib prefix and .so
        // suffix.
        StringBuilder sb = new StringBuilder()
                .append(context.getApplicationInfo().dataDir)
                .append(File.separator)
                .append("lib")
                .append(File.separator)
                .append("lib")
                .append(sharedlibrary)
                .append(".so");
        return sb.toString();
    }
}

/*
 * Keeps, in a static Hashtable, the time each key such as a book was first opened.
 */
package com.baidu.bdreader.utils;

import android.text.TextUtils;

import java.util.Hashtable;

/**
 * 记录打开文件的类
 */
public class ReadDurationUtil{
    private static final Hashtable<String, Long> startTimes = new Hashtable<String, Long>();

    /**
     * 
     * 记录打开一本书开始时间
     * @param key
     */
    public static void recordStartTime(String key) {
        // Empty keys are ignored, and a key already present keeps its first time.
        if (!TextUtils.isEmpty(key) && !startTimes.containsKey(key)) {
            long currentTime = System.currentTimeMillis();
            startTimes.put(key, currentTime); 
        }
    }

}

/*
 * Serves act parameter maps, keyed by act name, from an LruCache, and on a miss fills it from
 * BuriedFileCache with every act in the loaded file.
 */
package service.ctj.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.util.LruCache;

import component.toolkit.utils.App;
import component.toolkit.utils.LogUtils;

import java.util.HashMap;

/**
 * 公参缓存类
 * 维护从内存到公参文件的连接
 */
public class BuriedMemoryCache {

    private LruCache<String, HashMap<String, String>> cache;

    private BuriedFileCache fileCache;

    public BuriedMemoryCache() {
        int size = getCacheSize();
        LogUtils.d("BuriedMemoryCache :size:" + size);
        // An entry's size is the summed byte length of its map's keys only; values don't count,
        // and a map with no keys costs 0.
        cache = new LruCache<String, HashMap<String, String>>(size) {
            @Override
            protected int sizeOf(String key, HashMap<String, String> value) {
                return computeEntrySize(key, value);
            }

            protected int computeEntrySize(String key, HashMap<String, String> value) {
                return computeSize(value);
            }
        };
        fileCache = new BuriedFileCache();
    }

    private int computeSize(HashMap<String, String> value) {
        LogUtils.d("getMapSize before:");
        int size = 0;
        for (String key : value.keySet()){
            size += key.getBytes().length;
        }
        LogUtils.d("getMapSize after:" + size);
        return size;
    }

    /**
     * The budget, in those key bytes, is a sixteenth of the app memory class in bytes: a class of
     * 256 MB gives 1024*1024*256/16 = 16,777,216.
     */
    public int getCacheSize() {
        Context context = App.getInstance().app.getApplicationContext();
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        return 1024 * 1024 * memClass / 16;
    }

    /**
     * 先从内存读取，未命中时加载公参文件并放入内存
     */
    public HashMap<String, String> getBuried(String act) {
        HashMap<String, String> map = getFromMemory(act);
        // On a miss the whole file is cached, so later lookups of other acts from that file hit
        // memory.
        if (map == null) {
            map = new HashMap<>();
            HashMap<String, HashMap<String, String>> states = fileCache.loadBuried(act);
            // An empty act loads nothing and an empty map is returned; an act absent from its file
            // gives null.
            if (states != null){
                for (String key : states.keySet()) {
                    putToMemory(key, states.get(key));
                }
                map = states.get(act);
            }
        }
        // A copy, so the parameters callers add to it stay out of the cached entry.
        return map == null ? null : new HashMap<>(map);
    }

    /**
     * 从内存中读取公参
     */
    private HashMap<String, String> getFromMemory(String act){
        LogUtils.d("getBuriedFromMemCache :size:" + cache.size());
        return cache.get(act);
    }

    /**
     * 加载指定公参文件放入内存
     */
    private void putToMemory(String act, HashMap<String, String> buried){
        cache.put(act, buried);
    }
}

package service.web.cache;

import android.content.Context;

import java.io.File;

/**
 * Where the web cache keeps its files and how many bytes it may hold.
 */
public class CacheConfig {

    private static final String CACHE_DIR_NAME = "web_cache";

    private static final long DEFAULT_MAX_SIZE = 50L * 1024 * 1024;

    public final File cacheDir;

    public final long maxSize;

    public CacheConfig(File cacheDir, long maxSize) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
    }

    /**
     * A 50 MB cache in the app's cache folder.
     */
    public static CacheConfig buildDefaultCacheConfig(Context context) {
        return new CacheConfig(new File(context.getCacheDir(), CACHE_DIR_NAME), DEFAULT_MAX_SIZE);
    }
}

/*
 * Keeps one shared set of MIME strings and answers yes/no questions with it: whether a response
 * may be cached, and whether a file suffix is html, htm, js or css. The single instance is created
 * the first time getInstance runs. configCacheMimeSet must be called before canRamCache, because
 * that method reads the set directly.
 */
package service.web.cache.judger;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 根据类型判断是否可缓存的Judger类
 */
public class Judger {

    private static final String CACHE_ENABLE = "cache_enable";
    /**
     * Null until configCacheMimeSet first runs. Each later call adds entries to the set, and
     * nothing in this class removes them.
     */
    private Set<String> cacheMimeSet;

    private Judger() {
    }

    public void configCacheMimeSet(Set<String> list) {
        if (cacheMimeSet == null) {
            cacheMimeSet = new HashSet<>();
        }
        cacheMimeSet.addAll(list);
    }

    public static Judger getInstance() {
        return Judger.UrlJudgerHolder.instance;
    }

    public boolean canCache(String mime, String cache) {
        // The cache flag is a substring test, so a value such as "max-age=60,cache_enable" passes.
        // If the MIME set is unset or empty, every request is refused.
        if (TextUtils.isEmpty(cache) || !cache.contains(CACHE_ENABLE) || cacheMimeSet == null || cacheMimeSet.size() == 0) {
            return false;
        } else {
            // This is an exact, case-sensitive match, so "Text/HTML" does not match an entry
            // "text/html".
            return cacheMimeSet.contains(mime);
        }
    }

    /**
     * 是否是html、js或css
     */
    public boolean isCanGetEncoding(String suffixName) {
        if (!TextUtils.isEmpty(suffixName)) {
            if (isHtml(suffixName)) {
                return true;
            } else if (suffixName.toLowerCase().equals("js") || suffixName.toLowerCase().equals("css")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否是html
     *
     * @param useSuffixName
     */
    public boolean isHtml(String useSuffixName) {
        if (TextUtils.isEmpty(useSuffixName)) {
            return false;
        }
        if (useSuffixName.toLowerCase().equals("html") || useSuffixName.toLowerCase().equals("htm")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否支持缓存
     *
     * @param url
     * @return
     */
    public boolean canRamCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The URL is lowercased and trimmed, then compared against whole entries of the set. For
        // example, " Text/Html " matches only an entry stored as "text/html".
        String format = url.toLowerCase().trim();

        boolean contained = cacheMimeSet.contains(format);
        return contained;
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, and that creates the
     * single instance.
     */
    private static class UrlJudgerHolder {
        static final Judger instance = new Judger();
    }
}

/*
 * Serves WebView resource requests through a WebViewCache and records visited URLs and per-URL
 * headers, which the cache reads back through the listener methods. The constructor builds and
 * opens the cache, then creates the URL list and header map and loads the stored user agent. After
 * clear() both collections stay null: header lookups return null, additions are ignored, and
 * origin and referer come back empty.
 */
package service.extension.web.cache;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import component.toolkit.utils.App;
import component.toolkit.utils.SPUtils;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import service.web.cache.CacheConfig;
import service.web.cache.CacheStrategy;
import service.web.cache.WebViewCache;
import service.web.cache.listener.CacheClientListener;
import service.web.system.AgentWebViewClient;

/**
 * 自定义的WebViewClient
 */
public class CacheWebViewClient extends AgentWebViewClient implements CacheClientListener {

    private WebViewCache webViewCache;

    private Vector<String> visitUrls = null;

    private HashMap<String, Map<String, String>> headerMap = null;

    private String userAgent;

    public CacheWebViewClient() {
        this.userAgent = "";
        initCache();
        init();
    }

    private void init() {
        headerMap = new HashMap<>();
        visitUrls = new Vector<>();
        userAgent = SPUtils.getInstance("eldara_fe_config").getString("user_agent", "");
    }

    /**
     * 初始化缓存的WebViewCache
     */
    public void initCache() {
        webViewCache = new WebViewCache(new CacheStrategy(CacheStrategy.CACHE), CacheConfig.buildDefaultCacheConfig(App.getInstance().app));
        try {
            Set<String> mimeRequired = new HashSet<>();
            // fe_cache_types should hold a JSON array, and each non-empty element becomes a MIME
            // entry. For example ["text/css","image/png"] gives two entries, while a missing or
            // unparsable value passes an empty set.
            String cacheTypes = SPUtils.getInstance("eldara_fe_config").getString("fe_cache_types", "");
            if (!TextUtils.isEmpty(cacheTypes)) {
                JSONArray jsonArray = parseCacheTypes(cacheTypes);
                int length = jsonArray.size();
                String cacheType;
                for (int i = 0; i < length; i++) {
                    cacheType = jsonArray.get(i) + "";
                    if (!android.text.TextUtils.isEmpty(cacheType)) {
                        mimeRequired.add(cacheType);
                    }
                }
            }
            webViewCache.setCacheMimeConfig(mimeRequired);
            // An IOException here is only printed, and webViewCache stays assigned.
            webViewCache.openCache(App.getInstance().app);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: a null parse result or a runtime parse error yields an empty array.
     */
    private static JSONArray parseCacheTypes(String cacheTypes) {
        try {
            JSONArray jsonArray = JSON.parseArray(cacheTypes);
            return jsonArray != null ? jsonArray : new JSONArray();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // fe_cache_enable is re-read on every request and defaults to false, so toggling it needs
        // no new client.
        return webViewCache.getWebResourceResponse(this, url, "UTF-8", CacheStrategy.CACHE,
                SPUtils.getInstance("eldara_fe_config").getBoolean("fe_cache_enable", false));
    }

    @Override
    public Map<String, String> getHeader(String url) {
        return headerMap != null ? headerMap.get(url) : null;
    }

    @Override
    public void addHeaderMap(String url, Map<String, String> headerParams) {
        // Null maps are ignored, and a later call for the same URL replaces the earlier map.
        if (headerMap == null || headerParams == null) {
            return;
        }

        headerMap.put(url, headerParams);
    }

    @Override
    public void addVisitUrl(String url) {
        // Duplicates are skipped, not moved to the end: visiting A, B, A leaves [A, B], so the
        // referer stays B.
        if (visitUrls != null && !visitUrls.contains(url)) {
            visitUrls.add(url);
        }
    }

    @Override
    public void clearLastUrl() {
        // Removes the newest entry, so the next origin and referer fall back to the previous URL.
        if (visitUrls != null && visitUrls.size() > 0) {
            visitUrls.remove(visitUrls.size() - 1);
        }
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String getOriginUrl() {
        String originUrl;
        if (visitUrls == null) {
            originUrl = "";
        } else {
            originUrl = "";
            try {
                // An empty list or a malformed URL lands in the catch and yields an empty string.
                // Only the scheme, the host and an explicit port are kept, since getPort returns
                // -1 when no port is written.
                originUrl = visitUrls.lastElement();
                URL url = new URL(originUrl);
                int port = url.getPort();
                originUrl = url.getProtocol() + "://" + url.getHost() + (port == -1 ? "" : (":" + port));
            } catch (Exception e) {
                originUrl = "";
            }
        }
        return originUrl;
    }

    @Override
    public String getRefererUrl() {
        String refererUrl;
        if (visitUrls == null) {
            refererUrl = "";
        } else {
            refererUrl = "";
            try {
                // Unlike the origin, this is the full newest URL, or empty when none was recorded.
                if (visitUrls.size() > 0) {
                    refererUrl = visitUrls.get(visitUrls.size() - 1);
                }
            } catch (Exception e) {

            }
        }
        return refererUrl;
    }

    @Override
    public void clear() {
        if (visitUrls != null) {
            visitUrls.clear();
            visitUrls = null;
        }

        if (headerMap != null) {
            headerMap.clear();
            headerMap = null;
        }
    }

}

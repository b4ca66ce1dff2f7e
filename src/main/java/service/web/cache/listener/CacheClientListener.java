package service.web.cache.listener;

import java.util.Map;

/**
 * What the cache asks of the WebView client when it fetches a resource itself: the request headers
 * and the pages visited (for Origin and Referer).
 */
public interface CacheClientListener {

    /**
     * Extra request headers for the URL, or null.
     */
    Map<String, String> getHeader(String url);

    void addHeaderMap(String url, Map<String, String> headerParams);

    /**
     * Records a page (HTML document) as visited.
     */
    void addVisitUrl(String url);

    void clearLastUrl();

    void setUserAgent(String userAgent);

    String getUserAgent();

    /**
     * Scheme, host and port of the last visited page, or "".
     */
    String getOriginUrl();

    /**
     * The whole last visited page URL, or "".
     */
    String getRefererUrl();

    void clear();
}

/*
 * Answers WebView requests from a disk folder, fetching them with HttpURLConnection when nothing
 * is stored yet. getWebResourceResponse checks its guards, then looks for a body file and a header
 * file named by the URL's MD5. On a hit it refreshes their modification times and replays them; on
 * a miss, fetch sends the client's headers and cookies, reads the whole body, and calls store when
 * Judger allows. openCache must run first, because cacheDir stays null until then. store is
 * synchronized and deletes the oldest-modified files until the folder fits cacheConfig.maxSize, so
 * modification time acts as the last-use time.
 */
package service.web.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import service.web.cache.judger.Judger;
import service.web.cache.listener.CacheClientListener;
import service.web.cache.utils.JsonWrapper;
import service.web.cache.utils.MD5Utils;

/**
 * Disk cache for the resources a WebView loads. While enabled it fetches each http(s) request
 * itself, with the client's headers, and keeps the body and headers under the MD5 of the URL when
 * {@link Judger#canCache} allows (MIME type configured and the Cache-Control header naming
 * "cache_enable"); a later request for the URL is answered from the disk.
 */
public class WebViewCache {

    /**
     * Suffix of the JSON header file that sits beside each body file named by the URL's MD5.
     */
    private static final String HEADER_SUFFIX = ".header";
    private static final String CONTENT_TYPE = "Content-Type";
    /**
     * Connect and read time-outs in milliseconds, 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    private final CacheConfig cacheConfig;

    /**
     * Null until openCache succeeds; while it is null, getWebResourceResponse returns null for
     * every request.
     */
    private File cacheDir;

    /**
     * Only {@link CacheStrategy#CACHE} exists; the strategy is given again with each request.
     */
    public WebViewCache(CacheStrategy cacheStrategy, CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    /**
     * MIME types that may be stored, e.g. "text/css".
     */
    public void setCacheMimeConfig(Set<String> mimeSet) {
        Judger.getInstance().configCacheMimeSet(mimeSet);
    }

    /**
     * Creates the cache folder. Until this succeeds no request is intercepted.
     */
    public void openCache(Context context) throws IOException {
        File dir = cacheConfig.cacheDir;
        // An existing folder passes; mkdirs also creates missing parent folders.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create web cache folder " + dir);
        }
        cacheDir = dir;
    }

    /**
     * The answer for a WebView request, or null to let the WebView load it itself (cache disabled,
     * not http(s), not 200 OK, or the fetch failed). encoding is used for html, js and css that
     * name no charset.
     */
    public WebResourceResponse getWebResourceResponse(CacheClientListener listener, String url, String encoding,
                                                      int strategy, boolean enable) {
        // Any failed check returns null, so the WebView loads the request itself; for example, a
        // "file:" or "data:" URL is never intercepted.
        if (!enable || strategy != CacheStrategy.CACHE || cacheDir == null || url == null
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        String key = MD5Utils.getMD5(url);
        File body = new File(cacheDir, key);
        File header = new File(cacheDir, key + HEADER_SUFFIX);
        // Both files must exist. A header left without its body (store writes the header before
        // the body) counts as a miss and is fetched again.
        if (body.isFile() && header.isFile()) {
            try {
                Map<String, String> headers = JsonWrapper.str2Map(new String(readAll(new FileInputStream(header)), "UTF-8"));
                long now = System.currentTimeMillis();
                // Touching both files marks them as recently used, which is the order store's
                // eviction follows.
                body.setLastModified(now);
                header.setLastModified(now);
                return buildResponse(url, headers, encoding, new FileInputStream(body));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fetch(listener, url, encoding, key);
    }

    private WebResourceResponse fetch(CacheClientListener listener, String url, String encoding, String key) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so a 3xx gives a non-200 code and returns null, which
            // leaves the redirect to the WebView.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            Map<String, String> extra = listener.getHeader(url);
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // These are set after the listener's headers, so a non-empty value replaces a header
            // of the same name from getHeader; empty values leave it as it was.
            setHeader(conn, "User-Agent", listener.getUserAgent());
            setHeader(conn, "Origin", listener.getOriginUrl());
            setHeader(conn, "Referer", listener.getRefererUrl());
            setHeader(conn, "Cookie", CookieManager.getInstance().getCookie(url));
            // getResponseCode sends the request; any code other than 200 falls back to the
            // WebView.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] data = readAll(conn.getInputStream());
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                String name = entry.getKey();
                // HttpURLConnection reports the status line under a null key. Content-Type is
                // skipped here and added once below from getContentType.
                if (name == null || CONTENT_TYPE.equalsIgnoreCase(name)) {
                    continue;
                }
                // Cookies go to CookieManager so the WebView sees them, and they are also kept in
                // the stored headers.
                if ("Set-Cookie".equalsIgnoreCase(name)) {
                    for (String cookie : entry.getValue()) {
                        CookieManager.getInstance().setCookie(url, cookie);
                    }
                }
                // Repeated headers are joined, e.g. two Vary values "A" and "B" become "A, B".
                headers.put(name, TextUtils.join(", ", entry.getValue()));
            }
            String contentType = conn.getContentType();
            if (contentType != null) {
                headers.put(CONTENT_TYPE, contentType);
            }
            // For example, "text/html; charset=UTF-8" gives "text/html".
            String mime = mimeOf(contentType);
            if (Judger.getInstance().canCache(mime, conn.getHeaderField("Cache-Control"))) {
                store(key, data, headers);
            }
            // Only HTML documents are recorded as visits, and these feed the Origin and Referer of
            // later fetches.
            if ("text/html".equals(mime)) {
                listener.addVisitUrl(url);
            }
            // The body is served from memory whether or not it was stored.
            return buildResponse(url, headers, encoding, new ByteArrayInputStream(data));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private WebResourceResponse buildResponse(String url, Map<String, String> headers, String encoding, InputStream in) {
        String contentType = headers.get(CONTENT_TYPE);
        String charset = null;
        if (contentType != null) {
            // Each part is trimmed and matched without regard to case, and quotes are removed, so
            // "text/css; Charset=\"utf-8\"" yields utf-8.
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        // The caller's encoding is used only when no charset was named and Judger accepts the
        // URL's file suffix.
        if (charset == null && Judger.getInstance().isCanGetEncoding(suffixOf(url))) {
            charset = encoding;
        }
        // The status is always 200 "OK", also for answers from disk; the MIME type is null when
        // there is no Content-Type.
        return new WebResourceResponse(mimeOf(contentType), charset, HttpURLConnection.HTTP_OK, "OK", headers, in);
    }

    /**
     * Writes the headers, then the body through a temporary file, and trims the folder to its size.
     */
    private synchronized void store(String key, byte[] data, Map<String, String> headers) throws IOException {
        write(new File(cacheDir, key + HEADER_SUFFIX), JsonWrapper.map2Str(headers).getBytes("UTF-8"));
        // Writing to ".tmp" and then renaming means the body appears under its key only once it
        // has been fully written.
        File tmp = new File(cacheDir, key + ".tmp");
        write(tmp, data);
        File body = new File(cacheDir, key);
        if (!tmp.renameTo(body)) {
            tmp.delete();
            return;
        }
        // The listing includes header and .tmp files, so the size limit covers them too.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Drops the least recently used files first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // For example, with maxSize 50 MB and 52 MB in total, the oldest files are deleted until
        // at most 50 MB remain; this can include the entry just written if it alone exceeds the
        // limit.
        for (int i = 0; i < files.length && total > cacheConfig.maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static void setHeader(HttpURLConnection conn, String name, String value) {
        // Null and "" both skip the header.
        if (!TextUtils.isEmpty(value)) {
            conn.setRequestProperty(name, value);
        }
    }

    private static String mimeOf(String contentType) {
        // Lower-cased media type before the first ";"; null stays null.
        return contentType == null ? null : contentType.split(";")[0].trim().toLowerCase();
    }

    private static String suffixOf(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // The dot must come after the last "/", so "/a.b/c" gives "" and "/x/app.js" gives "js";
        // getPath excludes the query.
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
    }

    private static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Closes the stream on every path, including a read failure, so callers hand over streams they
     * do not close themselves.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

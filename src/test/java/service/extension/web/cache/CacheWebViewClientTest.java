/*
 * Runs CacheWebViewClient against a local server that serves one CSS body and counts its hits, so
 * the tests can tell cache answers from fetches. Only responses under /marked/ carry the
 * cache_enable token in Cache-Control. The preferences in setUp turn the web cache on for
 * text/css. The tests cover a cached repeat, an uncached repeat and the cache switched off.
 */
package service.extension.web.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import component.toolkit.utils.App;
import component.toolkit.utils.SPUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The WebView's resource requests through CacheWebViewClient and the web cache, against a local
 * server that counts its hits.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheWebViewClientTest {

    private static final String CSS = "body{color:#333}";

    private HttpServer server;
    /**
     * Server hits across the test; the handler runs on the server's thread, hence atomic.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private String base;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                byte[] body = CSS.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/css");
                // Only this path gets max-age plus the cache_enable token; /plain/ paths get no
                // Cache-Control, which the second test relies on.
                if (exchange.getRequestURI().getPath().startsWith("/marked/")) {
                    exchange.getResponseHeaders().add("Cache-Control", "max-age=600, cache_enable");
                }
                // The length is given up front, so the body must be exactly these bytes.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        App.getInstance().init(RuntimeEnvironment.getApplication());
        // Turns the web cache on and limits it to text/css, the type the server answers with.
        SPUtils.getInstance("eldara_fe_config").putBoolean("fe_cache_enable", true);
        SPUtils.getInstance("eldara_fe_config").putString("fe_cache_types", "[\"text/css\"]");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void secondRequestIsAnsweredFromCache() throws IOException {
        CacheWebViewClient client = new CacheWebViewClient();

        // The WebView argument is null; the client is called with the URL string alone.
        WebResourceResponse first = client.shouldInterceptRequest(null, base + "/marked/app.css");
        WebResourceResponse second = client.shouldInterceptRequest(null, base + "/marked/app.css");

        assertEquals(CSS, read(first));
        assertEquals(CSS, read(second));
        assertEquals("text/css", second.getMimeType());
        // One hit for two requests: the second was served from the cache.
        assertEquals(1, hits.get());
    }

    @Test
    public void resourceNotMarkedCacheableIsFetchedEachTime() throws IOException {
        CacheWebViewClient client = new CacheWebViewClient();

        client.shouldInterceptRequest(null, base + "/plain/app.css");
        WebResourceResponse second = client.shouldInterceptRequest(null, base + "/plain/app.css");

        assertEquals(CSS, read(second));
        // Two hits: without the cache_enable token the response is not kept.
        assertEquals(2, hits.get());
    }

    @Test
    public void disabledCacheLeavesRequestToWebView() {
        SPUtils.getInstance("eldara_fe_config").putBoolean("fe_cache_enable", false);

        // null leaves loading to the WebView, and zero hits shows the client made no request of
        // its own.
        assertNull(new CacheWebViewClient().shouldInterceptRequest(null, base + "/marked/app.css"));
        assertEquals(0, hits.get());
    }

    /**
     * Drains the response stream, closes it and decodes the bytes as UTF-8.
     */
    private static String read(WebResourceResponse response) throws IOException {
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

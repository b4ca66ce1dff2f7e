/*
 * Runs NetHelper's GET and POST requests against a JDK HttpServer on the loopback address and
 * checks what the server received and which thread the callback ran on. setUp starts the server on
 * a free port, with an echo context that answers with the method and decoded params as JSON and a
 * fail context that answers 500. It then sets the replacement property so URLs under HOST reach
 * that port. tearDown clears the property and stops the server. The GET test enqueues on a worker
 * thread, the POST test polls the main looper, and the failure test asserts right after enqueue
 * returns.
 */
package component.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import component.net.callback.NetWorkCallback;
import component.net.exception.NetWorkException;
import component.net.util.OkHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * GET and POST through NetHelper in the callers' forms, against a local echo server reached
 * through the host replacement property.
 */
@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {

    /**
     * The URL replacement set in setUp rewrites this host to the local server, so it never has to
     * resolve.
     */
    private static final String HOST = "https://api.reader.example";

    /** What the echo server answers: the method and the decoded params it received. */
    public static class Echo {
        /**
         * Public fields so JSON mapping can fill them from the echo body's "method" and "params"
         * keys.
         */
        public String method;
        public Map<String, String> params;
    }

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the OS pick a free port, which is read back for the replacement property;
        // backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/nabookpro/echo", exchange -> {
            // POST params arrive in the form body and GET params in the query string. Both are
            // kept raw so that splitting on '&' and '=' happens before decoding; decoding first
            // would cut "a b&c=d" into two pairs.
            String query = "POST".equals(exchange.getRequestMethod())
                    ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            JSONObject params = new JSONObject();
            // getRawQuery is null when the URL has no query at all.
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    // Splitting at the first '=' keeps a value whole. eq > 0 drops pairs with no
                    // '=' or an empty name, such as "flag" or "=x".
                    if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject body = new JSONObject();
            body.put("method", exchange.getRequestMethod());
            body.put("params", params);
            send(exchange, 200, body.toJSONString());
        });
        // The body is valid JSON, so the failure can only come from the 500 status.
        server.createContext("/nabookpro/fail", exchange -> send(exchange, 500, "{}"));
        server.start();
        System.setProperty(OkHttpUtil.URL_REPLACEMENTS_PROPERTY,
                HOST + "=http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Cleared before the next test's setUp sets a new port, so no request goes to a stopped
        // server.
        System.clearProperty(OkHttpUtil.URL_REPLACEMENTS_PROPERTY);
        server.stop(0);
    }

    @Test
    public void getOnWorkerThreadMapsJsonAndCallsBackOnThatThread() throws Exception {
        AtomicReference<Echo> result = new AtomicReference<>();
        AtomicReference<Thread> callbackThread = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        // The value holds a space, '&' and '=', so it survives as one param only if the request
        // encodes it and the echo decodes it back.
        params.put("query", "a b&c=d");
        // As the use cases do: enqueue on a worker thread, which it blocks until the answer.
        Thread worker = new Thread(() -> NetHelper.getInstance().newGetRequest()
                .url(HOST + "/nabookpro/echo?")
                .params(params)
                .param("pn", "2")
                .build()
                .enqueue(new NetWorkCallback<Echo>() {
                    @Override
                    public void onSuccess(Echo echo) {
                        callbackThread.set(Thread.currentThread());
                        result.set(echo);
                    }
                }));
        worker.start();
        worker.join(10000);

        assertEquals("GET", result.get().method);
        assertEquals("a b&c=d", result.get().params.get("query"));
        assertEquals("2", result.get().params.get("pn"));
        // The callback ran on the same thread that called enqueue, so enqueue answered on that
        // thread.
        assertSame(worker, callbackThread.get());
    }

    @Test
    public void postWithoutCacheCallsBackOnMainThread() throws Exception {
        AtomicReference<Echo> result = new AtomicReference<>();
        AtomicReference<Thread> callbackThread = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("act", "send");
        // As service/usertask sends in the foreground: no cache, execute in the background.
        NetHelper.getInstance().newPostRequest()
                .setUrl(HOST + "/nabookpro/echo")
                .setParams(params)
                .param("id", "19d9")
                .build()
                .setNoCache(true)
                .execute(new NetWorkCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        callbackThread.set(Thread.currentThread());
                        result.set(JSON.parseObject((String) o, Echo.class));
                    }
                });
        // The main looper only runs the posted callback when idleMainLooper drains it; the sleep
        // gives the network thread time, and the loop stops after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals("POST", result.get().method);
        assertEquals("send", result.get().params.get("act"));
        assertEquals("19d9", result.get().params.get("id"));
        // The callback ran on the main looper's thread, not on the thread that did the request.
        assertSame(Looper.getMainLooper().getThread(), callbackThread.get());
    }

    @Test
    public void serverErrorFailsWithNetWorkException() {
        AtomicReference<Exception> failure = new AtomicReference<>();
        AtomicReference<Object> success = new AtomicReference<>();
        NetHelper.getInstance().newGetRequest()
                .url(HOST + "/nabookpro/fail?")
                .build()
                .enqueue(new NetWorkCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        success.set(s);
                    }

                    @Override
                    public void onFail(Exception e) {
                        failure.set(e);
                    }
                });

        // instanceof is false for null, so this also fails if onFail had not run by the time
        // enqueue returned.
        assertTrue(failure.get() instanceof NetWorkException);
        assertNull(success.get());
    }

    /**
     * Reads 1024 bytes at a time until read returns -1 at the end of the stream.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length is the byte count, not the char count, so multi-byte UTF-8 bodies get a
        // correct Content-Length; the headers must go out before the body.
        exchange.sendResponseHeaders(code, bytes.length);
        // Closing the response body completes the exchange.
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}

/*
 * Stands up a local HTTP server for the tracker's post path, maps the tracker host onto it through
 * OkHttpUtil's URL replacement property, and checks what NLog posts there. One test checks that
 * two events recorded before stop() arrive in a single form body, whose records field holds a
 * URL-encoded JSON array with the protocol parameters renamed or dropped. The other checks that an
 * event sent from inside the report listener goes out as its own request, alongside the first.
 */
package service.ctj.nlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import component.net.util.OkHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recorded statistics events go to the tracker's post URL together, in one request.
 */
@RunWith(RobolectricTestRunner.class)
public class NLogTest {

    private HttpServer server;
    /**
     * Request bodies in arrival order; a copy-on-write list because the server's handler thread
     * adds while the test thread reads.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * Opened by the first request only; later requests are counted through bodies.
     */
    private final CountDownLatch received = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the URL mapping.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ctj/wenku", exchange -> {
            bodies.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, 0);
            exchange.close();
            received.countDown();
        });
        server.start();
        // Maps the tracker host the tests post to onto the local server, so posts to it land in
        // bodies.
        System.setProperty(OkHttpUtil.URL_REPLACEMENTS_PROPERTY,
                "http://stats.example=http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Stops NLog before the server goes down; clearing the property leaves later tests without
        // the URL mapping.
        NLog.stop();
        server.stop(0);
        System.clearProperty(OkHttpUtil.URL_REPLACEMENTS_PROPERTY);
    }

    @Test
    public void recordedEventsAreSentInOneRequest() throws Exception {
        NLog.init(RuntimeEnvironment.getApplication(), "sendMaxLength=", 100);
        // In protocolParameter a null value drops the key and a string renames it: ht is missing
        // from the records below while time appears as t; aid is carried into the record as 88.
        NLog.command("wenku.start", "postUrl=", "http://stats.example/ctj/wenku",
                "protocolParameter=", NLog.buildMap("ht=", null, "time=", "t"), "aid", 88);
        NLog.command("wenku.send", "event", NLog.buildMap("act", "reader_open", "doc_id", "d1"));
        NLog.command("wenku.send", "event", NLog.buildMap("act", "reader_close"));

        NLog.stop();

        assertTrue(received.await(10, TimeUnit.SECONDS));
        // Gives a second request time to arrive, so the size check below would catch the events
        // split over two posts.
        Thread.sleep(300);
        assertEquals(1, bodies.size());
        String body = bodies.get(0);
        assertTrue(body, body.startsWith("records="));
        // The body is form-encoded: strip the records= prefix and URL-decode the rest before
        // parsing the JSON array.
        JSONArray records = JSON.parseArray(URLDecoder.decode(body.substring("records=".length()), "UTF-8"));
        assertEquals(2, records.size());
        JSONObject first = records.getJSONObject(0);
        assertEquals("reader_open", first.getString("act"));
        assertEquals("d1", first.getString("doc_id"));
        assertEquals(88, first.getIntValue("aid"));
        assertTrue(first.containsKey("t"));
        assertFalse(first.containsKey("ht"));
        assertEquals("reader_close", records.getJSONObject(1).getString("act"));
    }

    @Test
    public void anEventSentFromTheReportListenerDoesNotStopTheSending() throws Exception {
        // An array so the anonymous listener can flip the flag; the guard lets the listener send
        // one extra event only, however many reports it gets.
        final boolean[] sent = {false};
        NLog.init(RuntimeEnvironment.getApplication(), "onReport=", new NLog.EventListener() {
            @Override
            public void onEvent(Map<String, Object> options) {
                if (!sent[0]) {
                    sent[0] = true;
                    NLog.command("wenku.send", "event", NLog.buildMap("act", "reported"));
                }
            }
        });
        NLog.command("wenku.start", "postUrl=", "http://stats.example/ctj/wenku");
        NLog.command("wenku.send", "event", NLog.buildMap("act", "reader_open"));

        NLog.command("wenku.send");
        NLog.stop();

        assertTrue(received.await(10, TimeUnit.SECONDS));
        // Polls up to 100 times at 100 ms, about ten seconds, for the second body.
        for (int i = 0; i < 100 && bodies.size() < 2; i++) {
            Thread.sleep(100);
        }
        // one request for each send, in either order
        assertEquals(2, bodies.size());
        assertTrue(bodies.toString(), bodies.toString().contains("reader_open"));
        assertTrue(bodies.toString(), bodies.toString().contains("reported"));
    }

    /**
     * Drains the request body in 4096-byte chunks until read returns -1.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

package service.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import component.net.util.OkHttpUtil;
import component.toolkit.utils.App;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.interfaces.IConfig;

/**
 * The xPage config download: the zip from the server is unzipped where the writers read it, and
 * its page file lands in the preferences file it is mapped to.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {

    private HttpServer server;
    private final AtomicReference<String> query = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        final byte[] zip = zip(".index", "{\"fe.txt\":{\"filename\":\"fe.txt\",\"md5\":\"m1\"}}",
                "fe.txt", "{\"fe_cache_enable\":true,\"user_agent\":\"ua-1\"}");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/xpage/interface/config", exchange -> {
            query.set(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        server.start();
        System.setProperty(OkHttpUtil.URL_REPLACEMENTS_PROPERTY,
                "https://api.example=http://127.0.0.1:" + server.getAddress().getPort());
        App.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(OkHttpUtil.URL_REPLACEMENTS_PROPERTY);
    }

    @Test
    public void downloadedPageFileIsSavedToItsPreferences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigImpl config = new ConfigImpl();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Exception> failure = new AtomicReference<>();
        config.makeDownBuilder(app)
                .setUrl("https://api.example/xpage/interface/config?")
                .xPageFileName("fe.txt")
                .setFileNameMapper(Collections.singletonMap("fe.txt", "eldara_fe_config"))
                .build()
                .download(new IConfig.OnDownloadListener() {
                    @Override
                    public void onSuccess() {
                        done.countDown();
                    }

                    @Override
                    public void onFail(Exception e) {
                        failure.set(e);
                        done.countDown();
                    }
                });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(failure.get());
        assertTrue(query.get(), query.get().contains("_services=fe.txt"));
        assertTrue(config.getBoolean(app, "eldara_fe_config", "fe_cache_enable"));
        assertEquals("ua-1", config.getString(app, "eldara_fe_config", "user_agent"));
    }

    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i + 1 < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}

/*
 * Serves a small PNG from a local server as the share thumbnail, opens the share sheet for a
 * message, picks the chat entry and waits until the SDK's sent-request list grows by one. That
 * request must carry the session scene, the message's title and summary, and a webpage object with
 * its target link.
 */
package service.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import component.toolkit.utils.App;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import service.share.model.ShareMessage;

/**
 * A share picked in the share sheet reaches WeChat with the title, summary and link given.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    /** A 4x4 PNG, the share thumbnail. */
    private static final String THUMB_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mM4IScHRwzEcQCxYxBB00rMDQAAAABJRU5ErkJggg==";

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The PNG bytes are decoded once and served on every request for the thumbnail path.
        final byte[] png = Base64.getDecoder().decode(THUMB_PNG);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void wechatShareCarriesTitleSummaryAndLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // App and ShareWrapper are initialised with the application before any share is made.
        App.getInstance().init(app);
        ShareWrapper.getInstance().init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sent-request list keeps earlier entries, so the new request is found at index
        // before.
        int before = WXAPIFactory.sentRequests().size();

        ShareMessage message = new ShareMessage();
        message.title = "The Book";
        message.summary = "A short summary";
        message.targetUrl = "https://h5.reader.example/prohome/share/detail?docId=d1";
        // The thumbnail URL points at the local server's system-chosen port.
        message.imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png";
        ShareUtil.share(activity, message);
        // Clicks the chat entry in the sheet that share() just showed.
        ShadowDialog.getLatestDialog().findViewById(uniform.custom.R.id.ll_share_wechat).performClick();

        List<BaseReq> sent = WXAPIFactory.sentRequests();
        // Up to 500 rounds of 20 ms, about ten seconds; each round runs what is queued on the main
        // looper, so work posted back there can finish and send.
        for (int i = 0; i < 500 && sent.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            sent = WXAPIFactory.sentRequests();
        }
        // Exactly one request was added by this share.
        assertEquals(before + 1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(before);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("The Book", req.message.title);
        assertEquals("A short summary", req.message.description);
        assertTrue(req.message.mediaObject instanceof WXWebpageObject);
        assertEquals(message.targetUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }
}

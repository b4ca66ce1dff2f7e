/*
 * Delivers push payloads through PushManager.transmit as the push SDK would, then checks the
 * results: the notification held by the shadow notification manager, the activities the app
 * starts, the message list stored in preferences and the records the server received. Each test
 * opens the main page first. message builds the JSON payload, and BOOK and ROUTE tie the payload's
 * route to the docId expected on the detail page.
 */
package com.baidu.yuedupro.push;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;
import com.baidu.yuedupro.splash.presentation.view.activity.SplashActivity;
import com.igexin.sdk.PushManager;

import component.toolkit.utils.SPUtils;

import eldara.business.bookdetail.presentation.view.activity.BookDetailActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import service.ctj.BdStatisticsService;

/** Push messages from the push SDK to the app: the client id's token, notifications and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static final String BOOK = "7c1e4f0a9b2d3c4e5f60718293a4b5c6d7e8f901";
    /**
     * The route that message embeds, and the value the push_router extra is compared against.
     */
    private static final String ROUTE = "eldara://app.example/view/bookdetail/page?docId=" + BOOK;

    private Application app;

    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aMessageIsShownAndItsTapOpensItsPage() throws Exception {
        AppUser.openMain(0);
        String clientId = PushManager.getInstance().getClientid(app);
        // The client id's token has to reach the server before any message is sent.
        AppUser.waitFor("the push token on the server", () -> run.server().keepsPushToken(clientId));

        // Message id 7 is then used as the notification id passed to getNotification and, as the
        // string 7, as the item_id looked for in the statistics record.
        PushManager.getInstance().transmit(app, message(1, "m-1", 7).getBytes(UTF_8));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        AppUser.waitFor("the notification", () -> notifications.getNotification(7) != null);
        Notification shown = notifications.getNotification(7);
        assertEquals("《论语》上架了", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("孔子与弟子的言行", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the tap starts the app anew (splash, main page), which then opens the message's route
        shadowOf(app).clearNextStartedActivities();
        // Sending the content intent only queues a start; idling the main looper lets it run
        // before the started list is read.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = AppUser.nextStarted();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        AppUser.open(start);
        Intent[] page = new Intent[1];
        // The one-element array lets the lambda keep its result; started only takes the next
        // intent off the list when it is the detail page, and since the list gives the latest
        // first, the main page is still queued for the check after it.
        AppUser.waitFor("the route's page", () -> (page[0] = AppUser.started(BookDetailActivity.class)) != null);
        assertEquals(BOOK, page[0].getStringExtra("docId"));
        assertEquals(MainActivity.class.getName(), AppUser.nextStarted().getComponent().getClassName());

        BdStatisticsService.getInstance().release(); // as the app's exit: what waits is sent
        // A record matches only when act_id is push_clicked and item_id is the message's id as
        // text.
        AppUser.waitFor("the tap's statistics record", () -> run.server().statRecords().stream()
                .anyMatch(record -> "push_clicked".equals(record.getString("act_id")) && "7".equals(record.getString("item_id"))));
    }

    @Test
    public void aRepeatIsKeptOnceNonJsonIsDroppedAndTheOtherKindOpensItsPage() throws Exception {
        AppUser.openMain(0);
        // The same message twice, then a payload that is not JSON; only one entry may end up in
        // the stored push_message array.
        for (String payload : new String[]{message(1, "m-2", 8), message(1, "m-2", 8), "not json"}) {
            PushManager.getInstance().transmit(app, payload.getBytes(UTF_8));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new JSONArray(SPUtils.getInstance("pro_sp_1").getString("push_message", "[]")).length());

        shadowOf(app).clearNextStartedActivities();
        // Action type 2 with a new message id starts the splash directly, with no notification
        // tap, and the splash's intent carries the route in push_router.
        PushManager.getInstance().transmit(app, message(2, "m-3", 9).getBytes(UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = AppUser.nextStarted();
        assertNotNull(start);
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(ROUTE, start.getStringExtra("push_router"));
    }

    private static String message(int actionType, String msgId, int id) {
        // The JSON is joined as plain text with no escaping, so the ids and the route must not
        // contain quotes or backslashes.
        return "{\"action_type\":" + actionType + ",\"msg_id\":\"" + msgId + "\",\"id\":" + id
                + ",\"title\":\"《论语》上架了\",\"content\":\"孔子与弟子的言行\",\"action\":{\"type\":1,\"route_message\":\""
                + ROUTE + "\"}}";
    }
}

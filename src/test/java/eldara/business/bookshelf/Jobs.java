package eldara.business.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.baidu.yuedupro.base.db.SQLiteOpenHelper_1;
import com.baidu.yuedupro.host.Host;
import com.baidu.yuedupro.host.StandInServer;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import component.net.NetHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import service.ctj.BdStatisticsService;
import service.database.DBManager;

import uniform.custom.utils.WidgetsUtil;

/**
 * What the desk, search and book detail tests do as a user does: start the main page and follow what opens.
 * Robolectric keeps the app's statics from test to test (one class loader), so start() begins each test as a fresh
 * install would: an empty bookshelf database (the open helper stays open from the first test), no signed-in session
 * header, no tap remembered by the double-tap guard; stop() closes the activities the test opened, so their event
 * subscriptions end with them, and releases the statistics as the app's exit does.
 */
public final class Jobs {

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Jobs() {
    }

    /** The server stand-in and the host, on a freshly installed app. */
    public static StandInServer start() throws java.io.IOException {
        StandInServer server = Host.start();
        DBManager.DB db = DBManager.getInstance().getDb(SQLiteOpenHelper_1.DB_NAME);
        for (String table : new String[]{"book_action", "book_desk", "book_history", "book_info"}) {
            db.daoSession.getDatabase().execSQL("DELETE FROM " + table);
        }
        NetHelper.getInstance().setCommonHeader("BDUSS", "");
        try {
            Field taps = WidgetsUtil.class.getDeclaredField("lastClickTimes");
            taps.setAccessible(true);
            ((Map<?, ?>) taps.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Closes what the test opened and stops the host. */
    public static void stop(StandInServer server) {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        OPEN.clear();
        BdStatisticsService.getInstance().release();
        Host.stop(server);
    }

    /** The main page as the agreement opens it (permissions granted), its bookshelf tab first. */
    public static Activity startMainPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        return launch(new Intent(app, MainActivity.class));
    }

    /** Builds and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            OPEN.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity the app starts and checks it is of the given class. */
    public static Intent started(Class<? extends Activity> type) {
        Intent[] intent = new Intent[1];
        await(type.getSimpleName() + " started",
                () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** The main page once its bookshelf tab shows the welcome books it put on the empty desk. */
    public static Activity startMainPageWithWelcomeBooks() {
        Activity main = startMainPage();
        TextView launcher = main.findViewById(R.id.tv_book_desk_launcher);
        await("the welcome books on the desk", () -> launcher.getText().toString().endsWith("本"));
        return main;
    }

    /** Shows the page of the shelf's carousel at index (the last one is the server's activity) and answers its view. */
    public static View carouselPage(Activity main, int index) {
        ViewPager pager = main.findViewById(R.id.vp_welcome);
        int page = index < 0 ? pager.getAdapter().getCount() + index : index;
        pager.setCurrentItem(page, false);
        idle(100);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    /**
     * Calls the app from the page in the WebView as a page's script does: prompt() with one bridge message, which
     * the app's chrome client takes. The app answers the page by calling its function pageCallback.
     */
    public static void callFromPage(WebView webView, String handler, String action, JSONObject params) {
        JSONObject message = new JSONObject();
        message.put("handler", handler);
        message.put("action", action);
        message.put("params", params);
        message.put("callbackId", "cb1");
        message.put("callbackFunction", "pageCallback");
        message.put("msgType", "async");
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult answered) {
            }
        });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "[" + message.toJSONString() + "]", "", result);
    }

    /** Lets the main looper run and the app's background threads work until the condition holds (at most 10 s). */
    public static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets the given milliseconds pass, on the main looper and for the app's clock, while the background threads work. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(100);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

package eldara.business.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the desk, search and book detail tests do as a user does: start the main page and follow what opens (on the
 * app of an AppRun rule).
 */
public final class Jobs {

    private Jobs() {
    }

    /** The main page as the agreement opens it (permissions granted), its bookshelf tab first. */
    public static Activity startMainPage() {
        AppUser.grantPermissions();
        return AppUser.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Builds and shows the activity the intent names. */
    public static <T extends Activity> T launch(Intent intent) {
        return AppUser.open(intent);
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

/*
 * Feeds link strings to the app's router and checks what each one starts. A hybrid web page must
 * start with its decoded parameters, a web link must open an external browser view, a file link
 * must start nothing, and a book action must open the reader. Started activities are read from
 * Robolectric's shadow application, whose queue is cleared first so only the router's starts are
 * seen.
 */
package com.baidu.eldara.base.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.eldara.base.webview.HybridWebActivity;
import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;

/** The app's links (pops, banners, ads, pushes): pages with their parameters, web links outside, actions. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /**
     * A document id used by the reader-open action link.
     */
    private static final String BOOK = "7c1e4f0a9b2d3c4e5f60718293a4b5c6d7e8f901";

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void linksOpenPagesTheBrowserOrTheReader() {
        MainActivity main = AppUser.openMain(0);
        IRouter router = (IRouter) ServiceTransfer.$().getImplClass("router");
        // Drops the activities started while the main page was opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // The url parameter is percent-encoded; the started intent must carry it decoded, along
        // with the title and share as a boolean.
        router.route(main, "eldara://app.example/view/webview/hybrid?url=https%3A%2F%2Fh5.reader.example%2Fa&title=T&share=true");
        Intent page = AppUser.nextStarted();
        assertEquals(HybridWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.reader.example/a", page.getStringExtra("url"));
        assertEquals("T", page.getStringExtra("title"));
        assertTrue(page.getBooleanExtra("share", false));

        router.route(main, "eldara://app.example/view/webview/out?url=https%3A%2F%2Freader.example%2Fnews");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://reader.example/news", browser.getDataString());
        // A file: link must start no activity, so the queue stays empty.
        router.route(main, "eldara://app.example/view/webview/out?url=file%3A%2F%2F%2Fdata%2Fx");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        router.route(main, "eldara://app.example/action/reader/open?docId=" + BOOK);
        // Opening the book takes a while, so the test polls until the reader activity has started.
        AppUser.waitFor("the book in the reader", () -> AppUser.started(BDReaderActivity.class) != null);
    }
}

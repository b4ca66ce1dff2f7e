/*
 * Tests the main page's own behaviour on a fresh app from AppRun, driving it through AppUser:
 * bottom-tab switching, including the switch caused by event 103 on the dispatcher; the welcome
 * dialog that a gift link brings, the book it puts on the desk and the detail page it opens; the
 * two first-run flags kept in preferences; and the confirmation that back asks before leaving.
 * openGiftLink walks splash, the agreement when it appears, then the main page. assertShown first
 * waits for the wanted fragment, then requires that it is the only visible fragment of the three
 * tagged ones.
 */
package com.baidu.yuedupro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import com.baidu.yuedupro.R;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;
import com.baidu.yuedupro.splash.presentation.view.activity.SplashActivity;

import component.event.Event;
import component.event.EventDispatcher;
import component.toolkit.utils.SPUtils;

import eldara.business.bookdetail.presentation.view.activity.BookDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main page's own jobs: tabs, the welcome pop, the first-run reports and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /**
     * One doc id shared by the link's query, the desk check and the detail page's docId extra.
     */
    private static final String GIFT_BOOK = "7c1e4f0a9b2d3c4e5f60718293a4b5c6d7e8f901";

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void tabsShowOnePageAtATime() {
        // Tab 0 is expected to open on the bookshelf fragment.
        MainActivity main = AppUser.openMain(0);
        assertShown(main, "bookshelf");

        main.findViewById(R.id.ll_bottomview_bookshop).performClick();
        assertShown(main, "bookshop");
        assertTrue(main.findViewById(R.id.tv_bottomview_bookshop).isSelected());

        main.findViewById(R.id.ll_bottomview_myself).performClick();
        assertShown(main, "userCenter");

        // the shelf's "go to the shop" event
        EventDispatcher.getInstance().publish(new Event(103, null));
        assertShown(main, "bookshop");
    }

    @Test
    public void aWapLinkBringsTheWelcomePopWithItsGiftBook() {
        openGiftLink();

        // The latest dialog only counts once it has the title view, so any other dialog shown on
        // the way keeps the wait going.
        AppUser.waitFor("the welcome pop", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_title) != null);
        Dialog pop = ShadowDialog.getLatestDialog();
        assertEquals("送你一本好书", ((TextView) pop.findViewById(R.id.tv_pop_title)).getText().toString());
        // The gift book must already be on the desk when the dialog shows, before any tap.
        assertTrue(BusinessTransfer.$().getAction().isAdded(GIFT_BOOK));

        // Clearing drops the splash and main-page intents queued by openGiftLink, so nextStarted
        // below returns the detail page the tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pop.findViewById(R.id.ll_pop_root).performClick();
        Intent detail = AppUser.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(GIFT_BOOK, detail.getStringExtra("docId"));
        assertFalse(pop.isShowing());
    }

    @Test
    public void theSameGiftLinkASecondTimeFindsTheBookGivenOnTheDesk() {
        openGiftLink();
        AppUser.waitFor("the welcome pop", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_title) != null);
        // The first dialog is dismissed before the same link is opened a second time.
        ShadowDialog.getLatestDialog().dismiss();

        openGiftLink(); // status 2: the book was given, and the app puts it on the desk again
        // The toast text is compared exactly, and the desk check follows only after the toast has
        // appeared.
        AppUser.waitFor("the server's word", () -> "欢迎书已添加".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BusinessTransfer.$().getAction().isAdded(GIFT_BOOK));
    }

    @Test
    public void aLinkWithoutAPopTypeReachingTheOpenMainPageKeepsItOpen() {
        MainActivity main = AppUser.openMain(0);
        // callActivityOnNewIntent hands the intent to the running page as a new launch of it
        // would; the wap_data carries a doc_id but no atype, and the page must neither finish nor
        // leave the shelf tab.
        new Instrumentation().callActivityOnNewIntent(main, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("wap_data", "doc_id=" + GIFT_BOOK));
        assertFalse(main.isFinishing());
        assertShown(main, "bookshelf");
    }

    @Test
    public void theFirstStartMovesTheDeviceTimeAndReportsTheNewUserOnce() {
        AppUser.openMain(0);
        SPUtils sp = SPUtils.getInstance("pro_sp_1");
        // Both flags in the pro_sp_1 file must turn true; because they default to false, a missing
        // key keeps the wait going until it times out.
        AppUser.waitFor("both reports", () -> sp.getBoolean("hasSynced", false) && sp.getBoolean("checkNewUser", false));
    }

    @Test
    public void backAsksFirstAndLeavingClosesEveryPage() {
        MainActivity main = AppUser.openMain(0);
        // The first back press only shows the confirmation dialog with the exit text, and the page
        // keeps running.
        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(main.getString(R.string.str_main_exit_tip),
                ((TextView) ask.findViewById(R.id.custom_dialog_tv_tip)).getText().toString());

        // Cancel leaves the page running; the second back press followed by confirm finishes it.
        ask.findViewById(R.id.custom_dialog_tv_cancel).performClick();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_tv_confirm).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * The user opens the gift link: splash, the agreement on the first launch, then the main page, which carry the
     * link's query on.
     */
    private static void openGiftLink() {
        AppUser.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setData(Uri.parse("eldara://app.example/view/root/page?atype=1&doc_id=" + GIFT_BOOK)));
        // Waits until the splash has started its next page; the splash itself is not closed here.
        AppUser.waitFor("the next page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = AppUser.nextStarted();
        // Anything other than the main page is taken as the agreement page: agree is pressed and
        // permissions granted, and the intent the agreement then started is used as the main
        // page's.
        if (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            AppUser.open(next).findViewById(R.id.user_agreement_btn_entry_agree).performClick();
            AppUser.grantPermissions();
            next = AppUser.nextStarted();
        }
        // The main page opens with the intent the previous page built, so it receives the link's
        // query from there.
        AppUser.open(next);
    }

    private static void assertShown(MainActivity main, String tag) {
        AppUser.waitFor(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        for (String t : new String[]{"bookshelf", "bookshop", "userCenter"}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(t);
            assertNotNull(t, f);
            // Each of the three fragments must be visible exactly when its tag is the wanted one;
            // for the tag bookshop, for example, bookshelf and userCenter must both be hidden.
            assertEquals(t, t.equals(tag), f.isVisible());
        }
    }
}

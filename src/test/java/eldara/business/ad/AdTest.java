package eldara.business.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IAdManager;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import eldara.business.bookdetail.presentation.view.activity.BookDetailActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import reader.helper.ReaderRun;

import uniform.ydcustom.callback.ICallback;

/**
 * Ads: the ad of a place is loaded and preloaded, shown in the page's slot, tracked, opened and closed; the reader's
 * bottom ad shows on a page turn while one is booked.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private static final String BOOK = "3a5b7c9d1e2f40516273849506a7b8c9d0e1f2a3";
    private static final String AD = "ad-96-" + BOOK;

    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() {
        // a device has an ANDROID_ID (the ad request sends it), also read through Settings.System, which hands
        // moved keys on to Settings.Secure; Robolectric's device has none and does not hand it on
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0d4e6a7b81");
    }

    @Test
    public void theBookedAdIsShownTrackedOpenedAndClosed() {
        run.server().bookAd(96, BOOK);
        MainActivity main = AppUser.openMain(0);
        FrameLayout slot = new FrameLayout(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(slot);
        IAdManager ads = BusinessTransfer.$().getAdManager();

        // the floating player's place (pid 96) has an ad, the lock screen's (pid 91 here) none
        assertEquals(1, load(ads, main, "2", 96));
        assertEquals(-1, load(ads, main, "3", 91));
        assertFalse(ads.showAdView("3", slot, null));

        AtomicReference<View> closed = new AtomicReference<>();
        assertTrue(ads.showAdView(IAdManager.AnimType.NONE, "2", slot, closed::set));
        View ad = slot.getChildAt(0);
        assertEquals("Alice's Adventures in Wonderland", ((TextView) ad.findViewById(R.id.tv_ad_title_text)).getText().toString());
        AppUser.waitFor("the load and show tracking", () -> run.server().adTracking(AD, "load") == 1 && run.server().adTracking(AD, "show") == 1);

        ad.performClick();
        Intent detail = AppUser.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(BOOK, detail.getStringExtra("docId"));
        AppUser.waitFor("the click tracking", () -> run.server().adTracking(AD, "click") == 1 && run.server().adTracking(AD, "report") == 1);

        ad.findViewById(R.id.iv_close_ad_icon).performClick();
        assertSame(ad, closed.get());
    }

    @Test
    public void theReaderShowsItsBookedAdAtTheBottomAfterAPageTurnAndItOpensTheBook() {
        ShadowChoreographer.setPaused(true); // as ReaderRun.run(): the reader's endless animations run only as time passes
        Activity main = ReaderRun.mainPage();
        // no ad booked: the page turned, the bottom stays empty
        BDReaderActivity reader = ReaderRun.open(main, ReaderRun.ALICE, "1-1-1");
        ReaderRun.tap(reader, 300, 235);
        assertEquals(0, ((ViewGroup) reader.findViewById(R.id.ll_bottom_ad_container)).getChildCount());
        ReaderRun.leave(reader);

        run.server().bookAd(91, ReaderRun.PRIDE);
        reader = ReaderRun.open(main, ReaderRun.ALICE, "1-1-1");
        ReaderRun.tap(reader, 300, 235);
        ViewGroup bottom = reader.findViewById(R.id.ll_bottom_ad_container);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        View ad = bottom.getChildAt(0);
        assertEquals("Pride and Prejudice", ((TextView) ad.findViewById(R.id.tv_ad_title_text)).getText().toString());
        String id = "ad-91-" + ReaderRun.PRIDE;
        ReaderRun.await(() -> run.server().adTracking(id, "show") == 1);

        // a tap on the window where the ad is opens it (the page lies under it)
        int[] at = new int[2];
        ad.getLocationInWindow(at);
        ReaderRun.tap(reader, at[0] + ad.getWidth() / 3f, at[1] + ad.getHeight() / 2f);
        Intent detail = AppUser.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ReaderRun.PRIDE, detail.getStringExtra("docId"));
    }

    /** Loads the ad of a place as the pages do; answers 1 when it is ready to show, -1 when there is none. */
    private static int load(IAdManager ads, MainActivity page, String place, int pid) {
        AtomicInteger result = new AtomicInteger();
        ads.constructAdView(page, place, pid, BOOK, new ICallback() {
            @Override
            public void onSuccess(int code, Object data) {
                result.set(1);
            }

            @Override
            public void onFail(int code, Object data) {
                result.set(-1);
            }
        });
        AppUser.waitFor("the ad of place " + place, () -> result.get() != 0);
        return result.get();
    }
}

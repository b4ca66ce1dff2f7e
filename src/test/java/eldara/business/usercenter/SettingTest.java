/*
 * Tests the settings page opened from the my tab's settings row. Each test starts the main page on
 * a tab, opens settings through openSettings and drives one group of rows. These are the cache
 * size and clearing, measured against the real cache directory with bytesIn; sign-in and logout,
 * checked through the passport service; and the market rating intent and the version row when no
 * release is published. Asynchronous results are polled with AppUser.waitFor.
 */
package eldara.business.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.sapi2.SapiLoginActivity;
import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import component.net.util.OkHttpUtil;

import eldara.business.usercenter.setting.presentation.view.activity.SettingActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import service.extension.interfaces.IPassport;
import service.interfaces.ServiceTransfer;

/** The settings page: cache, account and logout, market rating, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void theCacheOfTheShopsCoversShowsItsSizeAndClears() {
        // Tab 1 is the shop, whose cover images fill the cache directory measured below.
        MainActivity main = AppUser.openMain(1);
        RecyclerView shop = (RecyclerView) main.findViewById(eldara.business.bookshop.R.id.swipe_target);
        AppUser.waitFor("the shop", () -> shop.getAdapter().getItemCount() > 0);
        // The test waits for at least 1024 bytes of cached files, so the size label read next has
        // something to count and must not read 0k.
        AppUser.waitFor("covers in the image cache", () -> bytesIn(main.getCacheDir()) >= 1024);

        SettingActivity settings = openSettings(main);
        TextView size = (TextView) settings.findViewById(R.id.setting_tv_cache_size);
        assertTrue(size.getText().toString().matches("\\d+k") && !"0k".contentEquals(size.getText()));

        // Right after the click, the label must read 0k, the cache directory must hold no bytes
        // and a success toast must have been shown.
        settings.findViewById(R.id.setting_fl_clean_cache).performClick();
        assertEquals("0k", size.getText().toString());
        assertEquals(0, bytesIn(main.getCacheDir()));
        assertEquals(settings.getString(R.string.setting_clean_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInFromTheAccountRowThenLogOut() {
        MainActivity main = AppUser.openMain(2);
        SettingActivity settings = openSettings(main);
        TextView account = (TextView) settings.findViewById(R.id.setting_account_safe);
        View logout = settings.findViewById(R.id.setting_tv_login_out);
        // Logout stays hidden while no one is signed in.
        assertEquals(View.GONE, logout.getVisibility());

        account.performClick();
        // Completes the sign-in on the login page that the account row opened.
        AppUser.signInOnTheOpenedPage("reader2");
        AppUser.waitFor("the account label", () -> settings.getString(R.string.setting_account_and_safe).contentEquals(account.getText()));
        assertEquals(View.VISIBLE, logout.getVisibility());
        account.performClick(); // signed in, the row opens the account page
        assertEquals(SapiLoginActivity.class.getName(), AppUser.nextStarted().getComponent().getClassName());

        logout.performClick();
        // Logout asks for confirmation, and the confirm button is clicked to end the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_tv_confirm).performClick();
        // The passport service, fetched by name from ServiceTransfer, must report no login, and
        // the settings page must be finishing.
        assertFalse(((IPassport) ServiceTransfer.$().getImplClass("passport")).isLogin());
        assertTrue(settings.isFinishing());
        // the my tab hears of it and asks to sign in again
        AppUser.waitFor("the my tab's header", () -> main.getString(R.string.user_center_click_login)
                .contentEquals(((TextView) main.findViewById(R.id.user_center_tv_name)).getText()));
    }

    @Test
    public void ratingOpensTheMarketAndTheVersionRowSaysUpToDate() {
        SettingActivity settings = openSettings(AppUser.openMain(2));
        settings.findViewById(R.id.setting_tv_market_comment).performClick();
        // getNextStartedActivity removes the intent from the queue, unlike the peek used
        // elsewhere.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + settings.getPackageName(), market.getDataString());

        // no release is published: once the page's update check is back, the row has nothing to offer
        AppUser.waitFor("the update check", () -> OkHttpUtil.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        // Runs the queued main-thread work, so the update check's answer reaches the row before
        // the click.
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.setting_fl_version_update).performClick();
        // With nothing to offer, the click starts no page and only shows a toast.
        assertNull(AppUser.nextStarted());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sums sizes recursively. listFiles gives null for anything that is not a listable directory,
     * and then the path's own length counts. A directory counts only its children, so a folder
     * holding files of 600 and 500 bytes gives 1100.
     */
    private static long bytesIn(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long bytes = 0;
        for (File child : children) {
            bytes += bytesIn(child);
        }
        return bytes;
    }

    /**
     * Taps the settings row on the given main page, then launches the intent that the click
     * requested.
     */
    private static SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.user_center_tv_setting).performClick();
        return AppUser.open(AppUser.nextStarted());
    }
}

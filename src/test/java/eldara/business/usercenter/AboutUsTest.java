/*
 * Checks the about page opened from the my tab and the developer page behind it. The first test
 * reads the version label, the device id that a logo tap copies, and the privacy link. The second
 * sends a gift request twice through RestApiImpl, where the repeat is refused, opens the developer
 * page with two quick taps on the version line, and checks that clearing by device id lets the
 * same request succeed again.
 */
package eldara.business.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.baidu.eldara.base.webview.HybridWebActivity;
import com.baidu.eldara.data.net.RestApiImpl;
import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;

import component.mtj.MtjStatistics;

import eldara.business.usercenter.aboutus.presentation.view.AboutUsActivity;
import eldara.business.usercenter.develop.presentation.view.DevelopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** About us, and the developer page behind a double tap on its version line. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    /**
     * One fixed book id for every gift request, so the repeat is made for the same book.
     */
    private static final String BOOK = "3a5b7c9d1e2f40516273849506a7b8c9d0e1f2a3";

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void aboutShowsTheVersionCopiesTheDeviceIdAndOpensTheDocuments() {
        AboutUsActivity about = openAbout();
        assertEquals(about.getString(R.string.about_us_version, "1.0.0"),
                ((TextView) about.findViewById(R.id.tv_about_us_version)).getText().toString());

        about.findViewById(R.id.iv_about_us_logo).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds Base64 text; decoding it must give back exactly the id from
        // MtjStatistics.getCuid.
        assertEquals(MtjStatistics.getCuid(about), new String(Base64.decode(clipboard.getText().toString(), Base64.DEFAULT)));

        about.findViewById(R.id.tv_about_us_user_secret).performClick();
        Intent privacy = AppUser.nextStarted();
        assertEquals(HybridWebActivity.class.getName(), privacy.getComponent().getClassName());
        // Only the end of the link is checked, so the host can vary while the document path must
        // match.
        assertTrue(privacy.getStringExtra("url").endsWith("/prohome/doc/privacy"));
        assertEquals(about.getString(R.string.user_agreement_secret_policy), privacy.getStringExtra("title"));
    }

    @Test
    public void theDeveloperPageLetsTheDeviceHaveItsGiftsAgain() throws Exception {
        RestApiImpl pops = new RestApiImpl();
        // The first send succeeds and an identical second one is refused, which sets up the state
        // the developer page resets.
        assertTrue(pops.sendPower(1, BOOK));
        assertFalse(pops.sendPower(1, BOOK));

        AboutUsActivity about = openAbout();
        about.findViewById(R.id.tv_about_us_version).performClick();
        // A short pause keeps the two taps apart while the second still counts as quick.
        Thread.sleep(20);
        about.findViewById(R.id.tv_about_us_version).performClick(); // a quick second tap
        DevelopActivity develop = AppUser.open(AppUser.nextStarted());

        // With no one signed in, clearing by uid is refused with a toast; clearing by cuid is
        // tried next.
        develop.findViewById(R.id.tv_develop_clearpop_uid).performClick();
        AppUser.waitFor("the refusal", () -> "未登录，无法清理uid".equals(ShadowToast.getTextOfLatestToast()));
        develop.findViewById(R.id.tv_develop_clearpop_cuid).performClick();
        AppUser.waitFor("the clearing", () -> " cuid 清理成功,".equals(ShadowToast.getTextOfLatestToast()));
        // The same arguments refused before now succeed, which shows the clearing took effect.
        assertTrue(pops.sendPower(1, BOOK));
    }

    /**
     * Opens the my tab, taps its about row, then launches the intent that the click requested.
     */
    private static AboutUsActivity openAbout() {
        AppUser.openMain(2).findViewById(R.id.user_center_tv_about_us).performClick();
        return AppUser.open(AppUser.nextStarted());
    }
}

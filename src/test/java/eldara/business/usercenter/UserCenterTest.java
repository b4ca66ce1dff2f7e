/*
 * Robolectric tests of the user-centre tab opened through AppUser.openMain(2). They sign a user in
 * and check the name, the hidden tip and the rewarded reading time. They cancel a sign-in by
 * destroying the login page. They check that each row starts its page and that the mode button
 * flips the night flag stored in SPUtils.
 */
package eldara.business.usercenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.sapi2.SapiLoginActivity;
import com.baidu.ufosdk.UfoFaqActivity;

import component.toolkit.utils.SPUtils;

import eldara.business.search.presentation.view.activity.SearchActivity;
import eldara.business.usercenter.aboutus.presentation.view.AboutUsActivity;
import eldara.business.usercenter.setting.presentation.view.activity.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The "my" tab: sign-in, the user's header and reading time, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void signingInShowsTheUserAndBringsTheLoginRewards() {
        MainActivity main = AppUser.openMain(2);
        TextView name = (TextView) main.findViewById(R.id.user_center_tv_name);
        // Before sign-in the name row shows the click-to-log-in string, the same text the cancel
        // test expects to remain.
        assertEquals(main.getString(R.string.user_center_click_login), name.getText().toString());

        name.performClick();
        AppUser.signInOnTheOpenedPage("reader1");

        AppUser.waitFor("the user's name", () -> "reader1".equals(name.getText().toString()));
        // Once signed in, the tip is hidden. The following wait needs power of at least 1800 + 50
        // × 60 = 4800, the three login rewards counted in seconds on top of 1800.
        assertEquals(View.GONE, main.findViewById(R.id.user_center_tv_tip).getVisibility());
        // the login tasks (30 + 10 + 10 minutes) land in the reading time the server reports
        AppUser.waitFor("the login rewards", () -> BusinessTransfer.$().getUserCenter().getPower() >= 1800 + 50 * 60);
    }

    @Test
    public void leavingTheSignInPageCancelsTheLogin() {
        MainActivity main = AppUser.openMain(2);
        main.findViewById(R.id.user_center_tv_name).performClick();
        Intent page = AppUser.nextStarted();
        // The login page is built from the started intent and taken through pause, stop and
        // destroy with no sign-in, as the back key would.
        Robolectric.buildActivity(SapiLoginActivity.class, page).setup().pause().stop().destroy(); // back, no sign-in

        // The cancel shows a toast, and the name row keeps its signed-out text.
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.user_center_click_login),
                ((TextView) main.findViewById(R.id.user_center_tv_name)).getText().toString());
    }

    @Test
    public void itsRowsOpenTheirPages() {
        MainActivity main = AppUser.openMain(2);
        // Each entry pairs a row's view id with the activity class its click must start.
        Object[][] rows = {{R.id.user_center_tv_about_us, AboutUsActivity.class}, {R.id.user_center_tv_setting, SettingActivity.class},
                {R.id.user_center_tv_search, SearchActivity.class}, {R.id.user_center_tv_help, UfoFaqActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            // nextStarted is called without a wait, so each of these rows has to start its page
            // within the click itself.
            Intent next = AppUser.nextStarted();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
        // The guide row opens a book in the reader asynchronously, so it is awaited rather than
        // read at once.
        main.findViewById(R.id.user_center_tv_guide).performClick();
        AppUser.waitFor("the guide book in the reader", () -> AppUser.started(BDReaderActivity.class) != null);
    }

    @Test
    public void theModeButtonSwitchesToNightAndBack() {
        MainActivity main = AppUser.openMain(2);
        SPUtils sp = SPUtils.getInstance("pro_sp_1");
        main.findViewById(R.id.user_center_fl_model).performClick();
        // The default false means the wait passes only when the flag is stored as true.
        AppUser.waitFor("night mode", () -> sp.getBoolean("read_night_mode", false));
        main.findViewById(R.id.user_center_fl_model).performClick();
        // The default true, negated, means the wait passes only when the flag is stored as false.
        AppUser.waitFor("day mode", () -> !sp.getBoolean("read_night_mode", true));
    }
}

/*
 * Covers the three update paths the app can take at launch. The AppRun rule's server publishes a
 * release with publishRelease(new version, lowest, highest, forced). After openMain, nextPage
 * waits for the activity the app asks to start and the test checks its class. AppUser.nextStarted
 * then takes that intent and AppUser.open launches it, so each request is peeked first and
 * consumed after. Dialog text and buttons are read from the latest shown dialog, and downloads end
 * in assertInstaller, which checks the install intent's action, MIME type and content URI.
 */
package eldara.business.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import component.toolkit.utils.SPUtils;

import eldara.business.update.force.presentation.view.activity.ForceUpdateActivity;
import eldara.business.update.normal.presentation.view.activity.LcUpdateActivity;
import eldara.business.update.xpage.view.activity.XPageUpdateActivity;
import eldara.business.usercenter.setting.presentation.view.activity.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** App updates offered at the start: the forced update, the X-page (normal) update and the client (LC) update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Each test gets its own rule instance, so stopping the server in one test affects only that
     * test's downloads.
     */
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void aForcedUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        ForceUpdateActivity force = openForcedUpdate();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("版本 1.1.0：修正了已知问题", ((TextView) ask.findViewById(R.id.force_update_tv_content)).getText().toString());
        // Back is sent straight to onKeyDown; the forced dialog must stay open and the activity
        // must not finish.
        force.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ask.isShowing() && !force.isFinishing());

        ask.findViewById(R.id.force_update_tv_sure).performClick();
        assertInstaller("/download/eldara.apk");
    }

    @Test
    public void aForcedUpdateWhoseDownloadFailsOffersARetry() throws Exception {
        openForcedUpdate();
        // The server stops after the update page is already open, so the release was fetched and
        // only the download can fail.
        run.server().stop(); // the connection goes
        ShadowDialog.getLatestDialog().findViewById(R.id.force_update_tv_sure).performClick();
        // The failure arrives asynchronously and the retry dialog may not exist yet, hence the
        // null check on its message view before comparing.
        AppUser.waitFor("the retry question", () -> {
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_tv_message);
            return message != null && RuntimeEnvironment.getApplication().getString(R.string.update_update_fail_tip)
                    .contentEquals(message.getText());
        });
    }

    @Test
    public void aForcedUpdateReachesTheVersionsOfARangeWithATwoDigitPart() throws Exception {
        // The lower bound has a two-digit last part; the installed 1.0.0 must still count as
        // inside the range, so the forced page must be requested.
        run.server().publishRelease("1.1.0", "0.9.12", "1.0.9", true); // 0.9.12 <= 1.0.0 (installed) <= 1.0.9
        AppUser.openMain(0);
        assertEquals(ForceUpdateActivity.class.getName(), nextPage().getComponent().getClassName());
    }

    @Test
    public void aNormalUpdateOpensItsPageAtTheStartAndIsDownloadedOnConsent() throws Exception {
        // Not forced, with a range that covers the installed 1.0.0.
        run.server().publishRelease("1.1.0", "1.0.0", "1.0.9", false);
        // a later launch: the remote configuration, downloaded at the start, carries the normal upgrade to the app
        AppUser.laterStart();
        // The main page is opened only after the stored preference shows in_activity as 1, which
        // is what this test waits on as the sign that the downloaded configuration was saved.
        AppUser.waitFor("the configuration", () -> SPUtils.getInstance("eldara_upgrade_normal").getInt("in_activity") == 1);
        // with no pop to show, the main page opens the pending update page
        AppUser.openMain(0);
        assertEquals(XPageUpdateActivity.class.getName(), nextPage().getComponent().getClassName());
        // nextStarted consumes the intent that nextPage only peeked, and open launches it, which
        // shows the consent dialog read next.
        AppUser.open(AppUser.nextStarted());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("版本 1.1.0：修正了已知问题", ((TextView) ask.findViewById(R.id.custom_dialog_tv_message)).getText().toString());

        ask.findViewById(R.id.custom_dialog_tv_confirm).performClick();
        // The normal download ends under /cache, unlike the forced one under /download, and it
        // also posts notification 1001 with the finished title.
        assertInstaller("/cache/eldara.apk");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notifications).getNotification(1001);
        assertEquals("下载完成，点击安装", shadowOf(done).getContentTitle().toString());
    }

    @Test
    public void aClientUpdateIsOfferedAtTheStartAndInTheSettingsAndItsDownloadShowsInTheNotification() throws Exception {
        // a later launch, whose remote configuration (the X-page update's, which comes first) predates the release
        AppUser.laterStart();
        // Waiting on this configuration flag makes sure the configuration download has finished
        // before the release is published on the next line.
        AppUser.waitFor("the configuration", () -> SPUtils.getInstance("eldara_common_config").getInt("user_center_share_switch") == 1);
        // The release is published after the configuration arrived, so the offer at the start has
        // to come from the client check.
        run.server().publishRelease("1.2.0", "1.0.0", "1.1.9", false);
        // openMain(2) opens the my tab, whose settings row is clicked below.
        MainActivity main = AppUser.openMain(2);
        assertEquals(LcUpdateActivity.class.getName(), nextPage().getComponent().getClassName());
        // The update page's intent is consumed without being launched, so the next started intent
        // is the settings page.
        AppUser.nextStarted();

        main.findViewById(eldara.business.usercenter.R.id.user_center_tv_setting).performClick();
        SettingActivity settings = AppUser.open(AppUser.nextStarted());
        TextView status = (TextView) settings.findViewById(eldara.business.usercenter.R.id.setting_tv_version_status);
        AppUser.waitFor("the update row", () -> settings.getString(eldara.business.usercenter.R.string.update_have_new_version)
                .contentEquals(status.getText()));
        settings.findViewById(eldara.business.usercenter.R.id.setting_fl_version_update).performClick();
        AppUser.open(AppUser.nextStarted());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("版本 1.2.0：修正了已知问题", ((TextView) ask.findViewById(R.id.custom_dialog_tv_message)).getText().toString());

        ask.findViewById(R.id.custom_dialog_tv_confirm).performClick();
        List<String> shown = new ArrayList<>();
        String done = settings.getString(R.string.update_download_ai_ting_finish);
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Polls for up to ten seconds of wall time. It runs main-looper tasks one at a time,
        // sleeps 20 ms when the looper is idle, and records the title of notification 2010 only
        // when it differs from the last one recorded. For example, titles in progress, in
        // progress, done give a list of two.
        for (long end = System.currentTimeMillis() + 10000; !shown.contains(done) && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask(); // one broadcast at a time, so each state of the notification is seen
            }
            Notification n = shadowOf(notifications).getNotification(2010);
            String title = n == null ? null : shadowOf(n).getContentTitle().toString();
            if (title != null && (shown.isEmpty() || !title.equals(shown.get(shown.size() - 1)))) {
                shown.add(title);
            }
        }
        // Exactly two distinct titles in order, progress then done; a missing progress state or
        // any extra state fails the test.
        assertEquals(List.of("下载中", done), shown);
    }

    /**
     * Publishes a forced release whose range covers 1.0.0, opens the main page, checks that the
     * forced page was requested, then launches it.
     */
    private ForceUpdateActivity openForcedUpdate() throws Exception {
        run.server().publishRelease("1.1.0", "1.0.0", "1.0.9", true);
        AppUser.openMain(0);
        assertEquals(ForceUpdateActivity.class.getName(), nextPage().getComponent().getClassName());
        return AppUser.open(AppUser.nextStarted());
    }

    /** Waits for the next page the app opens and answers it (it stays next). */
    private static Intent nextPage() {
        // The wait and the return use the same peek, which removes nothing, so the intent returned
        // is the one the wait saw.
        AppUser.waitFor("the next page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The installer is asked to install the downloaded package, which the app's file provider hands out. */
    private static void assertInstaller(String path) {
        // The install request must be the next started activity; an earlier intent left unconsumed
        // would be read here instead.
        Intent install = nextPage();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI is the provider authority followed by the given path; for example,
        // "/cache/eldara.apk" is expected right after the authority.
        assertEquals("content://com.baidu.yuedupro.fileProvider" + path, install.getDataString());
    }
}

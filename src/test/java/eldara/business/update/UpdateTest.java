package eldara.business.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.yuedupro.host.Host;
import com.baidu.yuedupro.host.StandInServer;
import com.baidu.yuedupro.main.AppUser;

import component.toolkit.utils.SPUtils;

import eldara.business.update.force.presentation.view.activity.ForceUpdateActivity;
import eldara.business.update.xpage.view.activity.XPageUpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** App updates offered at the start: the forced update and the X-page (normal) update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @After
    public void tearDown() {
        AppUser.closeAll();
        Host.stop(server);
    }

    @Test
    public void aForcedUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        ForceUpdateActivity force = openForcedUpdate();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("版本 1.1.0：修正了已知问题", ((TextView) ask.findViewById(R.id.force_update_tv_content)).getText().toString());
        force.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ask.isShowing() && !force.isFinishing());

        ask.findViewById(R.id.force_update_tv_sure).performClick();
        assertInstaller("/download/eldara.apk");
    }

    @Test
    public void aForcedUpdateWhoseDownloadFailsOffersARetry() throws Exception {
        openForcedUpdate();
        server.stop(); // the connection goes
        ShadowDialog.getLatestDialog().findViewById(R.id.force_update_tv_sure).performClick();
        AppUser.waitFor("the retry question", () -> {
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_tv_message);
            return message != null && RuntimeEnvironment.getApplication().getString(R.string.update_update_fail_tip)
                    .contentEquals(message.getText());
        });
    }

    @Test
    public void aNormalUpdateOpensItsPageAtTheStartAndIsDownloadedOnConsent() throws Exception {
        server.publishRelease("1.1.0", "1.0.0", "1.0.9", false);
        // a later launch: the remote configuration, downloaded at the start, carries the normal upgrade to the app
        AppUser.laterStart();
        AppUser.waitFor("the configuration", () -> SPUtils.getInstance("eldara_upgrade_normal").getInt("in_activity") == 1);
        // with no pop to show, the main page opens the pending update page
        AppUser.openMain(0);
        assertEquals(XPageUpdateActivity.class.getName(), nextPage().getComponent().getClassName());
        AppUser.open(AppUser.nextStarted());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("版本 1.1.0：修正了已知问题", ((TextView) ask.findViewById(R.id.custom_dialog_tv_message)).getText().toString());

        ask.findViewById(R.id.custom_dialog_tv_confirm).performClick();
        assertInstaller("/cache/eldara.apk");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notifications).getNotification(1001);
        assertEquals("下载完成，点击安装", shadowOf(done).getContentTitle().toString());
    }

    private ForceUpdateActivity openForcedUpdate() throws Exception {
        server.publishRelease("1.1.0", "1.0.0", "1.0.9", true);
        AppUser.openMain(0);
        assertEquals(ForceUpdateActivity.class.getName(), nextPage().getComponent().getClassName());
        return AppUser.open(AppUser.nextStarted());
    }

    /** Waits for the next page the app opens and answers it (it stays next). */
    private static Intent nextPage() {
        AppUser.waitFor("the next page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The installer is asked to install the downloaded package, which the app's file provider hands out. */
    private static void assertInstaller(String path) {
        Intent install = nextPage();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.baidu.yuedupro.fileProvider" + path, install.getDataString());
    }
}

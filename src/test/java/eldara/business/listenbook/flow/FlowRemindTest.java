/*
 * Tests the mobile-data reminder on the player page, using a ListenSession that sets the network
 * type, opens the player by its ARouter path and reports the voice controller's state. Cancelling
 * finishes the player and nothing plays, and continuing starts playback. Switching from Wi-Fi to
 * mobile while playing pauses and asks again. The continue-without-asking choice is remembered, so
 * a later opening shows no dialog.
 */
package eldara.business.listenbook.flow;

import static business.voice.controller.ListenSession.LUNYU;
import static business.voice.controller.ListenSession.dialog;
import static business.voice.controller.ListenSession.pass;
import static business.voice.controller.ListenSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import business.interfaces.IVoiceController;
import business.voice.controller.ListenSession;

import com.alibaba.android.arouter.launcher.ARouter;

import eldara.business.listenbook.R;
import eldara.business.listenbook.player.presentation.view.activity.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The reminder that listening on a mobile network uses data. */
@RunWith(RobolectricTestRunner.class)
public class FlowRemindTest {

    @Rule
    public final ListenSession session = new ListenSession();

    @Test
    public void onMobileDataTheUserIsAskedBeforeListening() throws Exception {
        session.network(ConnectivityManager.TYPE_WIFI);
        session.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The app is told about Wi-Fi through a connectivity broadcast. The type is then set to
        // mobile without a broadcast, so the player sees mobile when it opens.
        session.network(ConnectivityManager.TYPE_MOBILE);

        PlayerActivity refused = openPlayer();
        dialog().findViewById(R.id.dialog_flow_tv_cancel).performClick();
        assertTrue(refused.isFinishing());
        pass(2);
        // After cancel and two passes the voice never started, so its state is still NONE.
        assertEquals(IVoiceController.State.NONE, session.voice().getState());

        openPlayer();
        dialog().findViewById(R.id.dialog_flow_tv_continue).performClick();
        waitFor(() -> session.voice().isPlaying(), 10);

        // moving onto the mobile network while listening pauses and asks again
        ShadowDialog.reset();
        // Back to Wi-Fi with a broadcast and a pass, so the next change to mobile is seen as a
        // switch while playing.
        session.network(ConnectivityManager.TYPE_WIFI);
        session.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(1);
        session.network(ConnectivityManager.TYPE_MOBILE);
        session.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The dialog appears only after the broadcast is handled, so the test waits for it and
        // checks for null first.
        waitFor(() -> dialog() != null && dialog().isShowing(), 5);
        assertEquals(IVoiceController.State.PAUSE, session.voice().getState());
        dialog().findViewById(R.id.dialog_flow_tv_continue).performClick();
        waitFor(() -> session.voice().isPlaying(), 5);
    }

    @Test
    public void continueWithoutAskingAgainIsRemembered() throws Exception {
        session.network(ConnectivityManager.TYPE_MOBILE);
        openPlayer();
        dialog().findViewById(R.id.dialog_flow_tv_continue_no_tip).performClick();
        waitFor(() -> session.voice().isPlaying(), 10);

        ShadowDialog.reset();
        openPlayer();
        // No dialog has appeared since the reset, and the voice has left NONE, so playback began
        // without asking.
        assertNull(dialog());
        assertFalse(session.voice().getState() == IVoiceController.State.NONE);
    }

    /**
     * Opens the player for the classic. If a reminder dialog exists it must be showing; when none
     * is shown the player is still returned, and callers check the dialog themselves.
     */
    private PlayerActivity openPlayer() throws Exception {
        PlayerActivity player = session.open(ARouter.getInstance().build("/mediaplayer/page").withString("docId", LUNYU));
        Dialog asked = dialog();
        if (asked != null) {
            assertTrue(asked.isShowing());
        }
        return player;
    }
}

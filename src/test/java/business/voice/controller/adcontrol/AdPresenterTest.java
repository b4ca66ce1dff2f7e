package business.voice.controller.adcontrol;

import static business.voice.controller.ListenSession.ALICE;
import static business.voice.controller.ListenSession.LUNYU;
import static business.voice.controller.ListenSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import business.voice.controller.ListenSession;

import com.baidu.yuedupro.main.AppUser;

import component.toolkit.utils.SPUtils;

import eldara.business.listenbook.R;
import eldara.business.listenbook.player.presentation.view.activity.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ads while listening: the ad places of the remote configuration ask for their ads as the player plays. */
@RunWith(RobolectricTestRunner.class)
public class AdPresenterTest {

    private static final String AD = "ad-91-" + ALICE;

    @Rule
    public final ListenSession session = new ListenSession(server -> {
        server.bookAd(91, ALICE);
        AppUser.laterStart();
        // Setup blocks here so that the player page opens with the ad configuration already saved.
        AppUser.waitFor("the ad places", () -> !SPUtils.getInstance("eldara_ad_config").getString("ad_configs").isEmpty());
    });

    @Test
    public void theBookedPlayerAdIsAskedForShownAndTracked() throws Exception {
        PlayerActivity player = session.listen(LUNYU);
        ViewGroup bottom = player.findViewById(R.id.rl_player_bottom_container);
        // the player's place comes round every 30 s of listening
        waitFor(() -> bottom.findViewById(R.id.tv_ad_title_text) != null, 40);
        assertEquals("Alice's Adventures in Wonderland",
                ((TextView) bottom.findViewById(R.id.tv_ad_title_text)).getText().toString());
        // The counts may arrive after the ad shows, so the test waits; it needs exactly one load
        // and one show.
        waitFor(() -> session.server().adTracking(AD, "load") == 1 && session.server().adTracking(AD, "show") == 1, 5);
    }
}

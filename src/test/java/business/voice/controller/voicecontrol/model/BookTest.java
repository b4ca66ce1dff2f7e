package business.voice.controller.voicecontrol.model;

import static business.voice.controller.ListenSession.PRIDE;
import static business.voice.controller.ListenSession.tap;
import static business.voice.controller.ListenSession.waitFor;

import business.voice.controller.ListenSession;

import com.alibaba.android.arouter.launcher.ARouter;

import eldara.business.listenbook.R;
import eldara.business.listenbook.player.presentation.view.activity.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reader.bdjson.model.BDJsonContentPreLoadModel;

import uniform.ydcustom.configuration.ConfigureCenter;

/** A book being listened to, unlocked with reading time. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

    @Rule
    public final ListenSession session = new ListenSession();

    @Test
    public void afterTheUnlockTheWholeChapterPlaysNotThePreviewFetchedBefore() throws Exception {
        PlayerActivity player = session.open(ARouter.getInstance().build("/mediaplayer/page")
                .withString("docId", PRIDE).withString("position", "2-1"));
        waitFor(() -> player.findViewById(R.id.tv_player_unlock_btn) != null, 10);
        // the chapter's page was fetched before the unlock (as the reader's pre-loader does): cut to a preview
        String book = PRIDE + "_2";
        BDJsonContentPreLoadModel.getInstance().downloadChapter(PRIDE, book, 2, ConfigureCenter.bdefDirPath + book + "/2.json");

        tap(player.findViewById(R.id.tv_player_unlock_btn));
        waitFor(() -> session.voice().isPlaying() && "2-1".equals(session.voice().getPlayChapterPosition()), 10);
        // its last paragraph, past the preview, is spoken too
        waitFor(() -> session.voice().getReadPosition().startsWith("2-4-"), 120);
    }
}

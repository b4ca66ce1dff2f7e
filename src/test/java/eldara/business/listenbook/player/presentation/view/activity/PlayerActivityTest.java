package eldara.business.listenbook.player.presentation.view.activity;

import static business.voice.controller.ListenSession.LUNYU;
import static business.voice.controller.ListenSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import business.voice.controller.ListenSession;

import eldara.business.listenbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player page: listening to a book, its controls, speed and voice. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private ListenSession session;

    @Before
    public void setUp() throws Exception {
        session = new ListenSession();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void listensToTheBookLineByLineIntoTheNextChapter() throws Exception {
        PlayerActivity player = session.listen(LUNYU);
        assertEquals("《论语》", text(player, R.id.tv_player_bookname));
        assertEquals("学而第一", text(player, R.id.tv_player_chapter_name));

        // the lines are spoken one after another; at the end of the chapter the next one follows
        waitFor(() -> session.voice().getReadPosition().startsWith("1-3"), 30);
        waitFor(() -> "为政第二".equals(text(player, R.id.tv_player_chapter_name)), 60);
        waitFor(() -> session.voice().isPlaying(), 10);
        assertEquals("2-1-0", session.voice().getReadPosition());
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}

/*
 * Checks the floating mini player: none is visible on the player page itself, and after the player
 * is closed and the user goes back, one shows over the previous page. Its play control pauses and
 * resumes the session's voice controller, and its book cover starts the player again for the same
 * book id. The rule supplies the app, the voice controller and the pages, and the window helper
 * finds the mini player among the page's content children.
 */
package com.baidu.yuedupro.base.playwindow;

import static business.voice.controller.ListenSession.LUNYU;
import static business.voice.controller.ListenSession.tap;
import static business.voice.controller.ListenSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import business.interfaces.IVoiceController;
import business.voice.controller.ListenSession;

import com.baidu.yuedupro.R;

import eldara.business.listenbook.player.presentation.view.activity.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floating mini player on the other pages while a book is being listened to. */
@RunWith(RobolectricTestRunner.class)
public class PlayWindowViewTest {

    @Rule
    public final ListenSession session = new ListenSession();

    @Test
    public void miniPlayerOnTheMainPageControlsTheListening() throws Exception {
        PlayerActivity player = session.listen(LUNYU);
        // The player page is expected to carry no visible mini player over its own screen.
        assertNull(window(player));

        tap(player.findViewById(eldara.business.listenbook.R.id.iv_player_close_bar));
        Activity main = session.back();
        PlayWindowView window = window(main);
        assertNotNull(window);
        assertEquals(View.VISIBLE, window.getVisibility());

        // The pause is checked at once after the first tap, while the return to playing after the
        // second tap is waited for with the limit 5 that waitFor takes.
        tap(window.findViewById(R.id.play_window_fl_play));
        assertEquals(IVoiceController.State.PAUSE, session.voice().getState());
        tap(window.findViewById(R.id.play_window_fl_play));
        waitFor(() -> session.voice().isPlaying(), 5);

        tap(window.findViewById(R.id.play_window_iv_book));
        // Peeking leaves the intent on the started list, so the getNextStartedActivity call below
        // takes that same intent.
        waitFor(() -> shadowOf(session.app).peekNextStartedActivity() != null, 5);
        Intent opened = shadowOf(session.app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LUNYU, opened.getStringExtra("docId"));
    }

    /** The mini player laid over the page, shown or not; null when the page has none. */
    private static PlayWindowView window(Activity page) {
        // Only the direct children of the content view are searched, and a child that is present
        // but not VISIBLE counts as absent, so this returns null for a hidden mini player as well.
        ViewGroup content = page.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof PlayWindowView && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (PlayWindowView) content.getChildAt(i);
            }
        }
        return null;
    }
}

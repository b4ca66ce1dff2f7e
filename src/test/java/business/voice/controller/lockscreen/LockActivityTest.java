/*
 * One test on a default ListenSession. It plays LUNYU, broadcasts a screen-off, and takes the
 * activity the app then starts as the LockActivity. It checks the book and chapter titles, then
 * uses the lock screen's buttons to pause and to skip to the next chapter.
 */
package business.voice.controller.lockscreen;

import static business.voice.controller.ListenSession.LUNYU;
import static business.voice.controller.ListenSession.tap;
import static business.voice.controller.ListenSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import business.interfaces.IVoiceController;
import business.voice.controller.ListenSession;
import business.voice.controller.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock-screen player: it opens when the screen goes off during listening and controls playback. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    @Rule
    public final ListenSession session = new ListenSession();

    @Test
    public void screenOffOpensTheLockScreenPlayer() throws Exception {
        session.listen(LUNYU);
        session.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Waits up to five seconds for the started activity; the assignment fails if the app
        // started some other page.
        LockActivity lock = session.launchStarted();
        assertEquals("《论语》", text(lock, R.id.lock_music_artsit));
        assertEquals("学而第一", text(lock, R.id.lock_music_name));

        // tap waits out the app's one-second tap window, so the tap that follows right after is
        // not ignored.
        tap(lock.findViewById(R.id.lock_music_play));
        assertEquals(IVoiceController.State.PAUSE, session.voice().getState());
        tap(lock.findViewById(R.id.lock_music_next));
        // The next chapter loads asynchronously, so the wait covers both playback resuming and the
        // title changing.
        waitFor(() -> session.voice().isPlaying() && "为政第二".equals(text(lock, R.id.lock_music_name)), 10);
        assertEquals("《论语》", text(lock, R.id.lock_music_artsit));
    }

    private static String text(LockActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }
}

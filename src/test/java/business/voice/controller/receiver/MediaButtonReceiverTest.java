/*
 * Drives playback of a book from outside the player under Robolectric, through media-key
 * broadcasts, headset flags on the shadowed AudioManager, audio-focus callbacks and the
 * becoming-noisy broadcast. After each action the test polls the IVoiceController until the
 * expected state appears. The ListenSession rule supplies the app, starts a book with listen or
 * open, and offers waitFor, pass and spoken. The key helper sends a down and an up event to the
 * app's own package, then idles the main looper so the receiver has run before the test starts
 * polling.
 */
package business.voice.controller.receiver;

import static business.voice.controller.ListenSession.ALICE;
import static business.voice.controller.ListenSession.LUNYU;
import static business.voice.controller.ListenSession.pass;
import static business.voice.controller.ListenSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.util.concurrent.TimeUnit;

import business.interfaces.IVoiceController;
import business.voice.controller.ListenSession;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Media keys, the headset and audio focus acting on the listening. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {

    /**
     * A fresh listening session for each test; its app and voice() are what every test and key()
     * act on.
     */
    @Rule
    public final ListenSession session = new ListenSession();

    /**
     * Robolectric shadows it, so the Bluetooth and wired-headset flags set here and the last focus
     * request can be set and read back by the test.
     */
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        audio = (AudioManager) session.app.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void keysHeadsetAndAudioFocusControlPlayback() throws Exception {
        session.listen(LUNYU);
        IVoiceController voice = session.voice();

        // a Bluetooth headset's play/pause key
        audio.setBluetoothA2dpOn(true);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(() -> voice.getState() == IVoiceController.State.PAUSE, 5);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(voice::isPlaying, 5);
        audio.setBluetoothA2dpOn(false);

        // a wired headset's button pressed twice plays the next chapter
        audio.setWiredHeadsetOn(true);
        // Derives the next chapter from the current position. With "1-1" playing, split("-")[0] is
        // "1", plus one gives 2, and appending "-1" gives "2-1".
        String next = (Integer.parseInt(voice.getPlayChapterPosition().split("-")[0]) + 1) + "-1";
        Thread.sleep(800); // else a press of the test before, less than 700 ms ago, counts with these
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        Thread.sleep(200); // the app times the presses by the wall clock
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        // The two presses must count as one double press; the wait allows 10 s because loading the
        // next chapter takes longer than a pause.
        waitFor(() -> voice.isPlaying() && next.equals(voice.getPlayChapterPosition()), 10);

        // a call takes the audio focus for a while, then gives it back
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Calling the listener from the player's last focus request acts as the system would: a
        // transient loss must pause, and the later gain must resume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> voice.getState() == IVoiceController.State.PAUSE, 5);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(voice::isPlaying, 5);

        // unplugging the headset pauses
        session.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> voice.getState() == IVoiceController.State.PAUSE, 5);
    }

    @Test
    public void unpluggingWhilePausedDoesNotStartPlayback() throws Exception {
        session.listen(LUNYU);
        session.voice().playOrPause();
        session.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Lets a second pass, so any wrong resume would already have happened before the state is
        // read.
        pass(1);
        assertEquals(IVoiceController.State.PAUSE, session.voice().getState());
    }

    @Test
    public void aChapterNotBoughtIsNotPlayedFromTheHeadset() throws Exception {
        // Opens the player page through ARouter at position 2-1 of ALICE, a chapter the test
        // expects to be not yet bought, so it loads but must not play.
        session.open(ARouter.getInstance().build("/mediaplayer/page").withString("docId", ALICE).withString("position", "2-1"));
        waitFor(() -> "2-1".equals(session.voice().getPlayChapterPosition()), 10);
        audio.setBluetoothA2dpOn(true);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // After three seconds the voice must still be silent, and the session's last spoken text
        // must be the not-bought notice.
        pass(3);
        assertFalse(session.voice().isPlaying());
        assertEquals("未购买,请等待购买功能", ListenSession.spoken());
    }

    @Test
    public void aWiredHeadsetsNextAndPreviousKeysChangeTheChapter() throws Exception {
        session.listen(LUNYU);
        IVoiceController voice = session.voice();
        audio.setWiredHeadsetOn(true);
        // On a wired headset NEXT must move to 2-1 and PREVIOUS back to 1-1, so listen(LUNYU) is
        // expected to start in the first chapter.
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> voice.isPlaying() && "2-1".equals(voice.getPlayChapterPosition()), 10);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitFor(() -> voice.isPlaying() && "1-1".equals(voice.getPlayChapterPosition()), 10);
    }

    /** A key press and release as the system hands them to the app's registered media-button receiver. */
    private void key(int code) throws InterruptedException {
        // Down then up, in that order, make one press; each broadcast is limited to the app's
        // package so that it reaches the app's own receiver.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            session.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(session.app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        }
        // Running the main looper for 100 ms delivers the broadcasts and any work the receiver
        // posts before the caller polls.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}

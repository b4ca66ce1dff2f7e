/*
 * Tests the player page through ListenSession. The session opens the player directly or with
 * listen, exposes the voice controller, and lets time go by with pass and waitFor. Positions are
 * dash-separated strings such as 2-1-0, and getPlayChapterPosition gives only the first two parts.
 * The tests follow these positions through reading line by line, changing chapters, pausing,
 * skipping, seeking, changing speed and voice, locked and unbought chapters, the end of a book,
 * and the reading time the server charges. drag feeds the seek bar's listener, and text reads a
 * TextView.
 */
package eldara.business.listenbook.player.presentation.view.activity;

import static business.voice.controller.ListenSession.ALICE;
import static business.voice.controller.ListenSession.LUNYU;
import static business.voice.controller.ListenSession.PRIDE;
import static business.voice.controller.ListenSession.pass;
import static business.voice.controller.ListenSession.tap;
import static business.voice.controller.ListenSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IVoiceController;
import business.voice.controller.ListenSession;
import business.voice.controller.voicecontrol.BookController;

import com.alibaba.android.arouter.launcher.ARouter;

import component.event.EventDispatcher;
import component.event.EventHandler;
import component.toolkit.utils.SPUtils;

import eldara.business.listenbook.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import service.voicereading.wordplayer.utils.VoiceModelUtils;

import uniform.ydcustom.base.entity.BookEntity;

/** The player page: listening to a book, its controls, speed and voice. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Rule
    public final ListenSession session = new ListenSession();

    @Test
    public void listensToTheBookLineByLineIntoTheNextChapter() throws Exception {
        PlayerActivity player = session.listen(LUNYU);
        // The title is shown inside 《》 brackets, and the chapter by its own name.
        assertEquals("《论语》", text(player, R.id.tv_player_bookname));
        assertEquals("学而第一", text(player, R.id.tv_player_chapter_name));

        // the lines are spoken one after another; at the end of the chapter the next one follows
        waitFor(() -> session.voice().getReadPosition().startsWith("1-3"), 30);
        waitFor(() -> "为政第二".equals(text(player, R.id.tv_player_chapter_name)), 60);
        waitFor(() -> session.voice().isPlaying(), 10);
        // Play continues past the chapter's end. Position 1-3 is reached, then the second
        // chapter's name shows, and playing resumes at 2-1-0, the start of its first paragraph.
        assertEquals("2-1-0", session.voice().getReadPosition());
    }

    @Test
    public void theListeningProgressIsSavedForTheShelf() throws Exception {
        // A CopyOnWriteArrayList is used because the handler may add entries while the test reads
        // the list.
        List<BookEntity> saved = new CopyOnWriteArrayList<>();
        EventHandler shelf = event -> saved.add((BookEntity) event.getData());
        // Event 108 carries a BookEntity with the saved progress. The handler is removed in
        // finally, so it cannot collect events from other tests.
        EventDispatcher.getInstance().subscribe(108, shelf);
        try {
            PlayerActivity player = session.listen(LUNYU);
            // a second of the chapter is spoken
            waitFor(() -> BookController.getInstance().getReadTime() > 0, 40);
            saved.clear(); // (the start's own record, at 0)
            // Pausing saves progress. The saved position must share the current first two parts,
            // while the last part may differ.
            tap(player.findViewById(R.id.iv_player_play));
            String[] at = session.voice().getReadPosition().split("-"); // file-paragraph-word
            waitFor(() -> !saved.isEmpty()
                    && saved.get(saved.size() - 1).pmBookReadPosition.startsWith(at[0] + "-" + at[1] + "-"), 5);
            BookEntity last = saved.get(saved.size() - 1);
            assertEquals(LUNYU, last.pmBookId);
            double part = Double.parseDouble(last.pmBookReadPercentage);
            // The percentage is a decimal fraction as a string and must lie strictly between 0 and
            // 1.
            assertTrue(last.pmBookReadPercentage, part > 0 && part < 1);
        } finally {
            EventDispatcher.getInstance().unsubscribe(108, shelf);
        }
    }

    @Test
    public void listeningSpendsTheUsersReadingTime() throws Exception {
        int before = BusinessTransfer.$().getUserCenter().getPower();
        session.listen(LUNYU);
        // the lines heard are reported to the server, which answers with the reading time left
        waitFor(() -> BusinessTransfer.$().getUserCenter().getPower() < before, 120);
        // getPower must drop while listening, yet stay above zero from the amount the user started
        // with.
        assertTrue(BusinessTransfer.$().getUserCenter().getPower() > 0);
    }

    @Test
    public void withNoReadingTimeLeftTheEggIsClaimedAndItsRewardListenedWith() throws Exception {
        session.listen(LUNYU);
        session.server().spendAllReadingTime();
        // the time heard is reported to the server, which answers that none is left
        waitFor(() -> BusinessTransfer.$().getUserCenter().getPower() == 0, 120);
        // back leaves this player before another book is opened.
        session.back();

        PlayerActivity player = session.open(ARouter.getInstance().build("/mediaplayer/page").withString("docId", ALICE));
        // With no time left, the new book stops at the unlock button instead of playing. The
        // button is looked up by id because it exists only while playback is blocked.
        waitFor(() -> player.findViewById(R.id.tv_player_unlock_btn) != null, 10);
        assertFalse(session.voice().isPlaying());
        tap(player.findViewById(R.id.tv_player_unlock_btn));
        waitFor(() -> session.voice().isPlaying(), 10);
        // Tapping the button must start playback and leave positive reading time.
        assertTrue(BusinessTransfer.$().getUserCenter().getPower() > 0);
    }

    @Test
    public void pausesResumesSkipsChaptersAndSeeks() throws Exception {
        PlayerActivity player = session.listen(LUNYU);
        IVoiceController voice = session.voice();

        tap(player.findViewById(R.id.iv_player_play));
        assertEquals(IVoiceController.State.PAUSE, voice.getState());
        String paused = voice.getReadPosition();
        pass(3);
        // A pause holds the position: three passes later it is unchanged. A second tap resumes and
        // the position moves on.
        assertEquals(paused, voice.getReadPosition());
        tap(player.findViewById(R.id.iv_player_play));
        waitFor(() -> !paused.equals(voice.getReadPosition()), 30);

        tap(player.findViewById(R.id.iv_player_next));
        waitFor(() -> voice.isPlaying() && "为政第二".equals(text(player, R.id.tv_player_chapter_name)), 10);
        tap(player.findViewById(R.id.iv_player_last));
        // Next and last switch chapters and keep playing.
        waitFor(() -> voice.isPlaying() && "学而第一".equals(text(player, R.id.tv_player_chapter_name)), 10);

        // dragging the bar to the middle of the chapter plays on from there
        drag(player, 500000);
        // 500000 of 1000000 is half the chapter. The pattern accepts paragraph 3 or 4 of chapter 1
        // as where half lands.
        waitFor(() -> voice.isPlaying() && voice.getReadPosition().matches("1-[34]-.*"), 10);
    }

    @Test
    public void aTapOnTheBarWithoutDraggingLeavesTheTimeRunning() throws Exception {
        PlayerActivity player = session.listen(LUNYU);
        SeekBar bar = player.findViewById(R.id.ps_player_seekbar);
        waitFor(() -> bar.getProgress() > 0, 20);
        SeekBar.OnSeekBarChangeListener touch = shadowOf(bar).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(bar);
        // A start and a stop with no progress change mimic a tap. The shown current time must keep
        // advancing afterwards.
        touch.onStopTrackingTouch(bar);
        String tapped = text(player, R.id.tv_player_currentime);
        waitFor(() -> !tapped.equals(text(player, R.id.tv_player_currentime)), 20);
    }

    @Test
    public void speedButtonCyclesTheSpeedAndSpeakingGoesOn() throws Exception {
        PlayerActivity player = session.listen(LUNYU);
        assertEquals("倍速 1.0X", text(player, R.id.tv_player_speed));

        tap(player.findViewById(R.id.tv_player_speed));
        assertEquals("倍速 1.5X", text(player, R.id.tv_player_speed));
        // 1.5X is stored as 7 under voice_reading_speed. The 5 is only the default getInt returns
        // when nothing is saved.
        assertEquals(7, SPUtils.getInstance("voice_reading_sp_name").getInt("voice_reading_speed", 5));
        String now = session.voice().getReadPosition();
        waitFor(() -> !now.equals(session.voice().getReadPosition()), 20);

        tap(player.findViewById(R.id.tv_player_speed));
        tap(player.findViewById(R.id.tv_player_speed));
        // Two more taps return to 1.0X, so the speed cycles through three steps.
        assertEquals("倍速 1.0X", text(player, R.id.tv_player_speed));
    }

    @Test
    public void anotherVoiceIsChosenDownloadedAndSpeaks() throws Exception {
        PlayerActivity player = session.listen(LUNYU);
        assertEquals("甜美女声", text(player, R.id.tv_player_voice_type));

        tap(player.findViewById(R.id.tv_player_voice_type));
        assertEquals("都市男声", text(player, R.id.tv_player_voice_type));
        View download = player.findViewById(R.id.iv_player_download);
        // Tapping the voice label selects the next voice, whose download button must then be
        // visible.
        assertEquals(View.VISIBLE, download.getVisibility());

        tap(download);
        // The test waits until VoiceModelUtils reports model 2 ready and the progress bar hides;
        // the download button must then be gone.
        waitFor(() -> VoiceModelUtils.isModelReady(2), 10);
        waitFor(() -> player.findViewById(R.id.pb_player_download).getVisibility() == View.GONE, 10);
        assertEquals(View.GONE, download.getVisibility());
        String now = session.voice().getReadPosition();
        waitFor(() -> session.voice().isPlaying() && !now.equals(session.voice().getReadPosition()), 20);
    }

    @Test
    public void pastTheFreeChaptersTheBookIsUnlockedWithReadingTime() throws Exception {
        PlayerActivity player = session.listen(PRIDE);
        // the free chapter is listened to (its end here); the next one waits to be unlocked
        drag(player, 950000);
        waitFor(() -> player.findViewById(R.id.tv_player_unlock_btn) != null, 40);
        assertEquals(player.getString(R.string.str_player_lock), text(player, R.id.tv_player_unlock_btn));
        assertFalse(session.voice().isPlaying());
        assertEquals("Chapter 2", text(player, R.id.tv_player_chapter_name));

        tap(player.findViewById(R.id.tv_player_unlock_btn));
        // Unlocking plays chapter 2 from its first paragraph, 2-1. After one pass the unlock view
        // must have left the layout.
        waitFor(() -> session.voice().isPlaying() && "2-1".equals(session.voice().getPlayChapterPosition()), 10);
        pass(1);
        assertNull(player.findViewById(R.id.tv_player_unlock_btn));
    }

    @Test
    public void aChapterNotBoughtIsNotPlayed() throws Exception {
        // Opening the third book at 2-1 goes straight to its second chapter, which the user has
        // not bought, so play stays off and the play button is disabled.
        PlayerActivity player = session.open(ARouter.getInstance().build("/mediaplayer/page")
                .withString("docId", ALICE).withString("position", "2-1"));
        waitFor(() -> "Chapter II. The Pool of Tears".equals(text(player, R.id.tv_player_chapter_name)), 10);
        pass(2);
        assertEquals(player.getString(R.string.str_player_can_not_listen), text(player, R.id.tv_player_unlock_btn));
        assertFalse(session.voice().isPlaying());
        assertFalse(player.findViewById(R.id.iv_player_play).isEnabled());
    }

    @Test
    public void atTheEndOfTheBookThePlayerSaysSo() throws Exception {
        PlayerActivity player = session.open(ARouter.getInstance().build("/mediaplayer/page")
                .withString("docId", LUNYU).withString("position", "3-1"));
        // Playback starts at 3-1, and the drag to 950000 brings the end of that chapter close,
        // after which the state must become END.
        waitFor(() -> session.voice().isPlaying() && "3-1".equals(session.voice().getPlayChapterPosition()), 10);
        pass(1);
        drag(player, 950000);
        waitFor(() -> session.voice().getState() == IVoiceController.State.END, 40);
        pass(1);
        assertEquals("图书播放完毕", ListenSession.spoken());
        // spoken() must return the end announcement, and the bar resets to 0.
        assertEquals(0, ((SeekBar) player.findViewById(R.id.ps_player_seekbar)).getProgress());
    }

    @Test
    public void onceTheBookHasEndedAnotherVoiceSpeaksNothingMore() throws Exception {
        PlayerActivity player = session.open(ARouter.getInstance().build("/mediaplayer/page")
                .withString("docId", LUNYU).withString("position", "3-1"));
        waitFor(() -> session.voice().isPlaying() && "3-1".equals(session.voice().getPlayChapterPosition()), 10);
        drag(player, 950000);
        waitFor(() -> session.voice().getState() == IVoiceController.State.END, 40);
        pass(3); // the end is said
        assertFalse(ListenSession.speaking());

        tap(player.findViewById(R.id.tv_player_voice_type));
        pass(2);
        // After the end has been announced nothing speaks, and changing the voice must not start
        // speaking again.
        assertFalse(ListenSession.speaking());
    }

    /** Drags the seek bar's thumb to a place (of 1000000) and lets it go. */
    private static void drag(PlayerActivity player, int progress) {
        SeekBar bar = player.findViewById(R.id.ps_player_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called in the order a finger would produce: start, a change flagged as
        // from the user, then stop.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, progress, true);
        drag.onStopTrackingTouch(bar);
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}

/*
 * Drives the playback notification of a default ListenSession. The test listens to LUNYU, inflates
 * the posted notification's RemoteViews into a view and clicks its buttons, waiting each time for
 * the controller's state. Titles are read again from a fresh inflation, because the notification
 * is posted again when it changes. It finally launches the content intent's page, follows it to
 * the player with the book's docId, and closes playback until no notification is left.
 */
package business.voice.controller.notifycation;

import static business.voice.controller.ListenSession.LUNYU;
import static business.voice.controller.ListenSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import business.interfaces.IVoiceController;
import business.voice.controller.ListenSession;
import business.voice.controller.R;

import eldara.business.listenbook.player.presentation.view.activity.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The play-back notification: what it shows, its buttons, a tap on it. */
@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

    @Rule
    public final ListenSession session = new ListenSession();

    @Test
    public void notificationShowsTheChapterAndItsButtonsControlPlayback() throws Exception {
        session.listen(LUNYU);
        View shown = shown();
        assertEquals("学而第一", ((TextView) shown.findViewById(R.id.media_title)).getText().toString());
        assertEquals("《论语》", ((TextView) shown.findViewById(R.id.media_sub_title)).getText().toString());

        shown.findViewById(R.id.media_next).performClick();
        // The controller has to reach chapter position "2-1" and be playing again before the title
        // is checked.
        waitFor(() -> session.voice().isPlaying() && "2-1".equals(session.voice().getPlayChapterPosition()), 10);
        // shown() is called inside the wait because a view inflated earlier keeps the text the
        // notification had then.
        waitFor(() -> "为政第二".equals(((TextView) shown().findViewById(R.id.media_title)).getText().toString()), 5);

        shown().findViewById(R.id.media_pause_or_play).performClick();
        waitFor(() -> session.voice().getState() == IVoiceController.State.PAUSE, 5);

        // a tap on the notification opens the app, which goes on to the player page
        Intent launch = shadowOf(notification().contentIntent).getSavedIntent();
        // The content intent's saved Intent is launched as a new page on top of the player.
        session.launch(launch);
        // The page opened from the notification goes on to start the player itself; the wait only
        // peeks, so the next line can still take that intent and check its docId.
        waitFor(() -> {
            Intent next = shadowOf(session.app).peekNextStartedActivity();
            return next != null && PlayerActivity.class.getName().equals(next.getComponent().getClassName());
        }, 5);
        assertEquals(LUNYU, shadowOf(session.app).getNextStartedActivity().getStringExtra("docId"));

        shown().findViewById(R.id.media_close).performClick();
        waitFor(() -> session.voice().getState() == IVoiceController.State.STOP, 5);
        // Closing has to clear every posted notification, not only id 1.
        waitFor(() -> shadowOf(manager()).getAllNotifications().isEmpty(), 5);
    }

    private NotificationManager manager() {
        return (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        // The notification is read under id 1; assertNotNull fails the test if it has not been
        // posted.
        Notification n = shadowOf(manager()).getNotification(1);
        assertNotNull(n);
        // Every call to notification() or shown() checks the channel, so a post on another channel
        // fails whichever step reads it.
        assertEquals("pro_10004", n.getChannelId());
        return n;
    }

    /** The notification's view as the system shows it. */
    private View shown() {
        // RemoteViews.apply inflates the layout and replays its recorded calls, as the system UI
        // would, which gives a view whose text can be read and whose buttons can be clicked.
        return notification().contentView.apply(session.app, new FrameLayout(session.app));
    }
}

/*
 * Drives the listen flow end to end under Robolectric. The ListenSession rule opens the player on
 * LUNYU, the catalogue button launches the catalogue, a tapped row launches the player on that
 * chapter, and the shelf button adds the book. Each step polls its condition with waitFor instead
 * of asserting at once, because the list, playback and labels fill in asynchronously. The row
 * helper finds rows by adapter position through the layout manager.
 */
package eldara.business.listenbook.voicecatalogue.presentation.view.activity;

import static business.voice.controller.ListenSession.LUNYU;
import static business.voice.controller.ListenSession.tap;
import static business.voice.controller.ListenSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.voice.controller.ListenSession;

import eldara.business.listenbook.R;
import eldara.business.listenbook.player.presentation.view.activity.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice catalogue: the chapters of the book played, a chapter chosen, the book put on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCatalogueActivityTest {

    /**
     * One rule holds the state that every step uses: listen, launchStarted and voice() all go
     * through this session.
     */
    @Rule
    public final ListenSession session = new ListenSession();

    @Test
    public void showsTheChaptersAndPlaysTheOneChosen() throws Exception {
        PlayerActivity player = session.listen(LUNYU);
        tap(player.findViewById(R.id.tv_player_catalog));
        VoiceCatalogueActivity catalogue = session.launchStarted();
        RecyclerView list = catalogue.findViewById(R.id.voice_catalogue_recycler);
        // The visible play icon on the first row shows that the rows are bound, so the name read
        // next is ready; a child count alone could pass before binding.
        waitFor(() -> list.getChildCount() == 3 && row(list, 0).findViewById(R.id.item_voice_catalogue_iv_play)
                .getVisibility() == View.VISIBLE, 10);
        assertEquals("八佾第三", ((TextView) row(list, 2).findViewById(R.id.item_voice_catalogue_tv_name)).getText());

        tap(row(list, 2));
        PlayerActivity chosen = session.launchStarted();
        // The play position and isPlaying are checked together, so a position left over from
        // earlier playback can't satisfy the wait.
        waitFor(() -> session.voice().isPlaying() && "3-1".equals(session.voice().getPlayChapterPosition()), 10);
        waitFor(() -> "八佾第三".equals(((TextView) chosen.findViewById(R.id.tv_player_chapter_name)).getText().toString()), 5);

        tap(catalogue.findViewById(R.id.voice_catalogue_fl_add_shelf));
        waitFor(() -> catalogue.getString(R.string.common_in_bookshelf)
                .equals(((TextView) catalogue.findViewById(R.id.voice_catalogue_tv_add_shelf)).getText().toString()), 10);
        assertTrue(BusinessTransfer.$().getAction().isAdded(LUNYU));
    }

    /**
     * findViewByPosition gives null for a position that is not laid out, so callers wait for the
     * children first.
     */
    private static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }
}

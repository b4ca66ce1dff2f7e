/*
 * Drives the full desk screen under Robolectric. Each test starts at the main page, waits for the
 * seeded welcome books, opens the desk through its launcher and then works on the rows of the all,
 * offline and update tabs or on the desk search page. The private helpers form a chain: fragment
 * finds a tab's fragment in the desk's fragment manager, list takes that fragment's RecyclerView,
 * row takes one bound item view, and names reads every row's book name. Checks look at both the
 * views and the database or business action layer, so a pass means the list on screen and the
 * stored desk agree.
 */
package eldara.business.bookshelf.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import component.passport.PassportManager;
import component.toolkit.utils.SPUtils;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.sapi2.SapiLoginActivity;
import com.baidu.yuedupro.main.AppRun;

import eldara.business.bookshelf.Jobs;
import eldara.business.bookshelf.R;
import eldara.business.bookshelf.db.util.BookShelfDbUtil;
import eldara.business.bookshelf.db.util.UserUtil;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;
import eldara.business.bookshelf.presentation.view.fragment.desk.ShowAllFragment;
import eldara.business.bookshelf.presentation.view.fragment.desk.ShowOfflineFragment;
import eldara.business.bookshelf.presentation.view.fragment.desk.ShowUpdateFragment;

import uniform.ydcustom.base.entity.BookEntity;

import java.util.ArrayList;
import java.util.List;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The full desk, opened from the bookshelf tab: its three tabs and the swipe menu of a book. */
@RunWith(RobolectricTestRunner.class)
public class DeskActivityTest {

    /**
     * Book names as the desk rows show them. The guide is expected as the first row and the
     * classic as the fourth, which is the order the seeded desk lists.
     */
    private static final String GUIDE = "阅读指南", LUNYU = "论语", PRIDE = "Pride and Prejudice";

    /**
     * Rule whose server() lets tests publish chapters, read back the account's desk held on the
     * server, and in other tests stop the server.
     */
    @Rule
    public final AppRun run = new AppRun();

    /**
     * The desk opened in setUp. Every helper reads its fragments, so it must be set before any
     * helper runs.
     */
    private FragmentActivity desk;

    @Before
    public void setUp() throws Exception {
        // The launcher's text ends with the book-count suffix only once the welcome books are on
        // the desk. Clicking before that could open an empty desk.
        Activity main = Jobs.startMainPage();
        TextView launcher = main.findViewById(R.id.tv_book_desk_launcher);
        Jobs.await("the welcome books on the desk", () -> launcher.getText().toString().endsWith("本"));
        launcher.performClick();
        // Jobs.started takes the intent the click issued for DeskActivity, and Jobs.launch brings
        // it up. The four-row wait then makes every test start from the same four seeded books.
        desk = Jobs.launch(Jobs.started(DeskActivity.class));
        Jobs.await("the desk's books", () -> names(ShowAllFragment.class).size() == 4);
    }

    @Test
    public void theLauncherOpensTheDeskWithTheLastAddedBookFirst() {
        // Index 0 must be the guide, because the desk lists the last added book first.
        assertEquals(GUIDE, names(ShowAllFragment.class).get(0));
        // Clicking a row's root should open the reader. The check is only that a BDReaderActivity
        // intent was started.
        row(ShowAllFragment.class, 0).findViewById(R.id.ll_item_root).performClick();
        Jobs.started(BDReaderActivity.class);
    }

    @Test
    public void aBookMovedToTheTopStaysFirst() {
        assertEquals(LUNYU, names(ShowAllFragment.class).get(3));
        // tv_top is the row's swipe-menu button. After the click the list re-sorts, so the test
        // waits on the view and then checks that the database's first row agrees.
        row(ShowAllFragment.class, 3).findViewById(R.id.tv_top).performClick();
        Jobs.await("the book on top", () -> names(ShowAllFragment.class).get(0).equals(LUNYU));
        assertEquals(LUNYU, BookShelfDbUtil.getInstance().getDeskWrappers(0, 5, "").get(0).bookName);
    }

    @Test
    public void aRemovedBookGoesToNotOnDeskAndCanBeRestored() {
        // The doc id is read before removal because row 1 will be gone afterwards. The database
        // and the list are expected to be in the same order here.
        String id = BookShelfDbUtil.getInstance().getDeskWrappers(0, 5, "").get(1).docId;
        String name = names(ShowAllFragment.class).get(1);
        row(ShowAllFragment.class, 1).findViewById(R.id.tv_remove).performClick();
        // Removal only happens once the latest dialog's tv_confirm is clicked; without that click
        // the book stays on the desk.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Jobs.await("the book off the desk", () -> names(ShowAllFragment.class).size() == 3);
        // The toast tells the user that a removed book can be found again under the not-on-desk
        // tab.
        assertEquals("移除书桌的书，可在不在书桌找回", ShadowToast.getTextOfLatestToast());
        // isAdded must turn false, which shows the removal reached storage and not only the list.
        assertFalse(BusinessTransfer.$().getAction().isAdded(id));

        desk.findViewById(R.id.tv_tab_offline).performClick();
        // The offline tab must list exactly the removed book, matched by the name read before
        // removal.
        Jobs.await("the book not on the desk", () -> names(ShowOfflineFragment.class).equals(List.of(name)));
        row(ShowOfflineFragment.class, 0).findViewById(R.id.tv_restore_book).performClick();
        // Restoring reverses the move: the all tab returns to four rows, the offline tab empties
        // and isAdded is true again.
        Jobs.await("the book back on the desk", () -> names(ShowAllFragment.class).size() == 4);
        assertTrue(names(ShowOfflineFragment.class).isEmpty());
        assertTrue(BusinessTransfer.$().getAction().isAdded(id));
    }

    @Test
    public void aBookWithANewChapterIsListedAsUpdated() {
        // Publishes a new chapter on the test server for this seeded doc id. The update tab then
        // shows that book under the Pride and Prejudice name.
        run.server().publishChapter("9f8e7d6c5b4a39281706f5e4d3c2b1a098765432", "Chapter 4", "Mr. Bingley had soon made himself acquainted.");
        desk.findViewById(R.id.tv_tab_update).performClick();
        // the tab loaded on opening; a pull to refresh asks again
        Fragment updates = fragment(ShowUpdateFragment.class);
        ((ShowUpdateFragment) updates).onRefresh();
        // The update tab must list only this book. Its tv_progress field carries the new chapter's
        // title.
        Jobs.await("the updated book", () -> names(ShowUpdateFragment.class).equals(List.of(PRIDE)));
        assertEquals("Chapter 4", ((TextView) row(ShowUpdateFragment.class, 0).findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void theSearchFieldFindsDeskBooksByNameOrAuthor() {
        // The search field opens a separate DeskSearchActivity rather than filtering the desk in
        // place. The rest of the test works on that activity.
        desk.findViewById(R.id.et_select_msg).performClick();
        Activity search = Jobs.launch(Jobs.started(DeskSearchActivity.class));
        android.widget.EditText input = search.findViewById(R.id.et_select_msg);
        RecyclerView found = search.findViewById(R.id.swipe_target);

        // The query is an author, not a title, and exactly one result is expected.
        input.setText("austen");
        Jobs.await("the book by its author", () -> found.getAdapter().getItemCount() == 1);
        // The idle lets the RecyclerView bind the row, because findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        Jobs.idle(100);
        TextView name = found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_book_name);
        assertEquals(PRIDE, name.getText().toString());

        input.setText("Tolstoy");
        android.view.View noMatch = search.findViewById(R.id.rl_remind_container);
        // A query with no match must show both the remind container and its no-result view.
        Jobs.await("no match", () -> noMatch.isShown() && search.findViewById(R.id.ll_remind_no_select).isShown());
        input.setText("论");
        // One character of the title finds the book again. The fixed 500 ms idle gives the search
        // and the layout time to run before the remind view is checked as hidden.
        Jobs.idle(500);
        assertFalse(noMatch.isShown());
        assertEquals(LUNYU, ((TextView) found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_book_name)).getText().toString());
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item_root).performClick();
        Jobs.started(BDReaderActivity.class);

        search.findViewById(R.id.tv_search_cancel).performClick();
        // Cancel finishes the search activity.
        assertTrue(search.isFinishing());
    }

    @Test
    public void signingInFromTheLoginTipSyncsTheDeskWithTheAccount() {
        // rl_login is the guest's sign-in tip in the all tab. It is shown before sign-in and must
        // be gone after the sync.
        android.view.View tip = fragment(ShowAllFragment.class).getView().findViewById(R.id.rl_login);
        assertTrue(tip.isShown());
        signIn(tip);

        android.view.View bar = fragment(ShowAllFragment.class).getView().findViewById(R.id.rl_sync);
        // Waits until the sync bar hides and its description reads the sync-success text.
        Jobs.await("the synced desk", () -> !bar.isShown() && "同步成功".equals(
                ((TextView) fragment(ShowAllFragment.class).getView().findViewById(R.id.tv_sync_desc)).getText().toString()));
        assertFalse(tip.isShown());
        assertEquals(4, names(ShowAllFragment.class).size());
        // the guest's books went up to the account, and the account's desk came down
        assertTrue(BookShelfDbUtil.getInstance().getDeskEntities(UserUtil.getDefaultUserName()).isEmpty());
        assertEquals(4, BookShelfDbUtil.getInstance().getDeskEntities(UserUtil.getLoginUserName()).size());
        // The per-user sync-time key in pro_sp_1 returns -1 when unset, so a positive value shows
        // that a sync completed and recorded its time.
        assertTrue(SPUtils.getInstance("pro_sp_1").getLong(UserUtil.getLoginUserName() + "_sync_time", -1L) > 0);
        List<String> ids = new ArrayList<>();
        for (BookDeskWrapper book : BookShelfDbUtil.getInstance().getDeskWrappers(0, 5, "")) {
            ids.add(book.docId);
        }
        // The local ids are sorted so the comparison does not depend on the desk's recency order.
        // The list run.server().desk gives for this bduss must match in that sorted order.
        java.util.Collections.sort(ids);
        assertEquals(ids, run.server().desk(PassportManager.getInstance().getBduss()));

        // the account's desk on the server: a book taken off is listed there, and comes back from there
        row(ShowAllFragment.class, 2).findViewById(R.id.tv_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Jobs.await("the book off the desk", () -> names(ShowAllFragment.class).size() == 3);
        desk.findViewById(R.id.tv_tab_offline).performClick();
        // Exactly one entry is expected, since only one book was taken off the account's desk.
        Jobs.await("the book off the account's desk", () -> names(ShowOfflineFragment.class).size() == 1);
        row(ShowOfflineFragment.class, 0).findViewById(R.id.tv_restore_book).performClick();
        Jobs.await("the book back on the desk", () -> names(ShowAllFragment.class).size() == 4);
        // the emptied list asks the server again, which has the book back on the account's desk
        Jobs.await("nothing off the account's desk", () -> fragment(ShowOfflineFragment.class).getView()
                .findViewById(R.id.ll_remind_no_delete).isShown());
    }

    @Test
    public void aSyncAfterTheUserPagedOnReloadsTheDeskFromItsFirstBook() {
        ((ShowAllFragment) fragment(ShowAllFragment.class)).onLoadMore(); // the user pulls up at the end
        // The end-of-list toast shows the load-more call reached past the last page before the
        // sync happens.
        Jobs.await("the end of the desk", () -> "已经到底啦".equals(ShadowToast.getTextOfLatestToast()));
        BookEntity taken = new BookEntity(); // a book taken off elsewhere: the desk list is not told
        // Only pmBookId is filled, taken from the fourth database row. The desk list still shows
        // four rows afterwards.
        taken.pmBookId = BookShelfDbUtil.getInstance().getDeskWrappers(0, 5, "").get(3).docId;
        BusinessTransfer.$().getAction().removeFromDesk(taken, null);
        Jobs.await("the book off", () -> !BusinessTransfer.$().getAction().isAdded(taken.pmBookId));

        signIn(fragment(ShowAllFragment.class).getView().findViewById(R.id.rl_login));
        // Three rows after sign-in means the sync reloaded from the first page, not from the paged
        // position. The book taken off is no longer among them.
        Jobs.await("the synced desk from its first book", () -> names(ShowAllFragment.class).size() == 3);
    }

    /** Signs in on the passport's login page that the view opens. */
    private void signIn(android.view.View opensLogin) {
        opensLogin.performClick();
        Activity login = Jobs.launch(Jobs.started(SapiLoginActivity.class));
        // The form is found by position: the first child of the login page's content root, whose
        // child 0 is the name field and child 1 the submit view. Any change to that layout order
        // breaks this helper.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText("reader");
        form.getChildAt(1).performClick();
        // Sign-in is expected to have finished by the time the click returns.
        assertTrue(PassportManager.getInstance().isLogin());
    }

    /**
     * Returns the first fragment of the type, or throws AssertionError, so a missing tab fails the
     * test instead of yielding null.
     */
    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment f : desk.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type + " not on the desk");
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        return fragment(type).getView().findViewById(R.id.swipe_target);
    }

    /**
     * Only bound rows have a view holder. For a position that is not laid out, this call throws a
     * NullPointerException.
     */
    private android.view.View row(Class<? extends Fragment> type, int index) {
        return list(type).findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * Reads the name at each adapter position and puts null where no holder is bound. The list's
     * size therefore always equals the adapter's item count, even when not every row is laid out.
     */
    private List<String> names(Class<? extends Fragment> type) {
        RecyclerView list = list(type);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            names.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_book_name)).getText().toString());
        }
        return names;
    }
}

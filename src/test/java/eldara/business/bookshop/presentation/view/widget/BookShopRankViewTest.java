/*
 * Checks that the shop's rank chart follows the server's order. After the shop loads, the test
 * reads a book in the reader so the server counts a view, pulls the shop to refresh, and waits
 * until that book heads the rank pager. firstRanked reads the first rank-title view found in the
 * pager.
 */
package eldara.business.bookshop.presentation.view.widget;

import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import eldara.business.bookshop.R;
import eldara.business.bookshop.presentation.view.fragment.BookShopFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import reader.helper.ReaderRun;

/** The shop's rank follows the server's order: books read since come first after a refresh. */
@RunWith(RobolectricTestRunner.class)
public class BookShopRankViewTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void afterABookIsReadARefreshShowsTheRankInItsNewOrder() {
        MainActivity main = AppUser.openMain(1);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_target);
        AppUser.waitFor("the shop's columns", () -> list.getAdapter().getItemCount() == 5);
        ViewPager rank = (ViewPager) main.findViewById(R.id.book_shop_chart_vp);
        // The book must not already be first; otherwise the final wait would pass without any
        // refresh.
        assertFalse("Pride and Prejudice".contentEquals(firstRanked(rank)));

        ShadowChoreographer.setPaused(true); // the reader's endless animations run only as time passes
        // The reader is opened at 1-1-1 and then left. The refresh comes only after this, so the
        // server's new order is what gets fetched.
        ReaderRun.leave(ReaderRun.open(main, ReaderRun.PRIDE, "1-1-1")); // its view counts on the server
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof BookShopFragment) {
                ((BookShopFragment) tab).onRefresh(); // the user pulls the shop down
            }
        }
        AppUser.waitFor("the book read first", () -> "Pride and Prejudice".contentEquals(firstRanked(rank)));
    }

    private static CharSequence firstRanked(ViewPager rank) {
        // findViewById returns the first matching view in the pager's tree, which is taken as the
        // first ranked book.
        return ((TextView) rank.findViewById(R.id.book_shop_rank_tv_title)).getText();
    }
}

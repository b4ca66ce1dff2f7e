/*
 * Tests the bookshelf tab of the main page: the desk launcher's count after seeding, the welcome
 * ViewPager whose pages open the reader or a book's detail page, the reading progress the reader
 * reports back to the shelf, and the hour box that opens the reading-time page. setUp starts the
 * main page and waits until the launcher shows a book count, the point from which the seeded books
 * exist. page selects a carousel page and returns the view of the fragment the adapter gives for
 * it, and text reads any TextView of the main page.
 */
package eldara.business.bookshelf.presentation.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.yuedupro.main.AppRun;

import eldara.business.bookdetail.presentation.view.activity.BookDetailActivity;
import eldara.business.bookshelf.Jobs;
import eldara.business.bookshelf.R;
import eldara.business.bookshelf.db.util.BookShelfDbUtil;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;
import eldara.business.bookshelf.presentation.view.activity.TimeActivity;

import reader.bdjson.manager.ReaderController;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookshelf tab of the main page: the welcome carousel, opening its pages, the reading-time page. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    /**
     * Doc id of the guide book. It is used to open, read and check the guide's desk row and read
     * position.
     */
    private static final String GUIDE = "e124b690541810a6f524ccbff121dd36a32dc4f4";

    @Rule
    public final AppRun run = new AppRun();

    private Activity main;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        main = Jobs.startMainPage();
        pager = main.findViewById(R.id.vp_welcome);
        TextView launcher = main.findViewById(R.id.tv_book_desk_launcher);
        Jobs.await("the welcome books on the desk", () -> launcher.getText().toString().endsWith("本"));
    }

    @Test
    public void anEmptyDeskIsSeededWithTheWelcomeBooksWhichTheCarouselShows() {
        // three shop books and the guide ("white book"), which the carousel shows first
        assertEquals("完整书桌\t4本", text(R.id.tv_book_desk_launcher));
        // All four seeded ids must be on the desk. The id is passed as the assertion message, so a
        // failure names the missing book.
        for (String id : new String[]{GUIDE, "7c1e4f0a9b2d3c4e5f60718293a4b5c6d7e8f901",
                "3a5b7c9d1e2f40516273849506a7b8c9d0e1f2a3", "9f8e7d6c5b4a39281706f5e4d3c2b1a098765432"}) {
            assertTrue(id, BusinessTransfer.$().getAction().isAdded(id));
        }
        assertEquals("阅读指南", text(R.id.tv_book_name));
        assertEquals("新手必读", text(R.id.tv_book_author));
        // a new user's 30 minutes and the guest's daily sign-in (5 minutes)
        Jobs.await("the reading time", () -> text(R.id.tv_user_hour).equals("35"));
        assertEquals("分钟畅读时长", text(R.id.tv_user_hour_desc));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tips).getVisibility());
        // the server's activity (its most viewed book) is the last page
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void tappingABookPageOpensItInTheReader() {
        page(0).performClick();
        Intent reader = Jobs.started(BDReaderActivity.class);
        // The reader gets the book as a serialized WKBook in the wkbook_data extra.
        assertEquals("阅读指南", ((WKBook) reader.getSerializableExtra("wkbook_data")).mTitle);
    }

    @Test
    public void theReadingProgressTheReaderKeepsShowsOnTheShelf() {
        page(0).performClick();
        Jobs.started(BDReaderActivity.class);
        // the reader reports where the user is, as it does on leaving a page
        ReaderController.getInstance().onHistoryProgressChanged(null, new WKBookmark(GUIDE, 2, 3, 0), 0.456f);
        // A progress of 0.456 is shown as 45 percent, not 46, and the bookmark's 2, 3 and 0 are
        // stored as readPosition "2-3-0".
        Jobs.await("the progress on the shelf", () -> text(R.id.tv_book_author).equals("已读45%"));
        BookDeskWrapper onDesk = BookShelfDbUtil.getInstance().getDeskWrapper(GUIDE);
        assertEquals("2-3-0", onDesk.readPosition);
        String[] position = new String[1];
        // getReadPosition answers through a callback that may run later, so the answer is captured
        // in a one-slot array and waited for.
        BusinessTransfer.$().getAction().getReadPosition(GUIDE, p -> position[0] = p);
        Jobs.await("the read position", () -> "2-3-0".equals(position[0]));
    }

    @Test
    public void tappingTheActivityPageFollowsItsRoute() {
        // The activity page is the adapter's last page. Its click must start the detail page with
        // a docId, and the extras serve as the failure message.
        page(pager.getAdapter().getCount() - 1).performClick();
        Intent detail = Jobs.started(BookDetailActivity.class);
        assertTrue(detail.getExtras().toString(), detail.getStringExtra("docId") != null);
    }

    @Test
    public void theHourBoxOpensTheReadingTimePage() {
        main.findViewById(R.id.rl_user_hour).performClick();
        Activity time = Jobs.launch(Jobs.started(TimeActivity.class));
        TextView rule = time.findViewById(R.id.tv_desc_one);
        // The rule texts arrive after the page launches, hence the wait. tv_amass must show 0 for
        // this user.
        Jobs.await("the time rules", () -> rule.getText().toString().equals("阅读和听书按实际时长消耗阅读时长"));
        assertEquals("每日签到：每天+10分钟", ((TextView) time.findViewById(R.id.tv_desc_two)).getText().toString());
        assertEquals("0", ((TextView) time.findViewById(R.id.tv_amass)).getText().toString());
    }

    private View page(int index) {
        // Selecting without smooth scrolling and idling 100 ms lets the page settle. getItem is
        // expected to return the fragment already shown, since a new fragment would have no view
        // yet.
        pager.setCurrentItem(index, false);
        Jobs.idle(100);
        return ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(index)).getView();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}

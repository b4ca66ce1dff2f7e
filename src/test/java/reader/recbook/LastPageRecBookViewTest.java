/*
 * Drives the reader from the main page to the page past a book's end and checks three things
 * there. The list must hold two recommended books with the expected titles. The chat share
 * button's request must carry the session scene, the expected title and a detail link built from
 * the book's id. A tap on the second recommendation must start the book detail screen for that
 * book's id.
 */
package reader.recbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.yuedupro.main.AppRun;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import eldara.business.bookdetail.presentation.view.activity.BookDetailActivity;
import eldara.business.reader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reader.helper.ReaderRun;

/** The page after a book's last one: books to read next and sharing the book. */
@RunWith(RobolectricTestRunner.class)
public class LastPageRecBookViewTest {

    /**
     * Sets up the app environment the ReaderRun helpers work in; JUnit applies it around each
     * test.
     */
    @Rule
    public final AppRun run = ReaderRun.run();

    @Test
    public void afterTheLastPageComeOtherBooksToReadAndTheBookCanBeShared() {
        Activity desk = ReaderRun.mainPage();
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ANALECTS, "3-1-1");
        ReaderRun.tap(reader, 300, 235);

        LastPageRecBookView page = ReaderRun.await(() -> ReaderRun.onPage(reader, LastPageRecBookView.class));
        RecyclerView books = page.findViewById(R.id.rv_rec_share_page_booklist);
        // Rows are read by adapter position below, so the test waits for both items and then lets
        // the list settle; findViewHolderForAdapterPosition gives null for a row not yet laid out.
        ReaderRun.await(() -> books.getAdapter().getItemCount() == 2);
        ReaderRun.idle(200);
        assertEquals("Alice's Adventures in Wonderland", title(books, 0));
        assertEquals("Pride and Prejudice", title(books, 1));

        // Counted before the click because the list of sent requests keeps earlier entries; the
        // new request is the one at index sent.
        int sent = WXAPIFactory.sentRequests().size();
        TextView chat = page.findViewById(R.id.ic_wechat_share);
        assertEquals("微信好友", chat.getText().toString());
        chat.performClick();
        ReaderRun.await(() -> WXAPIFactory.sentRequests().size() > sent);
        SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.sentRequests().get(sent);
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        assertEquals("论语", share.message.title);
        assertEquals("https://h5.reader.example/prohome/share/detail?docId=" + ReaderRun.ANALECTS,
                ((WXWebpageObject) share.message.mediaObject).webpageUrl);

        // Row 1 is the second title asserted above, so its click must open the detail screen with
        // the matching book id.
        books.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = ReaderRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ReaderRun.PRIDE, detail.getStringExtra("docId"));
    }

    private static String title(RecyclerView books, int row) {
        return ((TextView) books.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.title_textview)).getText().toString();
    }
}

/*
 * Opens the book detail page the way a user does. setUp starts the main page with its welcome
 * books, clicks the last carousel page, launches the detail activity that click starts, and keeps
 * its WebView. Each test calls the app through the page bridge in Jobs.callFromPage, whose
 * callback id is "cb1". It then checks the JavaScript the app evaluated in answer, the toast, the
 * desk database or the activity started next. BookDetailActivity.currentBook is static and filled
 * by a preload, so several tests wait for it before routing.
 */
package eldara.business.bookdetail.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.yuedupro.main.AppRun;

import eldara.business.bookdetail.R;
import eldara.business.bookshelf.Jobs;
import eldara.business.bookshelf.db.util.BookShelfDbUtil;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The book detail page, opened from the shelf's activity page: the H5 page in the WebView and the app's answers to
 * what the page calls (add to desk, open the reader, the catalogue, another book's page, "on the desk?").
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    private static final String LUNYU = "7c1e4f0a9b2d3c4e5f60718293a4b5c6d7e8f901";
    private static final String PRIDE = "9f8e7d6c5b4a39281706f5e4d3c2b1a098765432";

    @Rule
    public final AppRun run = new AppRun();

    private BookDetailActivity detail;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        Activity main = Jobs.startMainPageWithWelcomeBooks();
        // Index -1 is resolved by carouselPage to count - 1, the last page.
        Jobs.carouselPage(main, -1).performClick();
        detail = Jobs.launch(Jobs.started(BookDetailActivity.class));
        page = detail.getWebView();
    }

    @Test
    public void thePageOfTheBookLoadsAndLearnsItIsOnTheDesk() {
        assertEquals("https://h5.reader.example/prohome/detail?docId=" + LUNYU, shadowOf(page).getLastLoadedUrl());
        Jobs.callFromPage(page, "Book", "getBookStatusInShelf", JSONObject.parseObject("{\"docId\":\"" + LUNYU + "\"}"));
        Jobs.await("the answer", () -> shadowOf(page).getLastEvaluatedJavascript() != null);
        // pageCallback and cb1 echo the callbackFunction and callbackId that callFromPage sends;
        // the JSON sits inside a single-quoted JS string with its quotes backslash-escaped.
        assertEquals("javascript:pageCallback('cb1','{\\\"status\\\":1}');", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void addToDeskPutsTheBookFirstOnTheDesk() {
        // Before the add, the first desk entry is a different book.
        assertFalse(LUNYU.equals(BookShelfDbUtil.getInstance().getDeskWrappers(0, 5, "").get(0).docId));
        // The route carries the book's fields as query params, with an empty progress and a
        // readTime of 0.
        route("eldara://app.example/action/desk/addBook?docId=" + LUNYU + "&bookName=%E8%AE%BA%E8%AF%AD&author=x"
                + "&bookVersion=1&progress=&readTime=0");
        Jobs.await("the answer", () -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertEquals("javascript:pageCallback('cb1','{\\\"status\\\":1}');", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        // The added book is now the first desk entry.
        assertEquals(LUNYU, BookShelfDbUtil.getInstance().getDeskWrappers(0, 5, "").get(0).docId);
    }

    @Test
    public void addToDeskWithoutAReadTimeStillAddsTheBook() {
        // Same route as above, but with an empty readTime; the add must still answer status 1 and
        // put the book first.
        route("eldara://app.example/action/desk/addBook?docId=" + LUNYU + "&bookName=%E8%AE%BA%E8%AF%AD&author=x"
                + "&bookVersion=1&progress=&readTime=");
        Jobs.await("the answer", () -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertEquals("javascript:pageCallback('cb1','{\\\"status\\\":1}');", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(LUNYU, BookShelfDbUtil.getInstance().getDeskWrappers(0, 5, "").get(0).docId);
    }

    @Test
    public void readOpensTheReader() {
        // Waits for the preload so the reader route has a current book to open.
        Jobs.await("the book preloaded", () -> BookDetailActivity.currentBook != null);
        route("eldara://app.example/action/reader/open?docId=" + LUNYU);
        Jobs.started(BDReaderActivity.class);
    }

    @Test
    public void anotherBooksPageOpensItsDetailAndItsCatalogueListsTheLockedChapters() {
        // else this page's preload, if it ends later, takes the shared current book back
        Jobs.await("the book preloaded", () -> BookDetailActivity.currentBook != null);
        // This route starts a second detail page for PRIDE over the first one.
        route("eldara://app.example/view/bookdetail/page?docId=" + PRIDE);
        BookDetailActivity other = Jobs.launch(Jobs.started(BookDetailActivity.class));
        assertTrue(shadowOf(other.getWebView()).getLastLoadedUrl().endsWith("?docId=" + PRIDE));
        // Waits until the shared current book is PRIDE. The catalogue route below carries no
        // docId, and the reader it opens must show PRIDE.
        Jobs.await("the book preloaded", () -> BookDetailActivity.currentBook != null && PRIDE.equals(BookDetailActivity.currentBook.pmBookId));

        Jobs.callFromPage(other.getWebView(), "Common", "exeRouter",
                JSONObject.parseObject("{\"url\":\"eldara://app.example/view/bookdetail/catalogue\"}"));
        Activity catalogue = Jobs.launch(Jobs.started(BookCatalogueActivity.class));
        RecyclerView chapters = catalogue.findViewById(R.id.book_catalogue_rv);
        // Polls until the catalogue's adapter holds PRIDE's 3 chapters.
        Jobs.await("the chapters", () -> chapters.getAdapter().getItemCount() == 3);
        Jobs.idle(100);
        assertEquals("已完结", ((TextView) catalogue.findViewById(R.id.book_catalogue_tv_update)).getText().toString());
        // one free chapter; the others stay locked (nothing was bought)
        assertEquals(View.GONE, chapter(chapters, 0).findViewById(R.id.book_catalogue_iv_lock).getVisibility());
        // Row 0 shows no lock and row 2 shows one.
        assertEquals(View.VISIBLE, chapter(chapters, 2).findViewById(R.id.book_catalogue_iv_lock).getVisibility());

        // After this click, "Chapter 3" is in row 0.
        catalogue.findViewById(R.id.book_catalogue_tv_sort).performClick();
        Jobs.idle(100);
        assertEquals("Chapter 3", ((TextView) chapter(chapters, 0).findViewById(R.id.book_catalogue_tv_title)).getText().toString());
        Jobs.idle(700); // taps closer than that to the last one (the catalogue's) are taken as one
        // Taps row 2 of the order left by the sort.
        chapter(chapters, 2).performClick();
        Intent reader = Jobs.started(BDReaderActivity.class);
        // The reader intent carries the book as a serializable WKBook under "wkbook_data".
        assertEquals("Pride and Prejudice", ((WKBook) reader.getSerializableExtra("wkbook_data")).mTitle);
        // Opening a chapter also finishes the catalogue.
        Jobs.await("the catalogue closed", catalogue::isFinishing);
    }

    private static View chapter(RecyclerView chapters, int index) {
        // findViewHolderForAdapterPosition is null for a row that is not laid out, which would
        // throw here.
        return chapters.findViewHolderForAdapterPosition(index).itemView;
    }

    /** The page calls one of the app's routes. */
    private void route(String url) {
        // Wraps the URL the way the page does for Common.exeRouter.
        JSONObject params = new JSONObject();
        params.put("url", url);
        Jobs.callFromPage(page, "Common", "exeRouter", params);
    }
}

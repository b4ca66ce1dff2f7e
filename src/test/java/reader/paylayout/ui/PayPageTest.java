/*
 * Robolectric tests of the reader's end-of-trial layers. Each test starts from the main page
 * opened in setUp, opens a book with ReaderRun and taps forward with turnTo until a given layer is
 * on the current page. They check the chapter buy page: its texts, its refused purchase, and that
 * it stays in place. They also check that reopening at the saved position shows it again, that the
 * reading-time exchange unlocks the next chapter, and that a buy page with no book or with no
 * server shows its error.
 */
package reader.paylayout.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.bdreader.jni.LayoutEngineNative;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.yuedupro.main.AppRun;

import component.event.EventDispatcher;

import eldara.business.reader.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import reader.bdjson.manager.ReaderController;
import reader.helper.ReaderRun;

import uniform.ydcustom.base.entity.BookEntity;

/**
 * The end of the trial: the buy page of a paid chapter (nothing can be bought; without its book it shows its error), the
 * reading-time exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPageTest {

    @Rule
    public final AppRun run = ReaderRun.run();

    /**
     * The desk is set in setUp before every test; the tests open books from it and attach
     * hand-built buy pages to it.
     */
    private Activity desk;

    @Before
    public void setUp() throws Exception {
        desk = ReaderRun.mainPage();
    }

    @Test
    public void aPaidChapterShowsItsBuyPageWithAPreviewAndStaysClosed() {
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ALICE, "1-1-1");
        // Chapter 1 of ALICE is free, so turning on from "1-1-1" reaches the buy page of chapter
        // II.
        ChapterPayLayout pay = turnTo(reader, ChapterPayLayout.class);

        assertEquals("Chapter II. The Pool of Tears", ((TextView) pay.findViewById(R.id.chapter_title)).getText().toString());
        assertTrue(((TextView) pay.findViewById(R.id.chapter_pre)).getText().toString().contains("'Curiouser and curiouser!'"));
        assertEquals("本章价格：0.59", ((TextView) pay.findViewById(R.id.price_num)).getText().toString());
        pay.findViewById(R.id.chapter_pay_btn).performClick();
        assertEquals("暂不支持购买哦", ShadowToast.getTextOfLatestToast());
        // the trial ends here: turning on keeps the buy page, the chapter's text never shows
        ReaderRun.tap(reader, 300, 235);
        // After another tap the reader's page text is the empty string and the buy page is still
        // shown.
        assertEquals("", ReaderRun.page(reader));
        assertTrue(ReaderRun.onPage(reader, ChapterPayLayout.class) != null);
    }

    @Test
    public void aBookReopenedAtItsTrialEndShowsItsBuyPageAgain() {
        List<BookEntity> saved = new CopyOnWriteArrayList<>();
        // Each event with id 108 carries a BookEntity; the last one received before unsubscribing
        // holds the position the reopen uses.
        component.event.EventHandler shelf = event -> saved.add((BookEntity) event.getData());
        EventDispatcher.getInstance().subscribe(108, shelf, EventDispatcher.PerformThread.UiThread);
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ALICE, "1-1-1");
        turnTo(reader, ChapterPayLayout.class);
        ReaderRun.leave(reader);
        EventDispatcher.getInstance().unsubscribe(108, shelf);

        // on a device the screen's drawing outlasts the paging of the chapters before the trial end, which the page
        // asks for as it is drawn: the next page drawn takes those pages in before the page's type is shown
        CountDownLatch paged = new CountDownLatch(1);
        AtomicBoolean asked = new AtomicBoolean();
        // The 10050 handler ignores events until asked is set, so only one arriving after the
        // first qualifying 10060 event releases the latch.
        LayoutEngineNative.addEventHandler(10050, (id, data) -> {
            if (asked.get()) {
                paged.countDown();
            }
        });
        LayoutEngineNative.addEventHandler(10060, (id, data) -> {
            // This runs only for the first 10060 event whose map value at key 10020 is negative.
            // It advances the clock 100 ms and waits up to 50 ms, at most 100 times, until the
            // latch opens. It then draws the next screen index onto a blank canvas.
            if ((Integer) ((Map<?, ?>) data).get(10020) < 0 && !asked.getAndSet(true)) {
                for (int i = 0; i < 100 && paged.getCount() > 0; i++) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                    try {
                        paged.await(50, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                ReaderController.getInstance().getActivity().getLayoutManager()
                        .draw(BDReaderActivity.currentScreenIndex + 1, new Canvas(), new Point());
            }
        });
        // The reopen uses the latest saved pmBookReadPosition rather than "1-1-1".
        BDReaderActivity reopened = ReaderRun.open(desk, ReaderRun.ALICE, saved.get(saved.size() - 1).pmBookReadPosition);
        assertEquals("Chapter II. The Pool of Tears",
                ((TextView) ReaderRun.await(() -> ReaderRun.onPage(reopened, ChapterPayLayout.class)).findViewById(R.id.chapter_title)).getText().toString());
    }

    @Test
    public void readingTimeLeftUnlocksTheRestOfTheBook() {
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.PRIDE, "1-1-1");
        // PRIDE's chapter 1 is free; turning past it brings up the reading-time exchange instead
        // of a buy page.
        EnergyConfirmLayout exchange = turnTo(reader, EnergyConfirmLayout.class);
        TextView button = exchange.findViewById(R.id.tv_energy_book_btn);
        assertEquals("用畅读时长免费读（原价0.92）", button.getText().toString());

        button.performClick();
        // String.valueOf turns a page that is not laid out yet into "null", so the wait keeps
        // polling instead of throwing.
        ReaderRun.await(() -> String.valueOf(ReaderRun.page(reader)).startsWith("Chapter 2Mr. Bennet was among the"));
        assertNull(ReaderRun.onPage(reader, EnergyConfirmLayout.class));
        // One more tap must show further chapter 2 text, not another exchange layer.
        ReaderRun.tap(reader, 300, 235);
        assertTrue(ReaderRun.page(reader), ReaderRun.page(reader).contains("'We are not in a way to know"));
    }

    @Test
    public void aBuyPageWithoutItsBookShowsItsErrorOnceOnScreen() {
        // A null book with chapter 1 builds a buy page that has nothing to load, so it can only
        // show its error.
        ChapterPayLayout pay = new ChapterPayLayout(desk, null, 1, 0);
        desk.addContentView(pay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ShadowLooper.idleMainLooper();
        assertEquals(desk.getString(R.string.pay_chapter_layout_error),
                ((TextView) pay.findViewById(R.id.emptylist_second_line)).getText().toString());
    }

    @Test
    public void aBuyPageWhosePreviewCannotLoadShowsItsError() {
        // The desk is left to settle for a second before the server stops, so only the buy page's
        // own request meets the failure.
        ReaderRun.idle(1000); // the desk is drawn and still, as the buy page is once it is on screen
        run.server().stop(); // the connection goes
        BookEntity book = new BookEntity();
        book.pmBookId = ReaderRun.ALICE;
        ChapterPayLayout pay = new ChapterPayLayout(desk, book, 2, 0);
        desk.addContentView(pay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The error view is awaited, since it appears only after the failed preview request.
        TextView error = ReaderRun.await(() -> pay.findViewById(R.id.emptylist_second_line));
        assertEquals(desk.getString(R.string.pay_chapter_layout_error), error.getText().toString());
    }

    /** Turns pages until one shows the given layer. */
    private static <T extends android.view.View> T turnTo(BDReaderActivity reader, Class<T> layer) {
        // At most six taps, stopping as soon as the layer is on the current page; the await then
        // waits up to 10 s more or fails.
        for (int i = 0; i < 6 && ReaderRun.onPage(reader, layer) == null; i++) {
            ReaderRun.tap(reader, 300, 235);
        }
        return ReaderRun.await(() -> ReaderRun.onPage(reader, layer));
    }
}

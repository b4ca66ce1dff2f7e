package reader.paylayout.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.yuedupro.main.AppRun;

import eldara.business.reader.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import reader.helper.ReaderRun;

/** The end of the trial: the buy page of a paid chapter (nothing can be bought), the reading-time exchange. */
@RunWith(RobolectricTestRunner.class)
public class PayPageTest {

    @Rule
    public final AppRun run = ReaderRun.run();

    private Activity desk;

    @Before
    public void setUp() throws Exception {
        desk = ReaderRun.mainPage();
    }

    @Test
    public void aPaidChapterShowsItsBuyPageWithAPreviewAndStaysClosed() {
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ALICE, "1-1-1");
        ChapterPayLayout pay = turnTo(reader, ChapterPayLayout.class);

        assertEquals("Chapter II. The Pool of Tears", ((TextView) pay.findViewById(R.id.chapter_title)).getText().toString());
        assertTrue(((TextView) pay.findViewById(R.id.chapter_pre)).getText().toString().contains("'Curiouser and curiouser!'"));
        assertEquals("本章价格：0.59", ((TextView) pay.findViewById(R.id.price_num)).getText().toString());
        pay.findViewById(R.id.chapter_pay_btn).performClick();
        assertEquals("暂不支持购买哦", ShadowToast.getTextOfLatestToast());
        // the trial ends here: turning on keeps the buy page, the chapter's text never shows
        ReaderRun.tap(reader, 300, 235);
        assertEquals("", ReaderRun.page(reader));
        assertTrue(ReaderRun.onPage(reader, ChapterPayLayout.class) != null);
    }

    @Test
    public void readingTimeLeftUnlocksTheRestOfTheBook() {
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.PRIDE, "1-1-1");
        EnergyConfirmLayout exchange = turnTo(reader, EnergyConfirmLayout.class);
        TextView button = exchange.findViewById(R.id.tv_energy_book_btn);
        assertEquals("用畅读时长免费读（原价0.92）", button.getText().toString());

        button.performClick();
        ReaderRun.await(() -> String.valueOf(ReaderRun.page(reader)).startsWith("Chapter 2Mr. Bennet was among the"));
        assertNull(ReaderRun.onPage(reader, EnergyConfirmLayout.class));
        ReaderRun.tap(reader, 300, 235);
        assertTrue(ReaderRun.page(reader), ReaderRun.page(reader).contains("'We are not in a way to know"));
    }

    /** Turns pages until one shows the given layer. */
    private static <T extends android.view.View> T turnTo(BDReaderActivity reader, Class<T> layer) {
        for (int i = 0; i < 6 && ReaderRun.onPage(reader, layer) == null; i++) {
            ReaderRun.tap(reader, 300, 235);
        }
        return ReaderRun.await(() -> ReaderRun.onPage(reader, layer));
    }
}

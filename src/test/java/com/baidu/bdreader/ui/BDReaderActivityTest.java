/*
 * Runs the reader and the app's main page under Robolectric through the AppRun rule and the
 * ReaderRun helpers. The helpers open a book at a position, tap at screen points, read the shown
 * page's text, and idle for a number of milliseconds. Each test starts from the main page built in
 * setUp. A tap at the centre (160, 235) shows the menu, which leads to the catalogue, the font
 * setting, night mode and share. Statistics are checked on the records the test server received,
 * after release() sends what was held back.
 */
package com.baidu.bdreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.helper.BDReaderPreferenceHelper;
import com.baidu.bdreader.helper.ReaderConfigHelper;
import com.baidu.yuedupro.main.AppRun;

import component.toolkit.utils.SPUtils;

import eldara.business.reader.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reader.helper.ReaderRun;
import reader.paylayout.ui.ChapterPayLayout;

import service.ctj.BdStatisticsService;

/**
 * Reading in the reader: turning pages, the catalogue, the font size, night mode, the statistics of its buttons and
 * of the main page's.
 */
@RunWith(RobolectricTestRunner.class)
public class BDReaderActivityTest {

    @Rule
    public final AppRun run = ReaderRun.run();

    /**
     * The main page: books are opened from it, and its own tabs are tapped in the statistics test.
     */
    private Activity desk;

    @Before
    public void setUp() throws Exception {
        desk = ReaderRun.mainPage();
    }

    @Test
    public void tapsAtTheRightAndLeftTurnPagesIntoAChapterFetchedWhenReached() {
        // The page shown at 1-6-1 is kept so it can be compared after turning back.
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ANALECTS, "1-6-1");
        String second = ReaderRun.page(reader);

        // A tap at x 300, near the right edge, turns forward. The page must then begin with the
        // second chapter's text, and the header must show that chapter's title.
        ReaderRun.tap(reader, 300, 235);
        assertTrue(ReaderRun.page(reader), ReaderRun.page(reader).startsWith("为政第二子曰：“为政以德"));
        assertEquals("为政第二", ((TextView) ReaderRun.onPage(reader, BDReaderHeaderView.class)
                .findViewById(R.id.bdreader_title_textview)).getText().toString());
        // A tap at x 20, near the left edge, turns back, and the page must equal the one saved
        // before.
        ReaderRun.tap(reader, 20, 235);
        assertEquals(second, ReaderRun.page(reader));
    }

    @Test
    public void theCatalogueListsTheChaptersLockedPastTheTrialAndJumpsToOne() {
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ALICE, "1-1-1");
        ReaderRun.tap(reader, 160, 235);
        reader.findViewById(R.id.ll_bdreader_menu_catalog).performClick();
        ReaderRun.idle(1000);

        ListView chapters = reader.findViewById(R.id.bdreader_catalog_listview);
        // Three chapters: the first has no pay-state icon, and the two after it carry one.
        assertEquals(3, chapters.getCount());
        assertNull(lock(chapters, 0));
        assertNotNull(lock(chapters, 1));
        assertNotNull(lock(chapters, 2));
        // Clicking row 2 must close the menu and show the pay layout titled with the third
        // chapter, not its text.
        chapters.performItemClick(chapters.getChildAt(2), 2, chapters.getItemIdAtPosition(2));
        ReaderRun.idle(2000);

        assertFalse(reader.getMenu().isMenuShowing());
        // await polls until the pay layout is on the page.
        ChapterPayLayout pay = ReaderRun.await(() -> ReaderRun.onPage(reader, ChapterPayLayout.class));
        assertEquals("Chapter III. A Caucus-Race and a Long Tale",
                ((TextView) pay.findViewById(R.id.chapter_title)).getText().toString());
    }

    @Test
    public void aLargerFontLaysThePagesOutAgainAtTheSamePlace() {
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ANALECTS, "1-1-1");
        String before = ReaderRun.page(reader);
        ReaderRun.tap(reader, 160, 235);
        reader.findViewById(R.id.iv_bdreader_setting_font).performClick();
        ReaderRun.idle(1000);
        // Puts the thumb at 60% of the track; after the relayout the stored level must be 4.
        drag(reader.findViewById(R.id.fsb_menu_setting), 0.6f);
        ReaderRun.idle(3000);

        assertEquals(4, BDReaderPreferenceHelper.getInstance(reader).getInt("bdreader_font_size_level", 0));
        String after = ReaderRun.page(reader);
        // The page must start with the same chapter text but hold fewer characters, since larger
        // letters fit less text.
        assertTrue(after, after.startsWith("学而第一子曰") && after.length() < before.length());
    }

    @Test
    public void nightModeDarkensTheReaderAndIsKept() {
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ANALECTS, "1-1-1");
        // The pager's background colour before the switch, read from its ColorDrawable.
        int day = ((ColorDrawable) reader.viewPager.getBackground()).getColor();
        ReaderRun.tap(reader, 160, 235);
        reader.findViewById(R.id.ll_bdreader_menu_moon).performClick();
        ReaderRun.idle(1000);

        // Night mode is kept in the pro_sp_1 preferences, and the new background must match the
        // colour the reader config now gives.
        assertTrue(SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false));
        int night = ((ColorDrawable) reader.viewPager.getBackground()).getColor();
        assertNotEquals(day, night);
        assertEquals(android.graphics.Color.parseColor(ReaderConfigHelper.getBgColor(reader)), night);
    }

    @Test
    public void theShareButtonIsReportedToTheStatisticsWithTheBook() {
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ANALECTS, "1-1-1");
        ReaderRun.tap(reader, 160, 235);
        reader.findViewById(R.id.ll_bdreader_menu_more).performClick();
        reader.findViewById(R.id.iv_bdreader_setting_share).performClick();
        ReaderRun.idle(1000);
        BdStatisticsService.getInstance().release(); // as the app's exit: what waits is sent

        // The share must be reported with act_id reader_share_click and the book's id as its
        // place_id.
        JSONObject share = ReaderRun.await(() -> run.server().statRecords().stream()
                .filter(record -> "reader_share_click".equals(record.getString("act_id"))).findFirst().orElse(null));
        assertEquals(ReaderRun.ANALECTS, share.getString("place_id"));
    }

    @Test
    public void aMainPageTabAndTheMyPagesAboutRowAreReportedByTheirActs() {
        desk.findViewById(R.id.ll_bottomview_myself).performClick();
        ReaderRun.idle(1000);
        desk.findViewById(R.id.user_center_tv_about_us).performClick();
        ReaderRun.idle(1000);
        BdStatisticsService.getInstance().release();

        // Each act id must appear in some record; await polls for each one in turn.
        for (String act : new String[]{"main_tab_my_click", "usercenter_about_click"}) {
            ReaderRun.await(() -> run.server().statRecords().stream()
                    .anyMatch(record -> act.equals(record.getString("act_id"))));
        }
    }

    /** The pay-state icon of a catalogue row, null when the chapter may be read. */
    private static Object lock(ListView chapters, int row) {
        // Index 2 of getCompoundDrawables is the drawable at the right of the row's pay-state
        // text.
        return ((TextView) chapters.getChildAt(row).findViewById(R.id.pay_state)).getCompoundDrawables()[2];
    }

    /** A finger puts the seek bar's thumb at the given share of its track. */
    private static void drag(SeekBar bar, float share) {
        // x is the left padding plus the share of the inner width. For example, width 300 with
        // paddings of 20 each and share 0.6 gives 20 + 260 × 0.6 = 176.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * share;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down, a move one pixel on, and an up, 50 ms apart and sharing the down time t, make
        // one drag gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 1, y, 0));
    }
}

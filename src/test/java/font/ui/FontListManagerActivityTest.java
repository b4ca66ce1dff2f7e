/*
 * Robolectric tests of the font pages, launched by intent. One test downloads a served font while
 * recording its progress labels, selects it and checks the reader draws with it. It then deletes
 * the font through the delete page, first refused while in use, then confirmed after switching
 * back to the system font. Another test stops the server mid-download, and two check FontManager's
 * typeface lookup. The helpers share one pattern: find a row by family name in FontListView, tap
 * its button, confirm the dialog and await a visible change.
 */
package font.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.yuedupro.main.AppRun;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;

import eldara.business.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import reader.helper.ReaderRun;

import uniform.ydcustom.configuration.ConfigureCenter;
import uniform.ydcustom.utils.manager.FontManager;

/**
 * The font page, opened by its intent as the host could (nothing in the app opens it): the fonts the server
 * offers download, the reader lays its text out with the one chosen, the delete page removes it; and the faces
 * the app names load from the fonts it ships.
 */
@RunWith(RobolectricTestRunner.class)
public class FontListManagerActivityTest {

    @Rule
    public final AppRun run = ReaderRun.run();

    @Test
    public void aServedFontDownloadsWithItsProgressIsReadWithAndIsDeleted() {
        // The main page is opened first because ReaderRun.open later starts the reader from it.
        Activity desk = ReaderRun.mainPage();
        FontListManagerActivity fonts = openFontPage();
        FontListView list = fonts.findViewById(R.id.font_list_view);
        List<String> progress = new ArrayList<>();
        // Each event with id 35 records the DejaVuSerif button's text at that moment, so the
        // list's last entry is the final label shown.
        EventHandler progressShown = (Event event) -> progress.add(button(list, "DejaVuSerif").getText().toString());
        // The handler runs on the UI thread and is removed at the end of the test, because the
        // dispatcher is a shared instance.
        EventDispatcher.getInstance().subscribe(35, progressShown, EventDispatcher.PerformThread.UiThread);

        download(list, "DejaVuSerif");
        ReaderRun.await(() -> "使用".contentEquals(button(list, "DejaVuSerif").getText()));
        // The last label recorded before the button switches is "100%".
        assertEquals("100%", progress.get(progress.size() - 1));
        button(list, "DejaVuSerif").performClick();
        ReaderRun.await(() -> list.findItemView("DejaVuSerif").findViewById(R.id.font_is_used).getVisibility() == View.VISIBLE);

        // the reader lays the book out and draws it in the downloaded face
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ANALECTS, "1-1-1");
        Typeface[] drawnWith = new Typeface[1];
        // This canvas draws nothing and only keeps the typeface of the last drawText call.
        reader.getLayoutManager().draw(BDReaderActivity.currentScreenIndex, new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawnWith[0] = paint.getTypeface();
            }
        }, new Point());
        assertNotSame(Typeface.DEFAULT, drawnWith[0]);
        // assertSame needs FontManager to return the very Typeface object the layout drew with,
        // not just an equal one.
        assertSame(FontManager.getInstance().getTypefaceByName("DejaVuSerif"), drawnWith[0]);
        ReaderRun.leave(reader);

        // a font in use is kept; back on the system font, the delete page removes it
        FontDeleteManagerActivity delete = openDeletePage(fonts);
        FontListView downloaded = delete.findViewById(R.id.font_list_view);
        downloaded.findItemView("DejaVuSerif").findViewById(R.id.font_to_delete_btn).performClick();
        ReaderRun.idle(300);
        assertEquals(fonts.getString(R.string.font_download_is_used), ShadowToast.getTextOfLatestToast());
        ReaderRun.leave(delete);
        // Back on DEFAULT, the font is no longer in use and the delete page can remove it.
        button(list, "DEFAULT").performClick();
        ReaderRun.await(() -> list.findItemView("DEFAULT").findViewById(R.id.font_is_used).getVisibility() == View.VISIBLE);
        delete = openDeletePage(fonts);
        ((FontListView) delete.findViewById(R.id.font_list_view)).findItemView("DejaVuSerif")
                .findViewById(R.id.font_to_delete_btn).performClick();
        // The delete needs the confirm dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        View empty = delete.findViewById(R.id.font_delete_manager_empty_view_group);
        ReaderRun.await(() -> empty.getVisibility() == View.VISIBLE);
        // The delete removes both the .ttf file in the fonts directory and FontManager's path
        // entry.
        assertFalse(new File(ConfigureCenter.fontsDirPath, "DejaVuSerif.ttf").exists());
        assertFalse(FontManager.getInstance().getFontPaths().containsKey("DejaVuSerif"));
        EventDispatcher.getInstance().unsubscribe(35, progressShown);
    }

    @Test
    public void aDownloadThatFailsShowsTheFailureAndCanBeTriedAgain() {
        FontListManagerActivity fonts = openFontPage();
        FontListView list = fonts.findViewById(R.id.font_list_view);
        // With the server stopped, the download started next fails.
        run.server().stop(); // the connection goes

        download(list, "DejaVuSerif-Bold");
        ReaderRun.await(() -> fonts.getString(R.string.font_download_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the error toast the row needs more time before its label goes back to "下载", ready
        // for a retry.
        ReaderRun.idle(300);
        assertEquals("下载", button(list, "DejaVuSerif-Bold").getText().toString());
    }

    @Test
    public void theFacesTheAppNamesLoadFromTheShippedFonts() {
        FontManager manager = FontManager.getInstance();
        for (String name : new String[]{"NotoSerifCJKsc-Regular", "SourceHanSerifCN-SemiBold"}) {
            assertEquals("assets://fonts/" + name + ".ttf", manager.getFontPaths().get(name));
            assertNotSame(name, Typeface.DEFAULT, manager.getTypefaceByNames(name));
        }
    }

    @Test
    public void aListOfFacesSkipsANameThatIsNotInstalled() {
        FontManager manager = FontManager.getInstance();
        // getTypefaceByNames takes a comma-separated list. The first name is skipped, so the
        // result is the same object as a lookup of the second name alone.
        assertSame(manager.getTypefaceByName("SourceHanSerifCN-SemiBold"), manager.getTypefaceByNames("FZLTH,SourceHanSerifCN-SemiBold"));
    }

    /** The font page with the fonts the server offers listed after the system font. */
    private static FontListManagerActivity openFontPage() {
        FontListManagerActivity fonts = ReaderRun.launch(FontListManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FontListManagerActivity.class));
        FontListView list = fonts.findViewById(R.id.font_list_view);
        // Both the adapter count and the laid-out children must reach three: the system font plus
        // the served fonts.
        ReaderRun.await(() -> list.getCount() == 3 && list.getChildCount() == 3);
        return fonts;
    }

    /** The delete page, opened from the font page's title button. */
    private static FontDeleteManagerActivity openDeletePage(FontListManagerActivity fonts) {
        fonts.findViewById(R.id.title_right_btn_view_group).performClick();
        FontDeleteManagerActivity delete = ReaderRun.launch(FontDeleteManagerActivity.class,
                shadowOf(fonts).getNextStartedActivity());
        FontListView list = delete.findViewById(R.id.font_list_view);
        // Only the one downloaded font has a row on the delete page, so exactly one child marks it
        // loaded.
        ReaderRun.await(() -> list.getChildCount() == 1);
        return delete;
    }

    /** Taps "download" on the font's row and agrees to downloading off Wi-Fi. */
    private static void download(FontListView list, String family) {
        assertEquals("下载", button(list, family).getText().toString());
        button(list, family).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Right after the dialog is confirmed, the label already shows a percentage.
        assertTrue(button(list, family).getText().toString().endsWith("%"));
    }

    private static TextView button(FontListView list, String family) {
        return list.findItemView(family).findViewById(R.id.font_list_item_btn);
    }
}

package reader.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.helper.ReaderConfigHelper;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.BDReaderHeaderView;
import com.baidu.bdreader.ui.base.widget.BDReaderImageView;
import com.baidu.yuedupro.main.AppRun;

import eldara.business.bookdetail.presentation.view.activity.BookDetailActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uniform.ydcustom.utils.manager.FontManager;

/**
 * Opening a book: from its detail page (the book preloaded), and from the desk at the saved position. Under the
 * start's NATIVE graphics, so that the page is drawn as a screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenBookTest {

    @Rule
    public final AppRun run = ReaderRun.run();

    @Test
    public void readOnTheDetailPageOpensANewBookAtItsCover() {
        BookDetailActivity detail = ReaderRun.launch(BookDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("docId", ReaderRun.ANALECTS));
        ReaderRun.await(() -> BookDetailActivity.currentBook);
        ReaderRun.idle(700);
        route(detail.getWebView(), "eldara://app.example/action/reader/open?docId=" + ReaderRun.ANALECTS);

        BDReaderActivity reader = ReaderRun.reader(detail);
        assertEquals("论语", reader.book.mTitle);
        // the cover page: the book's cover (fetched before the layout) over the whole page, no header
        BDReaderImageView cover = ReaderRun.await(() -> ReaderRun.onPage(reader, BDReaderImageView.class));
        assertNotNull(ReaderRun.await(() -> cover.getImageView().getDrawable()));
        assertEquals(View.INVISIBLE, ReaderRun.onPage(reader, BDReaderHeaderView.class).getVisibility());
    }

    @Test
    public void theDeskOpensTheBookAtTheSavedPosition() {
        Activity desk = ReaderRun.mainPage();
        // chapter 1, its sixth paragraph (the title is the first): on the chapter's second page
        BDReaderActivity reader = ReaderRun.open(desk, ReaderRun.ANALECTS, "1-6-1");
        assertTrue(ReaderRun.page(reader), ReaderRun.page(reader).startsWith("”子曰：“弟子入则孝"));
        // the page drawn: the closing quote, then the paragraph's three lines, in the text colour and, no font
        // chosen, in the book face
        View page = reader.viewPager.getCurrentPage();
        Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(drawn));
        assertTrue(lines(drawn, Color.parseColor(ReaderConfigHelper.getReadingBgColor(reader))) > 0);
        Set<Float> baselines = new HashSet<>();
        Typeface[] face = new Typeface[1];
        reader.getLayoutManager().draw(BDReaderActivity.currentScreenIndex, new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                baselines.add(y);
                face[0] = paint.getTypeface();
            }
        }, new Point());
        assertEquals(4, baselines.size());
        assertEquals(FontManager.getInstance().getTypefaceByName("NotoSerifCJKsc-Regular"), face[0]);
    }

    /** The bands of rows (lines) that hold pixels of the given colour. */
    private static int lines(Bitmap drawn, int color) {
        int lines = 0;
        boolean inLine = false;
        for (int y = 0; y < drawn.getHeight(); y++) {
            boolean colored = false;
            for (int x = 0; x < drawn.getWidth() && !colored; x++) {
                colored = drawn.getPixel(x, y) == color;
            }
            if (colored && !inLine) {
                lines++;
            }
            inLine = colored;
        }
        return lines;
    }

    /** The page calls the app's route, as its "read" button does. */
    private static void route(WebView page, String url) {
        JSONObject params = new JSONObject();
        params.put("url", url);
        JSONObject message = new JSONObject();
        message.put("handler", "Common");
        message.put("action", "exeRouter");
        message.put("params", params);
        message.put("callbackId", "cb1");
        message.put("callbackFunction", "pageCallback");
        message.put("msgType", "async");
        shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), "[" + message.toJSONString() + "]", "",
                new JsPromptResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult answered) {
                    }
                }));
    }
}

/*
 * Exercises reader parts on their own under Robolectric with native graphics, so text measurement
 * and bitmap pixels are real. LayoutStorage works in a temporary directory, and its callback is
 * awaited before the index is read. YueduText is measured, laid out and drawn onto a bitmap,
 * because the tests read its text only after drawing. The layout engine is started, freed and
 * started again before one of its drawing callbacks paints a rectangle.
 */
package com.baidu.bdreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;

import com.baidu.bdreader.jni.LayoutEngineNative;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.model.WKGContext;
import com.baidu.bdreader.model.WKLayoutStyle;
import com.baidu.bdreader.storage.LayoutStorage;
import com.baidu.bdreader.ui.widget.YueduText;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uniform.ydcustom.callback.ICallback;

/**
 * Parts of the reader on their own: the layout store, the text view that draws its own ellipsis (its lines measured
 * as a screen measures them), the engine's drawing callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPartsTest {

    @Test
    public void anUnfinishedLayoutIsNotMarkedReady() throws Exception {
        // A new temporary root for each run, so no earlier layout files can answer loadIndex.
        File root = Files.createTempDirectory("layout").toFile();
        LayoutStorage storage = new LayoutStorage(root.getPath());
        // The same style instance is passed to every storage call, so they all address the same
        // layout.
        WKLayoutStyle style = new WKLayoutStyle(320, 480, 300, 440, 10, 20, 1f, 20, 20, 10, 10, 1.6f, 0.6f, 0f,
                "DEFAULT", 1f, 0xff2a2a2a, 3, false, "");

        // The request to mark the layout ready returns before its work is done; the layout is not
        // finished.
        storage.markReadyAsync("book", style, 0, 1, false, null, false);
        CountDownLatch saved = new CountDownLatch(1); // a page saved after it, on the same worker
        storage.saveSdf(new WKBookmark("book", 1, 1, 1), new WKBookmark("book", 1, 2, 1), style, 0, 1, "{}", 2, 1,
                false, false, new ICallback() {
                    @Override
                    public void onSuccess(int code, Object data) {
                        saved.countDown();
                    }

                    @Override
                    public void onFail(int code, Object data) {
                        saved.countDown();
                    }
                }, false);
        // Either callback counts down, so the wait only places the test after the worker, whatever
        // the save's outcome; five seconds bounds a stuck worker.
        assertTrue(saved.await(5, TimeUnit.SECONDS));

        // An empty index means no ready mark was written for the unfinished layout.
        assertEquals("", storage.loadIndex("book", style, 1));
    }

    @Test
    public void textOverItsLinesShowsTheEllipsisAndFollowsLaterText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YueduText text = new YueduText(activity);
        text.setBussFlag(1);
        text.setMaxLines(1);
        text.setText("one two three four five six seven eight nine ten eleven twelve");
        activity.setContentView(text);
        // An exact width of 100 px and at most 200 px of height, so the single allowed line cannot
        // hold the twelve words.
        text.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        text.layout(0, 0, 100, text.getMeasuredHeight());
        text.draw(new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));

        // If the ellipsis is missing, the failure message shows the drawn text.
        assertTrue(text.getText().toString(), text.getText().toString().endsWith("..."));

        // Short text fits on one line, so drawing must leave it whole rather than keep the earlier
        // cut.
        text.setText("short");
        text.draw(new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));
        assertEquals("short", text.getText().toString());
    }

    @Test
    public void linesSetInTheLayoutAreKeptAndTheCutTextFitsThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YueduText text = new YueduText(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLines, "1").build());
        text.setBussFlag(1);
        StringBuilder narrow = new StringBuilder();
        // A hundred narrow 'i' characters put many per line, so the cut point depends on real
        // measurement.
        for (int i = 0; i < 100; i++) {
            narrow.append('i');
        }
        text.setText(narrow);
        activity.setContentView(text);
        text.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        text.layout(0, 0, 100, text.getMeasuredHeight());
        text.draw(new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));

        String shown = text.getText().toString();
        assertTrue(shown, shown.endsWith("..."));
        // Lays the shown text out again at the view's content width, 100 minus the horizontal
        // padding, with the view's own paint. A single line proves that the cut text plus its
        // ellipsis fits the one line set by the maxLines attribute.
        assertEquals(1, new StaticLayout(shown, text.getPaint(), 100 - text.getPaddingLeft() - text.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount());
    }

    @Test
    public void theEngineDrawsAgainAfterItWasFreedAndStartedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Init, free and init again: after the second start the engine must still draw.
        LayoutEngineNative.init(app);
        LayoutEngineNative.free();
        LayoutEngineNative.init(app);

        Bitmap page = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Fills a 20 by 20 rectangle at the origin with the colour 0xff0000; pixel (5, 5) lies
        // inside it and must read back as red.
        LayoutEngineNative.onFillRectWithColor(new WKGContext(new Canvas(page), new Point(0, 0)),
                0, 0, 20, 20, 0, 0, 0, 0xff0000);
        assertEquals(Color.RED, page.getPixel(5, 5));
    }
}

/*
 * Builds each widget on a plain activity, lays it out at a fixed size and checks its drawing or
 * behaviour under native graphics, so text measures and canvases are real. Drawing is observed on
 * bitmaps or through a canvas subclass that records rectangles. Scroll and click callbacks are
 * caught in lists and compared.
 */
package uniform.custom.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import component.toolkit.utils.App;
import uniform.custom.R;
import uniform.ydcustom.widget.baseview.YueduText;
import uniform.ydcustom.widget.magicindicator.NavigatorHelper;

/**
 * The tab indicator, the listen-flag text, the pager indicator helper, the radio group, the state page and the
 * loading bar, drawn and driven as a screen would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniformWidgetsTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        App.getInstance().init(activity.getApplication());
    }

    /**
     * Measures with EXACTLY specs and lays the view out at the origin, so it takes exactly width
     * by height pixels.
     */
    private static void lay(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void indicatorBarKeepsItsHeightWhenTheLayoutSetsItsWidth() {
        // The bar width comes from the 40px attribute while the view is 300 wide; the height is
        // expected to be 2dp in pixels.
        AiTingIndicator indicator = new AiTingIndicator(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicator_width, "40px").build());
        indicator.setData(Arrays.asList("one", "two"));
        lay(indicator, 300, 100);
        final List<Rect> bars = new ArrayList<>();
        // Records each drawRect(Rect, Paint) call, copying the Rect so a later change to the
        // passed object does not alter the record.
        indicator.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                bars.add(new Rect(rect));
            }
        });

        int twoDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                activity.getResources().getDisplayMetrics());
        // One bar for two titles.
        assertEquals(1, bars.size());
        assertEquals(40, bars.get(0).width());
        assertEquals(twoDp, bars.get(0).height());
    }

    @Test
    public void listenTextShowsItsTruncationAndTakesLaterText() {
        YueduText text = new YueduText(activity);
        text.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
        text.setBussFlag(1);
        text.setMaxLines(1);
        text.setText("A title far too long to fit on the one line this narrow view allows it");
        lay(text, 200, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        text.draw(canvas);
        // After drawing, the held text itself ends in the ellipsis, so the cut is written back
        // into the text.
        assertTrue(text.getText().toString(), text.getText().toString().endsWith("..."));

        text.setText("Short");
        text.draw(canvas);
        // A later short text is kept whole: the earlier cut does not stick.
        assertEquals("Short", text.getText().toString());
    }

    @Test
    public void draggingThePagerReportsPartialProgress() {
        NavigatorHelper helper = new NavigatorHelper();
        final List<String> events = new ArrayList<>();
        helper.setScrollListener(new NavigatorHelper.OnNavigatorScrollListener() {
            @Override
            public void onSelected(int index, int totalCount) {
            }

            @Override
            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                events.add("enter " + index + " " + enterPercent);
            }

            @Override
            public void onDeselected(int index, int totalCount) {
            }

            @Override
            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                events.add("leave " + index + " " + leavePercent);
            }
        });
        // Three pages, index 0 to 2.
        helper.setTotalCount(3);

        // State 1 is the pager's dragging state.
        helper.onPageScrollStateChanged(1);
        // Page 0 scrolled a quarter of the way: the expected list has page 2 reported fully left
        // at 1.0 first, then page 0 leaving by 0.25 and page 1 entering by 0.25.
        helper.onScrolled(0, 0.25f, 25);

        assertEquals("[leave 2 1.0, leave 0 0.25, enter 1 0.25]", events.toString());
    }

    @Test
    public void listenTextTakesItsLinesFromTheLayoutAndItsCutFitsThem() {
        YueduText text = new YueduText(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLines, "1").build());
        text.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
        text.setBussFlag(1);
        // 200 copies of a narrow letter overflow one line at this width, so the result only fits
        // if the cut is measured by width.
        StringBuilder narrow = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            narrow.append('i');
        }
        text.setText(narrow);
        lay(text, 200, 100);
        text.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));

        String shown = text.getText().toString();
        assertTrue(shown, shown.endsWith("..."));
        // Lays the shown text out again at the view's inner width, 200 minus left and right
        // padding, and expects a single line, ellipsis included.
        assertEquals(1, new StaticLayout(shown, text.getPaint(), 200 - text.getPaddingLeft() - text.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount());
    }

    @Test
    public void eachRadioButtonShowsTheLabelItWasGiven() {
        AdaptiveViewGroup group = new AdaptiveViewGroup(activity);
        AdaptiveViewGroup.AdaptiveRadioButton entry = new AdaptiveViewGroup.AdaptiveRadioButton();
        entry.text = "Weekly";
        // The single entry labelled Weekly must become child 0 as a RadioButton with that label.
        group.setButtons(new ArrayList<>(Collections.singletonList(entry)));
        assertEquals("Weekly", ((RadioButton) group.getChildAt(0)).getText().toString());
    }

    @Test
    public void theNewStylePagesButtonReachesTheListener() {
        CommonPaddingView padding = new CommonPaddingView(activity);
        final List<String> clicks = new ArrayList<>();
        padding.setPaddingViewListener(new CommonPaddingView.PaddingViewListener() {
            @Override
            public void onDisableNetViewClicked(View view) {
                clicks.add("network");
            }

            @Override
            public void onNewStyleBtnClicked(View v) {
                clicks.add("new style");
            }
        });
        // State 5 shows the page whose new-style button is clicked below; only that callback may
        // fire.
        padding.setViewState(5);
        padding.findViewById(R.id.tv_new_style_button).performClick();
        assertEquals(Collections.singletonList("new style"), clicks);
    }

    @Test
    public void aLoadingBarBuiltInCodeStartsLoading() {
        ReadBookView bar = new ReadBookView(activity);
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the width is the view's own: 160
        // dp, e.g. 160 px at density 1.0 or 320 px at 2.0.
        bar.measure(0, 0);
        bar.startLoading(false);
        bar.stopLoading();
        assertEquals((int) (160 * activity.getResources().getDisplayMetrics().density), bar.getMeasuredWidth());
    }
}

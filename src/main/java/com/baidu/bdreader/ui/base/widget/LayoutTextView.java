/*
 * Renders plain text through a native layout engine. setText turns each newline-separated line
 * into a JSON paragraph inside a one-block page, setTextSizeAndfontname fills in the font size,
 * computeSize runs the layout and reads back line count and page size, and onDraw has the engine
 * paint at half scale. initEngine must run before computeSize or onDraw because engine is only
 * created there, and freeEngine releases it. The measured size comes only from pageWidth and
 * pageHeight, which stay 0 until computeSize parses a result.
 */
package com.baidu.bdreader.ui.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.bdreader.jni.LayoutEngineInterface;
import com.baidu.bdreader.manager.LayoutManager;
import com.baidu.bdreader.model.WKLayoutStyle;
import com.baidu.bdreader.theme.BDBookTheme;
import com.baidu.bdreader.theme.BDBookThemeManager;
import com.baidu.bdreader.utils.DeviceUtils;

import component.toolkit.utils.ScreenUtils;

public class LayoutTextView extends View {

    private final static String TAG = LayoutTextView.class.getSimpleName();

    private String content;
    private LayoutEngineInterface engine;
    private Paint paint;
    private Point drawPoint;
    /**
     * Margins in px from 5.5dp * 2 and 7dp * 2; in this class they only feed the height computed
     * in createLayoutStyle.
     */
    public final int marginLeft = DeviceUtils.dpToPx(getContext(), 5.5f * 2);
    public final int marginRight = DeviceUtils.dpToPx(getContext(), 5.5f * 2);
    public final int marginVertical = DeviceUtils.dpToPx(getContext(), 7f * 2);

    /**
     * Set by computeSize to half the engine's size in px, matching the 0.5 scale in onDraw, and
     * reported unchanged by onMeasure.
     */
    public int pageHeight;
    public int pageWidth;

    /**
     * Page JSON with one div block; {{allpara}} takes the comma-joined paragraph objects.
     */
    private final String pageTemplate =
            "{\"blockNum\":1,\"c\":[{{allpara}}],\"style\":[],\"t\":\"div\"}";

    /**
     * Paragraph JSON: setText fills color, margins and content, and setTextSizeAndfontname fills
     * the font size afterwards.
     */
    private final String paragraphTemplate =
            "{\"c\":\"{{content}}\",\"r\":[\"color:{{color}}\",\"margin-left:{{paddingleft}}\","
                    + "\"margin-top:{{paddingtop}}\",\"margin-bottom:{{paddingbottom}}\",\"margin-right:{{paddingright}}\","
                    + "\"line-height:132%\",\"text-align:justify\",\"font-family:NotoSerifCJKsc-Regular\",\"indent:0em\","
                    + "\"font-size:{{fontsize}}dip\"],\"t\":\"p\"}";

    /**
     * Static, so shared by all instances; raised after each layout result that parses.
     */
    private static int layoutCount = 1;

    private int lineHeight;

    private boolean nightModel;

    /**
     * Used for the left, top and bottom paragraph margins and added to the engine's reported width
     * and height in computeSize.
     */
    private final int defaultPadding = 10;

    private final int defaultPaddingEnd = 10;

    public LayoutTextView(Context context) {
        super(context);
        init(context);
    }

    public LayoutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LayoutTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Drawing is enabled explicitly so onDraw paints the engine page.
        setWillNotCacheDrawing(false);
        setWillNotDraw(false);
        content = "";
        paint = new Paint();
        drawPoint = new Point(0, 0);
        paint.setColor(Color.WHITE);
    }

    /**
     * 初始化排版引擎
     */
    public void initEngine() {
        // The common style is read from the theme file and corrected with one layout style, and
        // the engine is then created with a second, freshly built one.
        String commonStyle = LayoutManager.textFromFile(getContext(), BDBookThemeManager.getCommonStylePath());
        WKLayoutStyle style = createLayoutStyle();
        commonStyle = style.correctCommonStyle(commonStyle);
        engine = LayoutEngineInterface.create(
                createLayoutStyle(),
                commonStyle,
                LayoutManager.textFromFile(getContext(), BDBookThemeManager.getGeneralStylePath()),
                null,
                true,
                1,
                1,
                0,
                1,
                false,
                2,
                1,
                "",
                null);
    }

    public void freeEngine() {
        engine.free();
    }

    public void setNightModel(boolean nightModel) {
        this.nightModel = nightModel;
    }

    /**
     * Rebuilds content from scratch, so setTextSizeAndfontname must be called again afterwards.
     * The color depends on nightModel at call time, so setNightModel has to come first.
     */
    public void setText(CharSequence sequnce) {
        String color = "2e2e2e";
        if (nightModel) {
            color = "a8a8a8";
        }
        content = "";
        // "a\nb" yields two paragraph objects joined by a comma inside the page's c array; a
        // trailing newline adds no empty paragraph because split drops trailing empty strings.
        String[] split = sequnce.toString().split("\n");
        String templte = paragraphTemplate.replace("{{color}}", color)
                .replace("{{paddingleft}}", Integer.toString(defaultPadding))
                .replace("{{paddingright}}", Integer.toString(defaultPaddingEnd))
                .replace("{{paddingtop}}", Integer.toString(defaultPadding))
                .replace("{{paddingbottom}}", Integer.toString(defaultPadding));

        for (int i = 0; i < split.length; i++) {
            // Each line goes into a JSON string value, with backslashes and double quotes escaped.
            String para = templte.replace("{{content}}",
                    split[i].replace("\\", "\\\\").replace("\"", "\\\""));
            if (split.length - 1 != i) {
                para += ",";
            }
            content += para;
        }

        content = pageTemplate.replace("{{allpara}}", content);
    }

    public void setTextSizeAndfontname(int sizeIndex, String fontFaceName) {
        // The size index is doubled into dip, so index 9 gives 18dip.
        content = content.replace("{{fontsize}}", Integer.toString(sizeIndex * 2));
    }

    public void computeSize(int maxWidth, int maxLineHeight) {
        // Lays out content, then reads the result as three &-separated integers: line count, width
        // and height, which are treated as dp.
        engine.write(0, content, 0, false, 0, 0);
        String annotationParam = engine.engineGetAnnotationDrawParam();
        if (!TextUtils.isEmpty(annotationParam)) {
            String[] v = annotationParam.split("&");
            // Only NumberFormatException is caught; on it the sizes and line height keep their
            // previous values.
            try {
                int line_count = Integer.parseInt(v[0]);
                int widthDp = Integer.parseInt(v[1]) + defaultPadding;
                int heightDp = Integer.parseInt(v[2]) + defaultPadding;
                layoutCount += 1;

                pageWidth = DeviceUtils.dpToPx(getContext(), widthDp);
                // Halved with rounding up to match the 0.5 canvas scale, so 201px becomes 101,
                // then capped at maxWidth.
                pageWidth = (pageWidth + 1) / 2;
                pageWidth = pageWidth <= maxWidth ? pageWidth : maxWidth;

                pageHeight = DeviceUtils.dpToPx(getContext(), heightDp);
                pageHeight = (pageHeight + 1) / 2;

                if (line_count > 4) {
                    // Line height is 14/3 of the average row height, capped at maxLineHeight:
                    // pageHeight 300 and 5 lines give 4200 / 15 = 280.
                    lineHeight = (pageHeight * 14) / (line_count * 3);
                    lineHeight = lineHeight <= maxLineHeight ? lineHeight : maxLineHeight;
                } else {
                    lineHeight = maxLineHeight;
                }
            } catch (NumberFormatException e) {
                // Do nothing
            }
        }
    }

    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are not consulted, so a parent cannot shrink or stretch this view.
        setMeasuredDimension(pageWidth + 0, pageHeight + 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Engine output is drawn at half size, matching the halved page dimensions from
        // computeSize.
        canvas.scale(0.5f, 0.5f);
        engine.LightEngineDrawPage(canvas, drawPoint);
    }

    private WKLayoutStyle createLayoutStyle() {
        BDBookTheme theme = BDBookThemeManager.getInstance(getContext()).getTheme(getContext());
        // Screen height minus both horizontal margins and twice the vertical margin, scaled by
        // density, is passed as both the first and the third layout-style argument.
        int screenHeight = DeviceUtils.getScreenHeight(getContext()) - marginLeft - marginRight - marginVertical * 2;
        int screenHeightPx = (int) (ScreenUtils.getDensity() * screenHeight);
        int pageReflowWidth = screenHeightPx;

        return new WKLayoutStyle(pageReflowWidth,
                50000,
                screenHeightPx,
                50000,
                0,
                0,
                ScreenUtils.getDensity(),
                0,
                0,
                0,
                0,
                theme.getLineSpacing(),
                theme.getParagraphSpacing(),
                theme.getKerning(),
                theme.getFontFamily(),
                theme.getFontScale(),
                theme.getBackgroundColor(),
                0xFFFFFFFF,
                false,
                "");
    }

}

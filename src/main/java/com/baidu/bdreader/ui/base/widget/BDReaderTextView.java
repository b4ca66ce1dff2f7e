/*
 * Shows reader text inside a vertical ScrollView whose single child, InnerTextView, draws ruled
 * lines under every text row. setUI sets where the first rule sits (baseOffset) and whether the
 * last rule is drawn, and the inner view's onDraw spaces further rules one line height apart from
 * there. The inner view reads the outer fields for text, color, size and night mode, so setText
 * and setTextColor store a value and then call refresh to reapply the whole style.
 * setVerticalScroll can later limit the outer height to end at a chosen rule and scroll back to
 * the top.
 */
package com.baidu.bdreader.ui.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.baidu.bdreader.utils.DeviceUtils;
import com.baidu.bdreader.utils.FontUtil;
import com.baidu.bdreader.utils.ViewHelperUtils;

/**
 * 阅读器自定义TextView
 */
public class BDReaderTextView extends ScrollView {

    // 绘制一行的水平中线
    private Paint linePaint;
    // 一行的水平中线距边界间距
    private float baseOffset = 0;
    // 一行的水平中线终点X坐标
    private static int lineEndX;
    /**
     * Sole child of this ScrollView, created in init and kept for the view's lifetime.
     */
    private InnerTextView innerView;
    // 绘制一行外边界空间
    private int bottomSpace = 0;
    // 是否显示文字线条的最后一行
    private boolean showLastLine = true;
    /**
     * Text applied by initStyle; setText replaces it and reapplies the style.
     */
    private CharSequence text = "";
    private int textColor = Color.parseColor("#422b1a");
    private int nightTextColor = Color.parseColor("#0d0805");
    // 线条三层色值
    private int lineColor1 = Color.parseColor("#d9caad");
    private int lineColor2 = Color.parseColor("#ece1c9");
    private int lineColor3 = Color.parseColor("#f4edde");
    // 夜间模式下的线色
    private int nightLineColor1 = Color.parseColor("#45423d");
    private int nightLineColor2 = Color.parseColor("#5c5951");
    // 是否是夜间模式
    private boolean nightMode;
    /**
     * Passed as the line spacing multiplier, so the row height that spaces the rules is about 1.8
     * times the font's own line height.
     */
    private float lineSpacingMultiplier = 1.8f;
    /**
     * In sp, as TextView.setTextSize(float) takes it.
     */
    private float textSize = 15f;
    /**
     * Height last applied by setVerticalScroll; 0 (unset) or WRAP_CONTENT (negative) makes
     * getShowHeight fall back to the inner view's measured height.
     */
    private int showHeight;

    public BDReaderTextView(Context context) {
        super(context);
        init(context);
    }

    public BDReaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BDReaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after the field initializers, so the InnerTextView built here already sees the default
     * text, colors and sizes when its constructor calls initStyle.
     */
    private void init(Context context) {
        innerView = new InnerTextView(context);
        this.addView(innerView);
    }

    /**
     * Sets baseOffset, the distance from the inner view's top padding to the first rule, and uses
     * size as the inner view's bottom padding; startY is in dp for the three named positions. The
     * inner view's current text size and line height are read, so its style must already be
     * applied.
     */
    public void setUI(TEXT_POSITION position, float startY, int paddingLeft, int paddingTop, int paddingRight, int size) {
        float offset;
        switch (position) {
            case CENTER:
                offset = DeviceUtils.dpToPx(getContext(), startY);
                float text_size = innerView.getTextSize();
                // Puts the rule at the baseline of a vertically centered glyph box: text size
                // 45px, line height 81px and offset 0 give 45 + (81 - 45) / 2 = 63px.
                baseOffset = text_size + (innerView.getLineHeight() - innerView.getTextSize()) / 2f + offset;
                // 计算文本的实际显示高度
                bottomSpace = (int) (size - (innerView.getLineHeight() - baseOffset));
                break;
            case BOTTOM:
                // 偏移为0时默认取2dp
                if (startY == 0) {
                    startY = 2;
                }
                offset = DeviceUtils.dpToPx(getContext(), startY);
                // The extra gap shrinks as density rises: startY 2dp on a density-3 screen (offset
                // about 6px) adds 6 * 2 * (4 - 3) = 12px to the text size, and at density 4 or
                // above the gap becomes zero or negative.
                float density = getContext().getResources().getDisplayMetrics().density;
                text_size = innerView.getTextSize();
                baseOffset = text_size + (offset * 2 * (4 - density));
                // 计算文本的实际显示高度
                bottomSpace = (int) (size - (innerView.getLineHeight() - baseOffset));
                break;
            case TOP:
                offset = DeviceUtils.dpToPx(getContext(), startY);
                // The first rule sits one full line height below the padding plus the offset, and
                // the whole size is kept as bottomSpace.
                baseOffset = innerView.getLineHeight() + offset;
                bottomSpace = size;
                break;
            default:
                // 默认情况下的居中
                text_size = innerView.getTextSize();
                // Here startY is added as raw pixels, without the dp conversion used in the other
                // cases, and bottomSpace keeps its previous value.
                baseOffset = text_size + (innerView.getLineHeight() - innerView.getTextSize()) / 2f + startY;
                break;
        }
        // 底部空间不足8dp时，最后一根横线不画
        showLastLine = size >= DeviceUtils.dpToPx(getContext(), 8);
        // The size argument becomes the bottom padding, leaving room under the last row for its
        // rule.
        innerView.setPadding(paddingLeft, paddingTop, paddingRight, size);
    }

    /**
     * When vertical_scrolling is false only the fading edge is turned off and the height is left
     * alone. The height change is posted so it runs after the current layout pass, when
     * getLineCount reflects the laid-out text; getLayoutParams must be non-null by then, so the
     * view has to be attached to a parent.
     */
    public void setVerticalScroll(boolean vertical_scrolling, final int lineIndex) {
        this.setVerticalFadingEdgeEnabled(vertical_scrolling);
        if (vertical_scrolling) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lineIndex < innerView.getLineCount()) {
                        // Height ends at the rule under line lineIndex, counting from 1: padding
                        // 0, line height 81, baseOffset 63 and lineIndex 3 give 162 + 63 = 225.
                        showHeight = (int) innerView.getLineTop(lineIndex);
                    } else {
                        // With fewer lines than requested the view wraps its content instead.
                        showHeight = LayoutParams.WRAP_CONTENT;
                    }
                    getLayoutParams().height = showHeight;
                    setLayoutParams(getLayoutParams());
                    // Returns to the top because the visible window has changed.
                    resetScroll();
                }
            }, 0);
        }
    }

    /**
     * 获取当前控件布局高度下的高度
     *
     * @return
     */
    public int getShowHeight() {
        return showHeight <= 0 ? innerView.getMeasuredHeight() : showHeight;
    }

    /**
     * 获取当前控件布局的宽度
     *
     * @return
     */
    public int getShowWidth() {
        return getLayoutParams() == null ? LayoutParams.WRAP_CONTENT : getLayoutParams().width;
    }

    /**
     * 重置滚动距离
     */
    public void resetScroll() {
        this.scrollTo(0, 0);
    }

    public InnerTextView getInnerTextView() {
        return innerView;
    }

    public void setText(CharSequence str) {
        this.text = str;
        innerView.refresh();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        innerView.refresh();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes on the inner text view, so taps on the text reach it rather than the
        // ScrollView.
        innerView.setOnClickListener(l);
    }

    /**
     * 修改textview的位置
     *
     * @param startX
     * @param startY
     */
    public void setPosition(float startX, float startY) {
        ViewHelperUtils.setViewX(this, startX);
        ViewHelperUtils.setViewY(this, startY);
    }

    /**
     * 修改textview的size
     *
     * @param width
     * @param height
     */
    public void setSize(int width, int height) {
        // Sizes the child, not this ScrollView; FrameLayout params match the ScrollView parent.
        innerView.setSize(width, height);
    }

    /**
     * 内部TextView
     */
    public class InnerTextView extends AppCompatTextView {

        public InnerTextView(Context context) {
            super(context);
            initStyle();
        }

        /**
         * Each call reapplies every style property from the outer fields and builds a new
         * linePaint, which is how refresh picks up changed text or color.
         */
        private void initStyle() {
            setLineSpacing(0, lineSpacingMultiplier);
            setTextSize(textSize);
            setTypeface(FontUtil.getTypeface("FZLTH"));
            if (nightMode) {
                setTextColor(nightTextColor);
            } else {
                // 不是夜间模式下
                setTextColor(textColor);
            }
            setText(text);
            linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(1);
        }

        private void refresh() {
            initStyle();
        }

        /**
         * Same formula onDraw uses for rule index line - 1, so getLineTop(n) is the y of the nth
         * rule.
         */
        public float getLineTop(int line) {
            return this.getPaddingTop() + this.getLineHeight() * (line - 1) + baseOffset;
        }

        public void setSize(int width, int height) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            setLayoutParams(lp);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // 每行画横线
            lineEndX = this.getWidth() - 2;
            int height = this.getHeight();
            int lineHeight = this.getLineHeight();
            // 控件高度内可容纳的行数
            int insideRectLineCount = height / getLineHeight();
            int lineCount = this.getLineCount();
            if (insideRectLineCount > lineCount) {
                lineCount = insideRectLineCount;
            }
            Paint paint = linePaint;
            for (int i = 0; i < lineCount; i++) {
                // When setUI found less than 8dp of bottom padding, the final rule is skipped.
                if (!showLastLine) {
                    if (i == (lineCount - 1)) {
                        break;
                    }
                }
                float startY = this.getPaddingTop() + lineHeight * i + baseOffset;
                // Night mode draws each rule as two stacked one-pixel lines, day mode as three,
                // each in its own color.
                if (nightMode) {
                    linePaint.setColor(nightLineColor1);
                    canvas.drawLine(2, startY, lineEndX, startY, paint);
                    linePaint.setColor(nightLineColor2);
                    canvas.drawLine(2, startY + 1, lineEndX, startY + 1, paint);
                } else {
                    // 非夜间模式
                    linePaint.setColor(lineColor1);
                    canvas.drawLine(2, startY, lineEndX, startY, paint);
                    linePaint.setColor(lineColor2);
                    canvas.drawLine(2, startY + 1, lineEndX, startY + 1, paint);
                    linePaint.setColor(lineColor3);
                    canvas.drawLine(2, startY + 2, lineEndX, startY + 2, paint);
                }
            }
        }
    }

    /**
     * 计算文本在显示位置
     */
    public enum TEXT_POSITION {
        CENTER, BOTTOM, TOP
    }
}

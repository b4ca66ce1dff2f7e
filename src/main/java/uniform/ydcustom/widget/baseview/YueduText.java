/*
 * A text view that applies the app typeface when it is built. When the business flag is 1
 * (listen), it also truncates its own text. onTextChanged and setMaxLines mark the text dirty, and
 * the next onDraw lays out the saved original text, cuts it to maxLines with a trailing "...", and
 * tells the ellipsize listeners if the cut state changed. After that draw, a linked view is shown
 * if the text was cut or hidden if not, and then the link is dropped. With any other flag, the
 * view draws like an ordinary AppCompatTextView.
 */
package uniform.ydcustom.widget.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import uniform.ydcustom.utils.TypefaceUtil;

public class YueduText extends AppCompatTextView {

    /**
     * 业务类型：听书
     */
    private static final int FUN_BUSS_FLAG_LISTEN = 1;
    /**
     * 为true时忽略文本变化
     */
    private boolean ignoreTextChange;

    /**
     * 监听截取状态,是否截取过
     */
    public interface EllipsizeListener {
        void onEllipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();

    /**
     * Set by a text change or a setMaxLines call, and cleared at the end of ellipsizeText, so
     * truncation only reruns when something has changed.
     */
    private boolean needsEllipsize;

    private boolean ellipsized;

    /**
     * The full text is kept so that each re-truncation starts from the original and not from the
     * already shortened text shown on screen.
     */
    private String originalText;// 未截取的原始文本

    private int bussFlag = -1;

    private YueduText correlationView = null;

    public YueduText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The field initializers below run after super and reset what the layout set; read it back.
        maxLines = super.getMaxLines();
        lineSpacingExtra = getLineSpacingExtra();
        lineSpacingMultiplier = getLineSpacingMultiplier();
        applyCustomTypeface();
    }

    // 自定义传入字体
    private void applyCustomTypeface() {
        Typeface typeface = TypefaceUtil.getInstance().getTypeface(getContext());
        Typeface tf = getTypeface();
        if(null != typeface) {
            if(tf != null) {
                setTypeface(typeface, tf.getStyle());
            } else {
                setTypeface(typeface);
            }
        }
    }

    public YueduText(Context context) {
        this(context, null);
    }

    public YueduText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * @param bussFlag 业务类型 1:听书
     */
    public void setBussFlag(int bussFlag) {
        this.bussFlag = bussFlag;
    }

    /**
     * 设置关联view
     *
     * @param correlationView
     */
    public void setCorrelationFun(YueduText correlationView) {
        this.correlationView = correlationView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without the listen flag, the view skips all custom truncation and the linked-view
        // handling.
        if (bussFlag != FUN_BUSS_FLAG_LISTEN) {
            super.onDraw(canvas);
            return;
        }

        if (needsEllipsize) {
            // This calls super directly because the overridden setEllipsize does nothing in listen
            // mode; without it the platform could truncate the already shortened text a second
            // time.
            super.setEllipsize(null); // 避免super.onDraw()再次截取
            ellipsizeText();
        }
        super.onDraw(canvas);

        switch (bussFlag) {
            case FUN_BUSS_FLAG_LISTEN:
                if (ellipsized) { // 截取后显示关联view
                    if (correlationView != null) {
                        correlationView.setVisibility(VISIBLE);
                        // The link is dropped after one toggle, so later draws leave that view
                        // alone until setCorrelationFun supplies a view again.
                        correlationView = null;
                    }
                } else {// 未截取时隐藏关联view
                    if (correlationView != null) {
                        correlationView.setVisibility(GONE);
                        correlationView = null;
                    }
                }
                break;
            default:
                break;
        }

    }

    private int maxLines = -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    // @see android.widget.TextView#getMaxLines()
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    // @see android.widget.TextView#setMaxLines(int)
    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        // Changing the line limit marks the text for re-truncation on the next draw.
        this.needsEllipsize = true;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // The spacing is stored here so that createLayout measures lines with the same spacing the
        // view renders with; a different spacing would count lines wrongly.
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Set while ellipsizeText writes the shortened text, so that write neither overwrites
        // originalText nor marks the view dirty again.
        if (ignoreTextChange) {
            return;
        }
        this.originalText = text.toString();
        this.needsEllipsize = true;
    }

    private void ellipsizeText() {
        int maxLines = getMaxLines();
        String text = originalText;

        boolean ellipsized = false;

        // A maxLines of -1 means no limit, so the full original text is written back and counts as
        // not cut.
        if (maxLines != -1) {
            Layout layout = createLayout(text);

            if (layout.getLineCount() > maxLines) {

                // 需要截取：取到第maxLines行末尾，并去掉空格
                String trimmedText = originalText.substring(0, layout.getLineEnd(maxLines - 1) - 1)
                        .replaceAll(" ", "");

                // The layout is measured again with the "..." added, because the dots may push the
                // text onto an extra line.
                layout = createLayout(trimmedText + "...");

                // 加上省略号后仍超过maxLines时，逐字向前截取
                while (layout.getLineCount() > maxLines) {
                    // Each pass removes one character from the end until the text plus "..." fits
                    // within maxLines.
                    int lastChar = trimmedText.length() - 1;
                    // If every character has been removed, the loop stops and the view shows just
                    // "...".
                    if (lastChar < 0) {
                        break;
                    }
                    trimmedText = trimmedText.substring(0, lastChar);
                    layout = createLayout(trimmedText + "...");
                }
                text = trimmedText + "...";
                ellipsized = true;
            }
        }

        // setText runs only when the result differs from what is shown, which avoids an extra
        // layout pass.
        if (!text.equals(getText())) {
            ignoreTextChange = true;
            // The finally block resets the flag even if setText throws; otherwise every later text
            // change would be ignored.
            try {
                setText(text);
            } finally {
                ignoreTextChange = false;
            }
        }
        this.needsEllipsize = false;

        // Listeners are told only when the cut state flips, not on every truncation.
        if (ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.onEllipsizeStateChanged(ellipsized);
            }
        }
    }

    private Layout createLayout(String text) {
        // Lines are broken at the content width (view width minus left and right padding), with
        // the stored spacing and no extra font padding, to match how the view itself lays out
        // text.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft()
                - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra, false);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // 听书业务下由本类自行截取
        if(bussFlag != FUN_BUSS_FLAG_LISTEN) {
            super.setEllipsize(where);
        }
    }

}

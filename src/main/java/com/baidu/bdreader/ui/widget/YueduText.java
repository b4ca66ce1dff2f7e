/*
 * TextView that, with business flag 1, ellipsizes its text itself instead of relying on the
 * platform. On draw, when needed, it rebuilds the text with StaticLayout so that it fits within
 * maxLines and ends in "...". It then reports a change of ellipsized state to its listeners, and
 * shows or hides a linked YueduText once to match. It keeps the full text, the line limit and the
 * line spacing in its own fields, so its measurements match the view. Any other flag gives a plain
 * TextView with the shared typeface.
 */
package com.baidu.bdreader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.bdreader.utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;

public class YueduText extends AppCompatTextView {

    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();

    private boolean ellipsized;

    /**
     * Set while applyEllipsize calls setText, so onTextChanged does not store the shortened text
     * as the new original.
     */
    private boolean settingText;

    /**
     * Set when the text or the line limit changes; the next onDraw recomputes the ellipsis once
     * and clears it.
     */
    private boolean needsEllipsize;

    private String originalText;

    private float lineSpacingMultiplier = 1.0f;

    private float lineSpacingExtra = 0.0f;
    //一个自定义参数，不传则默认为－1，如传1则表示当YueduText显示省略号的时候，订阅的correlationFun会变为显示，不显示省略号
    //的时候变为隐藏
    private int bussFlag = -1;
    //订阅的控件
    private YueduText correlatedText = null;
    /**
     * -1 means no line limit. Field initializers run after the superclass constructor, so the
     * constructor takes back a limit and spacing that the layout set during it.
     */
    private int maxLines = -1;

    public YueduText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxLines = super.getMaxLines();
        lineSpacingExtra = getLineSpacingExtra();
        lineSpacingMultiplier = getLineSpacingMultiplier();
        initTypeface();
    }

    public YueduText(Context context) {
        this(context, null);
    }

    public YueduText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    private void initTypeface() {
        Typeface typeface = TypefaceUtil.getInstance().getTypeface(getContext());
        Typeface tf = getTypeface();
        if (typeface != null) {
            if (tf != null) {
                setTypeface(typeface, tf.getStyle());
            } else {
                setTypeface(typeface);
            }
        }
    }

    /**
     * 设置业务标志
     *
     * @param bussFlag 1代表订阅省略号事件
     */
    public void setBussFlag(int bussFlag) {
        this.bussFlag = bussFlag;
    }

    /**
     * 设置关连的控件，如有设置并且setBussFlag(1)参数为1，则订阅该控件的省略状态
     *
     * @param correlationFun
     */
    public void setCorrelationFun(YueduText correlationFun) {
        this.correlatedText = correlationFun;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Any other flag skips the custom ellipsis and draws normally.
        if (bussFlag != 1) {
            super.onDraw(canvas);
            return;
        }
        if (needsEllipsize) {
            // Calls super because this class's override ignores the call under flag 1; this turns
            // off the platform ellipsis so it does not cut the text a second time.
            super.setEllipsize(null);
            applyEllipsize();
        }
        super.onDraw(canvas);
        //bussFlag为1时，当文本显示省略，则关联控件变为显示，否则变为隐藏
        switch (bussFlag) {
            case 1:
                if (ellipsized) {
                    if (correlatedText != null) {
                        correlatedText.setVisibility(View.VISIBLE);
                        // Cleared after one update, so the linked view is shown or hidden only
                        // once until setCorrelationFun is called again.
                        correlatedText = null;
                    }
                } else {
                    if (correlatedText != null) {
                        correlatedText.setVisibility(View.GONE);
                        correlatedText = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Stored here because getMaxLines is overridden to return this field.
        this.maxLines = maxLines;
        needsEllipsize = true;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Kept so that buildLayout measures with the same spacing the view draws with.
        lineSpacingExtra = add;
        lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!settingText) {
            // toString drops any spans, so the ellipsized text is plain.
            originalText = text.toString();
            needsEllipsize = true;
        }
    }

    private void applyEllipsize() {
        int n = getMaxLines();

        String text = originalText;

        boolean isEllipsized = false;

        // −1 means no limit, so the original text is kept whole.
        if (n != -1) {
            Layout layout = buildLayout(text);
            if (layout.getLineCount() > n) {
                String trimmedText = originalText.substring(0, layout.getLineEnd(n - 1) - 1);
                // remove empty chars
                trimmedText = trimmedText.replaceAll(" ", "");

                // Measures with the ellipsis appended, because "..." can push the text onto
                // another line.
                layout = buildLayout(trimmedText+"...");
                // Still over n lines with the ellipsis: cut one character at a time.
                while (layout.getLineCount() > n) {
                    int lastChar = trimmedText.length() - 1;
                    // Stops once the text is empty, leaving only "...".
                    if (lastChar < 0) {
                        break;
                    }
                    trimmedText = trimmedText.substring(0, lastChar);
                    layout = buildLayout(trimmedText + "...");
                }
                text = trimmedText + "...";
                isEllipsized = true;
            }
        }

        if (!text.equals(getText())) {
            settingText = true;
            // Because this runs inside onDraw, setText triggers another draw; needsEllipsize is
            // false by then, so the ellipsis is not rebuilt.
            setText(text);
            settingText = false;
        }

        needsEllipsize = false;

        // Listeners hear only changes of state, not every recomputation.
        if (isEllipsized != ellipsized) {
            ellipsized = isEllipsized;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(isEllipsized);
            }
        }
    }

    private Layout buildLayout(String text) {
        TextPaint paint = getPaint();
        // Measures against the content width: the view width minus the left and right padding.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();

        Layout layout = new StaticLayout(text,
                paint,
                w,
                Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier,
                lineSpacingExtra,
                false);
        return layout;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Under flag 1, requests are ignored so the platform ellipsis never competes with
        // applyEllipsize.
        if (bussFlag != 1) {
            super.setEllipsize(where);
        }
    }

    /**
     * Receives the new ellipsized state, fired from applyEllipsize.
     */
    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
}

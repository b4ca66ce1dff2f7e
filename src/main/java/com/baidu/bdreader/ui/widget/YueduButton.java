/*
 * Button that applies the shared typeface from TypefaceUtil when constructed, keeping any bold or
 * italic style already set by attributes.
 */
package com.baidu.bdreader.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.baidu.bdreader.utils.TypefaceUtil;

public class YueduButton extends AppCompatButton {
    public YueduButton(Context context) {
        this(context, null);
    }

    public YueduButton(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with the platform button style, so default
        // button styling still applies.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public YueduButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    private void initTypeface() {
        Typeface typeface = TypefaceUtil.getInstance().getTypeface(getContext());
        Typeface tf = getTypeface();
        // When TypefaceUtil returns null, the typeface from attributes stays in place.
        if (typeface != null) {
            if (tf != null) {
                setTypeface(typeface, tf.getStyle());
            } else {
                setTypeface(typeface);
            }
        }
    }

}

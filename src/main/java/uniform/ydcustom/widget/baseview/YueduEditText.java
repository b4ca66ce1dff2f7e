/*
 * An edit field that, while it is being built, swaps in the app-wide typeface from TypefaceUtil
 * and keeps the bold or italic style that the layout or default style gave it.
 */
package uniform.ydcustom.widget.baseview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import uniform.ydcustom.utils.TypefaceUtil;

/**
 * EditText变体，应用自定义字体
 */
public class YueduEditText extends EditText {

    public YueduEditText(Context context) {
        this(context, null);
    }

    public YueduEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public YueduEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomTypeface();
    }

    private void applyCustomTypeface() {
        Typeface typeface = TypefaceUtil.getInstance().getTypeface(getContext());
        Typeface tf = getTypeface();
        // When TypefaceUtil returns no typeface, the font from the style stays as it is.
        if (null != typeface) {
            // Passing the old style keeps bold or italic from the layout; a one-argument call
            // would drop that style in favour of the typeface's own.
            if (tf != null) {
                setTypeface(typeface, tf.getStyle());
            } else {
                setTypeface(typeface);
            }
        }
    }

}

/*
 * Wraps CheckedTextView so that both shorter constructors pass through the three-argument one,
 * which calls init() once the superclass has been built.
 */
package uniform.ydcustom.widget.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * CheckedTextView变体
 */
public class YueduCheckedTextView extends CheckedTextView {

    public YueduCheckedTextView(Context context) {
        this(context, null);
    }

    public YueduCheckedTextView(Context context, AttributeSet attrs) {
        // Passes the platform text-view style as the default, so an instance without its own style
        // attribute is styled like a plain text view.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public YueduCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }
}

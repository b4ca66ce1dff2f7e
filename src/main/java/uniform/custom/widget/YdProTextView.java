/*
 * Adds nothing of its own: both constructors pass straight to YueduText, so its text handling
 * comes from that class.
 */
package uniform.custom.widget;

import android.content.Context;
import android.util.AttributeSet;

import uniform.ydcustom.widget.baseview.YueduText;

/**
 * TextView in the app font.
 */
public class YdProTextView extends YueduText {

    public YdProTextView(Context context) {
        super(context);
    }

    public YdProTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

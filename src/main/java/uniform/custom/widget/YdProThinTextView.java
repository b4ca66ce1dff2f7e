/*
 * Sets the light sans-serif face after YueduText builds the view.
 */
package uniform.custom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import uniform.ydcustom.widget.baseview.YueduText;

/**
 * TextView in the thin (light) sans-serif face.
 */
public class YdProThinTextView extends YueduText {

    public YdProThinTextView(Context context) {
        // Delegates with null attributes, so both constructors set the face.
        this(context, null);
    }

    public YdProThinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so it replaces any typeface set earlier, including one from
        // attributes.
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}

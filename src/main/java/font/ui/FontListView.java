/*
 * A ListView that can find and redraw one visible row by font family. FontListManagerActivity uses
 * it to show download progress without notifying the whole adapter.
 */
package font.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import font.adapter.FontListAdapter;
import font.entity.FontEntity;

public class FontListView extends ListView {
    public FontListView(Context context) {
        super(context);
        init();
    }

    public FontListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    /**
     * Converts the adapter index to a child index by subtracting the first visible position.
     * Example: index 7 with first visible 5 gives child 2. A negative index returns null, and the
     * adapter must be a FontListAdapter for the cast.
     */
    public View findItemView(String fontFamily) {
        int firstPosition = getFirstVisiblePosition();
        int position = ((FontListAdapter) getAdapter()).indexOfFontFamily(fontFamily);
        return position < 0 ? null : getChildAt(position - firstPosition);
    }

    public void refreshItem(FontEntity entity) {
        // Rows that are off screen come back null and are skipped. Visible rows are rebound with
        // showDelete false.
        FontListItemView itemView = (FontListItemView) findItemView(entity.mFontFamily);
        if (itemView != null) {
            itemView.bindEntity(entity, false);
        }
    }

}

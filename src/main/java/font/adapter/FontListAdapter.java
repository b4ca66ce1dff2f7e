/*
 * Feeds a list of FontEntity objects to an Android list view, one FontListItemView per row. The
 * adapter keeps the caller's list reference rather than a copy, so count, items and rows follow
 * that list. getView reuses a recycled row when it is a FontListItemView and passes it to bindItem
 * together with the download-state flag fixed at construction. indexOfFontFamily lets callers find
 * a row by font family.
 */
package font.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import font.entity.FontEntity;
import font.ui.FontListItemView;

import java.util.List;

public class FontListAdapter extends BaseAdapter {
    /**
     * 上下文 Context对象
     */
    private Context mContext;
    private List<FontEntity> mFontEntities;

    /**
     * Passed on to every bindEntity call; it is set once, in the constructor.
     */
    private boolean mShowDownloadState = false;

    public FontListAdapter(Context context, List<FontEntity> entities,boolean isShowComponentDownload) {
        mContext = context;
        mFontEntities = entities;
        mShowDownloadState = isShowComponentDownload;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the view shows no rows instead of failing.
        return mFontEntities != null ? mFontEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFontEntities != null ? mFontEntities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so an id follows the position rather than the font when the
        // list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FontListItemView itemView = null;

        // Any other kind of recycled view is discarded and a new row is built.
        if (convertView != null && convertView instanceof FontListItemView) {
            itemView = (FontListItemView) convertView;
        } else {
            itemView = new FontListItemView(mContext);
        }
        FontEntity entity = mFontEntities.get(position);
        bindItem(itemView, entity);
        return itemView;
    }

    public void bindItem(FontListItemView itemView, FontEntity entity) {

        itemView.bindEntity(entity,mShowDownloadState);

    }

    /**
     * Returns the position of the first entry whose family equals fontFamily, or -1 when the list
     * is null or nothing matches; e.g. families [Kai, Song] searched for "Song" give 1.
     */
    public int indexOfFontFamily(String fontFamily) {
        if (mFontEntities == null) {
            return -1;
        }
        synchronized (mFontEntities) {
            int index = -1;
            if (mFontEntities != null) {
                for (int i = 0; i < mFontEntities.size(); i++) {
                    if (mFontEntities.get(i).mFontFamily.equals(fontFamily)) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }
    }

}

/*
 * Binds each chapter of a shared list to a catalog row, indenting it by chapter level. Chapters
 * that cannot be read get a pay icon and dimmed text, and the selected chapter is highlighted.
 * Colors and the icon live in fields that initColors fills for day and setNightColors for night,
 * and both paths redraw the rows. The selected chapter is matched by page and paragraph, not by
 * object identity.
 */
package reader.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.ui.BDReaderActivity;

import component.toolkit.utils.App;

import java.util.ArrayList;

import eldara.business.reader.R;

public class CatalogAdapter extends ArrayAdapter<ContentChapter> {

    private Context context;

    /**
     * Set by BookMarkWidget after each load; null means no row is highlighted.
     */
    private ContentChapter selectedChapter;

    private int highlightColor, textColor, lockedTextColor, dividerColor;

    private Drawable payIcon;

    public void setSelectedChapter(ContentChapter aSelectedChapter) {
        this.selectedChapter = aSelectedChapter;
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout. The list is kept by
     * reference, so changes the caller makes show up after notifyDataSetChanged.
     */
    public CatalogAdapter(Context context, ArrayList<ContentChapter> list) {
        super(context, 0, list);
        this.context = context;
        initColors();
    }

    /**
     * Day palette; reloadTheme calls this again to return from night.
     */
    private void initColors() {
        highlightColor = context.getResources().getColor(R.color.color_047DFE);
        textColor = context.getResources().getColor(R.color.color_333B51);
        lockedTextColor = context.getResources().getColor(R.color.color_999DA8);
        dividerColor = App.getInstance().application.getResources().getColor(R.color.color_EDEDED);

        payIcon = context.getResources().getDrawable(R.drawable.bdreader_should_pay);
        payIcon.setBounds(0, 0, payIcon.getMinimumWidth(), payIcon.getMinimumHeight());
    }

    /**
     * highlightColor is left unchanged, so the selected row keeps the day highlight at night.
     */
    public void setNightColors() {
        textColor = context.getResources().getColor(R.color.color_d9d9d9);
        lockedTextColor = context.getResources().getColor(R.color.color_7f7f7f);
        dividerColor = App.getInstance().application.getResources().getColor(R.color.color_0FFFFFFF);

        payIcon = context.getResources().getDrawable(R.drawable.bdreader_should_pay_night);
        payIcon.setBounds(0, 0, payIcon.getMinimumWidth(), payIcon.getMinimumHeight());

        notifyDataSetChanged();
    }

    public void reloadTheme() {
        initColors();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View aConvertView, ViewGroup parent) {
        ViewHolder holder;


        ContentChapter item = null;
        int itemCount = getCount();
        // Guards against a position past the current count, which leaves item null and the row
        // unbound.
        if (itemCount > 0 && position < itemCount) {
            item = getItem(position);
        }

        if (aConvertView == null) {
            holder = new ViewHolder();

            LayoutInflater mInflater = LayoutInflater.from(context);
            aConvertView = mInflater.inflate(R.layout.bdreader_catalog_list_item, parent, false);

            holder.titleView = (TextView) aConvertView.findViewById(R.id.bdreader_tv_chapter_name);
            holder.payStateView = (TextView) aConvertView.findViewById(R.id.pay_state);
            holder.dividerView = (ImageView) aConvertView.findViewById(R.id.listview_divider);

            aConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) aConvertView.getTag();
        }

        if (holder == null) {
            return aConvertView;
        }

        if (item == null) {
            return aConvertView;
        }

        // Rows are bound only inside a reader activity that has a menu; otherwise the inflated or
        // recycled view is returned as it is.
        if (context == null || !(context instanceof BDReaderActivity) || ((BDReaderActivity) context).getMenu() == null) {
            return aConvertView;
        }

        // Recycled rows may carry a previous chapter's pay state, so it is reset before binding.
        holder.payStateView.setVisibility(View.GONE);
        holder.payStateView.setCompoundDrawables(null, null, null, null);
        holder.payStateView.setText("");

        StringBuilder blankStrBuilder = new StringBuilder();
        int chapterLevel = 0;
        try {
            // A missing or non-numeric level counts as 0 and gives no indent.
            chapterLevel = Integer.parseInt(item.mLevel);
        } catch (NumberFormatException ignore) {
        }
        // Adds level - 1 full-width spaces: level 1 gets none, level 3 gets two.
        for (int i = 1; i < chapterLevel; i++) {
            blankStrBuilder.append("　");
        }
        holder.titleView.setText(blankStrBuilder.toString() + item.mChapterName);

        holder.dividerView.setBackgroundColor(dividerColor);

        holder.titleView.setTextColor(this.textColor);

        if (item.isCanRead()) {
            holder.payStateView.setCompoundDrawables(null, null, null, null);
            holder.payStateView.setText("");
            holder.titleView.setTextColor(this.textColor);
        } else {
            holder.payStateView.setCompoundDrawables(null, null, payIcon, null);
            holder.payStateView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(lockedTextColor);
        }
        // Both page and paragraph must be non-null and equal to the row's, so two chapter objects
        // at the same position both match.
        if (selectedChapter != null && selectedChapter.mPage != null
                && selectedChapter.mParagraph != null
                && selectedChapter.mPage.equals(item.mPage)
                && selectedChapter.mParagraph.equals(item.mParagraph)) {
            holder.titleView.setTextColor(highlightColor);
        }
        return aConvertView;
    }

    private static class ViewHolder {
        public TextView titleView;
        public ImageView dividerView;
        public TextView payStateView;
    }

}

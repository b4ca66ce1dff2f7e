/*
 * Shows search suggestions as a list of single-text rows, each with an icon chosen by its type and
 * the first match of the current keyword colored. updateData replaces the whole list and the
 * keyword together, while clear empties the list but keeps the last keyword; both redraw every
 * row. onBindViewHolder reads the row, sets its icon and text through highlight, and wires a click
 * that reports the row's word and type to the listener. The listener may be set at any time, since
 * it is read only when a click happens.
 */
package eldara.business.search.presentation.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import eldara.business.search.R;
import eldara.business.search.data.model.SearchSuggestEntity;

/**
 * suggest adapter
 */

public class SearchSuggestAdapter extends RecyclerView.Adapter<SearchSuggestAdapter.SearchViewHolder> {
    private Context context;
    /**
     * Assigned once in the constructor; updateData and clear change it in place rather than
     * replacing it.
     */
    private List<SearchSuggestEntity> entities;
    /**
     * Used by highlight; set only by updateData, so it stays from the last accepted update until
     * the next one.
     */
    private String keyword;

    private ItemClickListener itemClickListener;

    public SearchSuggestAdapter(Context context) {
        this.context = context;
        entities = new LinkedList<>();
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search, viewGroup, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder searchViewHolder, int position) {
        if (entities != null) {
            final SearchSuggestEntity entity = entities.get(position);
            if (entity != null && context != null) {
                // Type 1 rows get the book icon and type 2 rows the person icon; any other type
                // shows no icon.
                if (1 == entity.type) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_search_book);
                    searchViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else if (2 == entity.type) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_search_person);
                    searchViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    searchViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                // highlight returns null when the word or keyword is empty or the keyword isn't
                // found, so the plain word is shown instead.
                SpannableString span = highlight(entity.word);
                if (span != null) {
                    searchViewHolder.nameView.setText(span);
                } else {
                    searchViewHolder.nameView.setText(entity.word);
                }
                // Set on every bind because holders are recycled; the captured entity makes the
                // click report the row now shown, not the one first bound.
                searchViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(entity.word, entity.type);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return entities != null ? entities.size() : 0;
    }

    public void updateData(String keyword, List<SearchSuggestEntity> target) {
        // A null list is ignored entirely, leaving both the rows and the old keyword in place.
        if (entities != null && target != null) {
            this.keyword = keyword;
            entities.clear();
            entities.addAll(target);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (entities != null) {
            entities.clear();
            notifyDataSetChanged();
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.search_tv_name);
        }
    }

    public interface ItemClickListener {
        void onItemClick(String name, int type);
    }

    //只对输入内含有搜索词才高亮显示
    private SpannableString highlight(String text) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)) {
            int spanStart = text.indexOf(keyword);
            int keyWordLen = keyword.length();
            if (spanStart >= 0) {
                SpannableString span = new SpannableString(text);
                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_047DFE)),
                        spanStart, spanStart + keyWordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return span;
            }
        }
        return null;
    }
}

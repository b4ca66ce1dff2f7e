/*
 * Shows recommended books in a RecyclerView as a cover image and title, and reports the docId of
 * the tapped book to a listener. The adapter keeps its own list, which the constructor and
 * setItems fill from the caller's list. setItems and setNightMode redraw every row. bindItem sets
 * the cover, the title colour for the current mode and per-position margins, and records the
 * position on the holder, which is also the click listener.
 */
package reader.recbook;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.bdreader.glide.LightGlideManager;

import java.util.ArrayList;
import java.util.List;

import uniform.custom.utils.DeviceUtil;
import uniform.ydcustom.widget.baseview.YueduText;

import eldara.business.reader.R;

public class BookRecAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own list, which the constructor and setItems copy entries into. Adding to or
     * removing from the caller's list later has no effect here.
     */
    private List<RecBookEntity> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private boolean nightMode;

    public BookRecAdapter(List<RecBookEntity> entity, OnItemClickListener itemClickListener) {
        items.addAll(entity);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a BookViewHolder.
        bindItem((BookViewHolder) holder, position);
    }

    public void setItems(List<RecBookEntity> entity) {
        this.items.clear();
        this.items.addAll(entity);
        // Replaces the contents and redraws every row.
        notifyDataSetChanged();
    }

    public void bindItem(BookViewHolder holder, int position) {
        RecBookEntity entity = items.get(position);
        LightGlideManager.getInstance().loadImageInto(entity.coveryUrl, R.drawable.ic_bdreader_default_cover, holder.coverView, false, null);

        holder.titleView.setText(entity.title);

        if (nightMode) {
            holder.titleView.setTextColor(Color.parseColor("#999DA8"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#333B51"));
        }
        // Margins are reset on every branch because holders are recycled. With a single item the
        // first branch applies, giving a left margin of 25dp and a right margin of 0.
        if (position == 0) { // 首个item左边距为 25
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.leftMargin = DeviceUtil.dp2px(25.0F);
            lp.rightMargin = 0;
            holder.itemView.setLayoutParams(lp);
        } else if (position == items.size() - 1) { //尾部右边距为5
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.rightMargin = DeviceUtil.dp2px(5.0F);
            lp.leftMargin = 0;
            holder.itemView.setLayoutParams(lp);
        } else { // 中间部分边距都是空
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.rightMargin = 0;
            lp.leftMargin = 0;
            holder.itemView.setLayoutParams(lp);
        }
        // The stored position is what onClick looks up, and it is refreshed each time the holder
        // is rebound to a row.
        holder.position = position;
        holder.itemView.setOnClickListener(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public BookViewHolder createItemHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_rec_page_item, parent, false);
        return new BookViewHolder(view);
    }

    /**
     * Redraws every row so the title colour switches to the new mode.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        public ImageView coverView;
        public YueduText titleView;

        public BookViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.cover_bg_view);
            titleView = (YueduText) itemView.findViewById(R.id.title_textview);
        }

        @Override
        public void onClick(View v) {
            // Only notifies when both the entry and the listener are non-null, passing the docId
            // of the entry.
            RecBookEntity recBookEntity = items.get(position);
            if (recBookEntity != null && itemClickListener != null) {
                itemClickListener.onItemClick(recBookEntity.docId);
            }
        }
    }
}

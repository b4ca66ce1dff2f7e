/*
 * Shows desk books as a list of search results in a RecyclerView built on TouchAdapter, with swipe
 * turned off on every row. setBooks replaces the backing list, findPositionByDocId maps a book id
 * to a row index, and updateProgress rewrites that row's reading state and moves it to the top.
 * Each of these calls notifyDataSetChanged, so every row rebinds. Tapping a row opens the book in
 * the reader and, on success, publishes an event carrying the docId.
 */
package eldara.business.bookshelf.presentation.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import component.event.Event;
import component.event.EventDispatcher;
import component.imageload.api.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

import uniform.custom.utils.WidgetsUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.touch.TouchAdapter;
import uniform.custom.widget.touch.TouchView;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;

/**
 * Des:搜索adapter
 */

public class DeskSearchAdapter extends TouchAdapter {
    private static final String logTag = DeskSearchAdapter.class.getSimpleName();
    private Context context;
    /**
     * The adapter owns this list: setBooks copies entries into it, so later changes to the
     * caller's list do not show here.
     */
    private List<BookDeskWrapper> books;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a DeskSearchViewHolder.
        bindViewHolder((DeskSearchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public DeskSearchAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;
        books = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public DeskSearchViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_desk_show_all, parent, false);
        return new DeskSearchViewHolder(view);
    }

    public void bindViewHolder(DeskSearchViewHolder holder, final int position) {
        holder.bind(position, books.get(position));
    }

    /**
     * A null list just clears the rows.
     */
    public void setBooks(List<BookDeskWrapper> books) {
        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }

        notifyDataSetChanged();
    }

    /**
     * Scans the list in order and returns the first match, or -1 when there is none; docId must be
     * non-null because equals is called on it.
     */
    public int findPositionByDocId(String docId) {
        for (int i = 0; i < this.books.size(); i++) {
            String id = this.books.get(i).docId;
            if (docId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * position must be a valid index, since books.get runs before any check. The percentage string
     * is parsed first, so if parsing throws, readTime and readPosition keep their old values, yet
     * the item still moves to index 0; for example, position 3 becomes 0 and rows 0 to 2 each
     * shift down by one.
     */
    public void updateProgress(int position, BookEntity entity) {
        BookDeskWrapper currentItem = books.get(position);
        if (currentItem == null || entity == null) {
            return;
        }
        try {
            currentItem.progress = Double.parseDouble(entity.pmBookReadPercentage);
            currentItem.readTime = entity.readTime;
            currentItem.readPosition = entity.pmBookReadPosition;
        } catch (Exception e) {
            e.printStackTrace();
        }

        books.remove(position);
        books.add(0, currentItem);

        notifyDataSetChanged();
    }

    public class DeskSearchViewHolder extends RecyclerView.ViewHolder {
        TouchView touchView;
        LinearLayout rootLayout;
        ImageView coverView;
        TextView nameView;
        TextView progressView;
        TextView topView;
        TextView removeView;

        public DeskSearchViewHolder(View itemView) {
            super(itemView);
            // The inflated root must be a TouchView; it is registered with this adapter and its
            // swipe is disabled for search rows.
            touchView = (TouchView) itemView;
            touchView.setAdapter(DeskSearchAdapter.this);
            touchView.disableSwipe();
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_root);
            coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_book_name);
            progressView = (TextView) itemView.findViewById(R.id.tv_progress);
            topView = (TextView) itemView.findViewById(R.id.tv_top);
            removeView = (TextView) itemView.findViewById(R.id.tv_remove);
        }

        public void bind(final int position, final BookDeskWrapper wrapper) {
            nameView.setText(wrapper.bookName);
            // Below 1% the author is shown instead of progress; otherwise progress is read as a 0
            // to 1 fraction and truncated, so 0.256 becomes 25.6 and shows 已读25%.
            if (0.01 > wrapper.progress) {
                progressView.setText(wrapper.author);
            } else {
                int progress = (int) ((float) wrapper.progress * 100.0F);
                progressView.setText("已读" + progress + "%");
            }

            ImageDisplayer.with(context.getApplicationContext())
                    .load(wrapper.coverUrl)
                    .into(coverView);

            bindClicks(position, wrapper);
        }

        private void bindClicks(final int position, final BookDeskWrapper wrapper) {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row passes the same static logTag as its fast-click key.
                    if (WidgetsUtil.isFastClickKey(500, logTag)) {
                        return;
                    }
                    BusinessTransfer.$().getReader().openBook(context, wrapper.docId, wrapper.readPosition, wrapper.readTime, new ICallback() {
                        @Override
                        public void onSuccess(int requestCode, Object responseObject) {
                            EventDispatcher.getInstance().publish(new Event(109, wrapper.docId));
                        }

                        @Override
                        public void onFail(int requestCode, Object responseObject) {
                            if (responseObject != null) {
                                // A non-null responseObject must be a String here, or the cast
                                // fails.
                                YdProToastUtils.showToast((String) responseObject);
                            }
                        }
                    });
                }
            });
        }
    }
}

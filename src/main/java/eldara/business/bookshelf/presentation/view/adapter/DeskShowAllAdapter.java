/*
 * Lists every desk book in a swipeable RecyclerView built on TouchAdapter, where each row has a
 * body plus top and remove actions. The owner fills the list with setBooks or appendBooks and
 * receives top and remove taps through OnOperationListener with the row's position and book, while
 * moveToTop and removeAt reorder or drop rows by index. Tapping a row body closes an open menu, or
 * else logs a click and either starts voice playback for readType 2 or opens the book in the
 * reader. Every list change calls notifyDataSetChanged, so each row rebinds with its current
 * position.
 */
package eldara.business.bookshelf.presentation.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IFlowRemind;

import com.alibaba.android.arouter.launcher.ARouter;

import component.event.Event;
import component.event.EventDispatcher;
import component.imageload.api.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

import service.extension.ctj.CtjUtil;

import uniform.custom.utils.WidgetsUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.touch.TouchAdapter;
import uniform.custom.widget.touch.TouchView;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;

/**
 * Des:查看全部书
 */
public class DeskShowAllAdapter extends TouchAdapter {

    /**
     * These are callbacks for the row actions; the adapter does not change its list on these taps,
     * so the implementer decides whether to call moveToTop or removeAt.
     */
    public interface OnOperationListener {
        void onTop(int position, BookDeskWrapper wrapper);
        void onRemove(int position, BookDeskWrapper wrapper);
    }

    private static final String logTag = DeskShowAllAdapter.class.getSimpleName();
    private Context context;
    /**
     * setBooks and appendBooks copy entries into this backing list, and its indexes are the row
     * positions that every other method uses.
     */
    private List<BookDeskWrapper> items;
    private OnOperationListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DeskShowAllViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public DeskShowAllAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public DeskShowAllViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_desk_show_all, parent, false);
        return new DeskShowAllViewHolder(view);
    }

    public void bindViewHolder(DeskShowAllViewHolder holder, final int position) {
        holder.bind(position, items.get(position));
    }

    /**
     * Replaces all rows; a null list leaves the adapter empty.
     */
    public void setBooks(List<BookDeskWrapper> books) {
        this.items.clear();
        if (books != null) {
            this.items.addAll(books);
        }

        notifyDataSetChanged();
    }

    /**
     * Adds to the end without clearing; a null list changes nothing but still triggers a full
     * rebind.
     */
    public void appendBooks(List<BookDeskWrapper> books) {
        if (books != null) {
            this.items.addAll(books);
        }

        notifyDataSetChanged();
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Positions out of range are ignored. remove(item) drops the first entry equal to item, which
     * is the one at position unless an equal entry comes earlier. For example, with four rows
     * moveToTop(2) gives the order 2, 0, 1, 3.
     */
    public void moveToTop(int position) {
        if (position < 0 || position > items.size() - 1) {
            return;
        }

        BookDeskWrapper item = items.get(position);
        if (item == null) {
            return;
        }
        items.remove(item);
        items.add(0, item);

        notifyDataSetChanged();
    }

    /**
     * Ignores positions outside 0 to size-1, so passing -1 from findPositionByDocId does nothing.
     */
    public void removeAt(int position) {
        if (position < 0 || position > items.size() - 1) {
            return;
        }
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Returns the first index whose docId matches, or -1; docId must be non-null.
     */
    public int findPositionByDocId(String docId) {
        for (int i = 0; i < this.items.size(); i++) {
            String id = this.items.get(i).docId;
            if (docId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike moveToTop and removeAt, this method does not check the range, so position must be
     * valid. If the percentage fails to parse, readTime and readPosition are skipped as well, yet
     * the item still moves to the top.
     */
    public void updateProgress(int position, BookEntity entity) {
        BookDeskWrapper currentItem = items.get(position);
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

        items.remove(position);
        items.add(0, currentItem);

        notifyDataSetChanged();
    }

    public class DeskShowAllViewHolder extends RecyclerView.ViewHolder {
        TouchView touchView;
        LinearLayout rootLayout;
        ImageView coverView;
        TextView nameView;
        TextView progressView;
        TextView topView;
        TextView removeView;

        public DeskShowAllViewHolder(View itemView) {
            super(itemView);
            // The row view must be a TouchView; unlike the rows in the search adapter, swipe is
            // not disabled here.
            touchView = (TouchView) itemView;
            touchView.setAdapter(DeskShowAllAdapter.this);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_root);
            coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_book_name);
            progressView = (TextView) itemView.findViewById(R.id.tv_progress);
            topView = (TextView) itemView.findViewById(R.id.tv_top);
            removeView = (TextView) itemView.findViewById(R.id.tv_remove);
        }

        public void bind(final int position, final BookDeskWrapper wrapper) {
            // Only the last row gets the extra bottom margin, and other rows reset it to 0 because
            // recycled holders keep their earlier layout params. At density 3.0, 55 becomes 165
            // pixels.
            if (position == items.size() - 1) {
                int bottomMargin = (int) (context.getResources().getDisplayMetrics().density * 55);
                ((RecyclerView.LayoutParams) itemView.getLayoutParams()).bottomMargin = bottomMargin;
            } else {
                ((RecyclerView.LayoutParams) itemView.getLayoutParams()).bottomMargin = 0;
            }

            nameView.setText(wrapper.bookName);
            // Below 1% the author is shown in place of progress; a progress of 0.5 shows 已读50%.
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
                    if (WidgetsUtil.isFastClickKey(500, logTag)) {
                        return;
                    }
                    // A tap on a row whose menu is open only closes the menu, without logging or
                    // opening anything.
                    if (touchView.isMenuOpen()) {
                        touchView.closeMenu();
                    } else {
                        // CTJ数据采集
                        CtjUtil.getInstance().postAct("bookshelf_all_desk_book_click", "item_id", wrapper.docId);
                        // readType 2 takes the voice path and asks through the flow reminder first
                        // when it reports that one is needed; for that cast, context must be an
                        // Activity.
                        if (wrapper.readType == 2) {
                            if (BusinessTransfer.$().getFlowRemind().isNeedFlowRemind()) {
                                BusinessTransfer.$().getFlowRemind().showFlowRemind((Activity) context, new IFlowRemind.FlowRemindCallBack() {
                                    @Override
                                    public void onClickAgree() {
                                        playVoiceCatalog();
                                    }

                                    @Override
                                    public void onClickDisagree() {
                                        // do nothing
                                    }
                                });
                            } else {
                                playVoiceCatalog();
                            }
                        } else {
                            BusinessTransfer.$().getReader().openBook(context, wrapper.docId, wrapper.readPosition, wrapper.readTime, new ICallback() {
                                @Override
                                public void onSuccess(int requestCode, Object responseObject) {
                                    // Publishes event 109 with the docId once the reader reports
                                    // success.
                                    EventDispatcher.getInstance().publish(new Event(109, wrapper.docId));
                                }

                                @Override
                                public void onFail(int requestCode, Object responseObject) {
                                    if (responseObject != null) {
                                        YdProToastUtils.showToast((String) responseObject);
                                    }
                                }
                            });
                        }
                    }
                }

                // Starts playback at the saved read position, then routes to the voice catalog
                // screen with the same docId and position.
                private void playVoiceCatalog() {
                    BusinessTransfer.$().getVoiceController().play(wrapper.docId, wrapper.readPosition);
                    ARouter.getInstance().build("/mediaplayer/voiceCatalog")
                            .withString("docId", wrapper.docId)
                            .withString("position", wrapper.readPosition)
                            .navigation();
                }
            });

            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WidgetsUtil.isFastClickKey(500, logTag)) {
                        return;
                    }

                    // CTJ数据采集
                    CtjUtil.getInstance().postAct("bookshelf_all_desk_topping_click", "item_id", wrapper.docId);

                    // position is the index captured when the row was last bound; with no listener
                    // set, the tap only closes the menu.
                    if (listener != null) {
                        listener.onTop(position, wrapper);
                    }
                    touchView.closeMenu();
                }
            });

            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WidgetsUtil.isFastClickKey(500, logTag)) {
                        return;
                    }

                    // CTJ数据采集
                    CtjUtil.getInstance().postAct("bookshelf_all_desk_moving_click", "item_id", wrapper.docId);

                    if (listener != null) {
                        // The listener gets the row's bound position and wrapper and must remove
                        // the row itself, for example by calling removeAt(position).
                        listener.onRemove(position, wrapper);
                    }
                    touchView.closeMenu();
                }
            });
        }
    }
}

/*
 * Shows OfflineBook entries in a plain RecyclerView, each row with a cover, name, author and
 * restore button. The owner fills rows with setBooks or appendBooks and receives restore taps
 * through OnOperateCallback, while removeAt, findPositionByDocId and updateProgress edit rows by
 * index. Each change calls notifyDataSetChanged. Tapping a row either starts voice playback, after
 * an optional flow reminder, or opens the book in the reader, using the reading state stored on
 * the OfflineBook.
 */
package eldara.business.bookshelf.presentation.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IFlowRemind;

import com.alibaba.android.arouter.launcher.ARouter;

import component.imageload.api.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

import uniform.custom.utils.WidgetsUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.data.model.OfflineBook;

/**
 * Des:下架书籍的显示
 */
public class DeskShowOfflineAdapter extends RecyclerView.Adapter {

    /**
     * Called for a restore tap on a row whose status is not 1, with the row's bound position and
     * book.
     */
    public interface OnOperateCallback {
        void onItemOperate(int position, OfflineBook book);
    }

    private static final String logTag = DeskShowOfflineAdapter.class.getSimpleName();
    private Context context;
    private OnOperateCallback callback;
    /**
     * setBooks and appendBooks copy entries into this list, so row indexes refer to it rather than
     * to the caller's list.
     */
    private List<OfflineBook> books;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DeskShowOfflineViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public DeskShowOfflineAdapter(Context context) {
        this.context = context;
        books = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public DeskShowOfflineViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_desk_show_offline, a different layout from the item_desk_show_all used by
        // the desk adapters.
        View view = LayoutInflater.from(context).inflate(R.layout.item_desk_show_offline, parent, false);
        return new DeskShowOfflineViewHolder(view);
    }

    public void bindViewHolder(DeskShowOfflineViewHolder holder, final int position) {
        holder.bind(position, books.get(position));
    }

    /**
     * Replaces every row; null leaves the adapter empty.
     */
    public void setBooks(List<OfflineBook> books) {
        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }

        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows; null adds nothing but still rebinds.
     */
    public void appendBooks(List<OfflineBook> books) {
        if (books != null) {
            this.books.addAll(books);
        }

        notifyDataSetChanged();
    }

    /**
     * Positions outside 0 to size-1 are ignored, so -1 from findPositionByDocId does nothing.
     */
    public void removeAt(int position) {
        if (position < 0 || position > books.size() - 1) {
            return;
        }
        books.remove(position);
        notifyDataSetChanged();
    }

    public void setOnOperateCallback(OnOperateCallback callback) {
        this.callback = callback;
    }

    /**
     * Compares through getDocId and returns the first match or -1; docId must be non-null.
     */
    public int findPositionByDocId(String docId) {
        for (int i = 0; i < this.books.size(); i++) {
            String id = this.books.get(i).getDocId();
            if (docId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Updates the book in place without reordering, unlike the desk adapters; position must be
     * valid because books.get runs first. If the percentage fails to parse, the read time and
     * position keep their old values.
     */
    public void updateProgress(int position, BookEntity entity) {
        OfflineBook book = books.get(position);
        if (book == null || entity == null) {
            return;
        }
        try {
            book.setProgress(Double.parseDouble(entity.pmBookReadPercentage));
            book.setReadTime(entity.readTime);
            book.setReadPosition(entity.pmBookReadPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public class DeskShowOfflineViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView descView;
        TextView restoreView;

        public DeskShowOfflineViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_book_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            restoreView = (TextView) itemView.findViewById(R.id.tv_restore_book);
        }

        public void bind(final int position, final OfflineBook book) {
            // The last row gets 80 units of bottom margin and the others 25, both scaled by
            // density, so at density 2.0 that is 160 and 50 pixels. Both branches set the margin
            // because holders are recycled.
            if (position == books.size() - 1) {
                int bottomMargin = (int) (context.getResources().getDisplayMetrics().density * 80);
                ((RecyclerView.LayoutParams) itemView.getLayoutParams()).bottomMargin = bottomMargin;
            } else {
                int bottomMargin = (int) (context.getResources().getDisplayMetrics().density * 25);
                ((RecyclerView.LayoutParams) itemView.getLayoutParams()).bottomMargin = bottomMargin;
            }
            nameView.setText(book.getBookName());
            descView.setText(book.getAuthor());
            ImageDisplayer.with(context.getApplicationContext())
                    .load(book.getSmallCoverUrl())
                    .into(coverView);

            // Status 1 shows 已恢复 and status 3 shows 恢复到书桌; other status values do not set the
            // text.
            if (book.getStatus() == 1) {
                restoreView.setText("已恢复");
            } else if (book.getStatus() == 3) {
                restoreView.setText("恢复到书桌");
            }

            bindClicks(position, book);
        }

        private void bindClicks(final int position, final OfflineBook book) {
            restoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WidgetsUtil.isFastClickKey(500, logTag)) {
                        return;
                    }
                    // Restore taps on status 1 rows are ignored, matching the 已恢复 label; the
                    // fast-click check runs before this.
                    if (book.getStatus() == 1) {
                        return;
                    }
                    if (callback != null) {
                        callback.onItemOperate(position, book);
                    }
                }
            });

            // Taps on the whole row are handled separately from the restore button, which has its
            // own listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WidgetsUtil.isFastClickKey(500, logTag)) {
                        return;
                    }
                    // readType 2 goes to voice playback, behind the flow reminder when one is
                    // needed; for that cast, context must be an Activity.
                    if (book.getReadType() == 2) {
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
                        // Success needs no action here; on failure, a non-null responseObject must
                        // be a String to be shown as a toast.
                        BusinessTransfer.$().getReader().openBook(context, book.getDocId(), book.getReadPosition(), book.getReadTime(), new ICallback() {
                            @Override
                            public void onSuccess(int requestCode, Object responseObject) {
                                // do nothing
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

                // Plays from the saved read position and routes to the voice catalog, passing
                // docId and position as string extras.
                private void playVoiceCatalog() {
                    BusinessTransfer.$().getVoiceController().play(book.getDocId(), book.getReadPosition());
                    ARouter.getInstance().build("/mediaplayer/voiceCatalog")
                            .withString("docId", book.getDocId())
                            .withString("position", book.getReadPosition())
                            .navigation();
                }
            });
        }
    }
}

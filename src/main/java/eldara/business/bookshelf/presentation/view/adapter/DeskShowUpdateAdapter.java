/*
 * Shows a list of UpdateResult entries in a RecyclerView, with each row inflated from
 * item_desk_show_all and bound with a book name, a description text and a cover image. setItems
 * replaces the whole list, updateProgress writes a book's read percentage, time and position into
 * one entry, and indexOfDocId and deleteItem find and drop an entry. Tapping a row either starts
 * audio playback and opens the voice catalog, sometimes behind a flow-remind dialog, or opens the
 * reader. When the reader opens successfully, the entry is looked up again by docId and removed.
 * Removal writes the entry's version to the database through onIO and takes it out of the list
 * through onMainThread.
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

import component.imageload.api.ImageDisplayer;
import component.thread.FunctionalThread;

import java.util.ArrayList;
import java.util.List;

import uniform.custom.utils.WidgetsUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.touch.TouchAdapter;
import uniform.custom.widget.touch.TouchView;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.data.model.UpdateResult;
import eldara.business.bookshelf.db.util.BookShelfDbUtil;

public class DeskShowUpdateAdapter extends TouchAdapter {
    /**
     * The adapter owns this list: setItems copies the caller's entries into it instead of keeping
     * the caller's list.
     */
    private List<UpdateResult> updateResults;
    private Context context;
    /**
     * Passed as the key to isFastClickKey with a 500 ms window, so every row of this adapter
     * shares one fast-click check.
     */
    private final static String TAG = DeskShowUpdateAdapter.class.getSimpleName();

    /**
     * The context inflates rows, loads images and reads screen density, and it is cast to Activity
     * for the flow-remind dialog. It must therefore be an Activity whenever an audio row can be
     * tapped while a remind is needed.
     */
    public DeskShowUpdateAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;
        updateResults = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return updateResults.size();
    }

    @Override
    public DeskShowUpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row RecyclerView.LayoutParams,
        // which setupItem casts in order to change bottomMargin.
        View view = LayoutInflater.from(context).inflate(R.layout.item_desk_show_all, parent, false);
        return new DeskShowUpdateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DeskShowUpdateViewHolder viewHolder = (DeskShowUpdateViewHolder) holder;
        // The position passed here is used later for the bottom margin.
        viewHolder.bind(position,updateResults.get(position));
    }

    /**
     * A null list leaves the adapter empty, and a full refresh is sent either way.
     */
    public void setItems(List<UpdateResult> data) {
        updateResults.clear();
        if (data != null) {
            updateResults.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 更新阅读进度之后调用
     */
    public void updateProgress(int position, BookEntity book) {
        // Position must be a valid index into the current list.
        final UpdateResult result = updateResults.get(position);
        if (result == null || book == null) {
            return;
        }
        try {
            // The percentage string is parsed first, for example "45.5" becomes 45.5. If it cannot
            // be parsed, the read time and position setters after it are skipped as well.
            result.setProgress(Double.parseDouble(book.pmBookReadPercentage));
            result.setReadTime(book.readTime);
            result.setReadPosition(book.pmBookReadPosition);
        }catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first entry whose docId matches, or -1 if none does. The docId must
     * not be null, because equals is called on it.
     */
    public int indexOfDocId(String docId) {
        for (int i = 0; i < updateResults.size(); i++) {
            if (docId.equals(updateResults.get(i).getDocId())) {
                return i;
            }
        }
        return -1;
    }

    public void deleteItem(int position) {
        // The entry object is captured instead of the index, so the main-thread task removes that
        // same entry with remove(Object) even if positions shift before it runs.
        final UpdateResult result = updateResults.get(position);
        if (result == null) {
            return;
        }
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                BookShelfDbUtil.getInstance().updateDeskVersion(result.getDocId(), result.getVersion());
            }
        }).onIO().execute();

        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                updateResults.remove(result);
                notifyDataSetChanged();
            }
        }).onMainThread().execute();
    }

    public class DeskShowUpdateViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        /**
         * This field initializer runs after super(itemView) has set itemView, so the cast works,
         * but the root of the row layout must be a TouchView.
         */
        TouchView touchView = (TouchView) itemView;
        ImageView coverView;
        TextView nameView;
        TextView progressView;

        public DeskShowUpdateViewHolder(View itemView) {
            super(itemView);
            // Wiring and reset happen once per holder at creation, not on each rebind.
            touchView.setAdapter(DeskShowUpdateAdapter.this);
            touchView.reset();
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_root);
            coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_book_name);
            progressView = (TextView) itemView.findViewById(R.id.tv_progress);
        }

        public void bind(int position, UpdateResult updateResult) {
            nameView.setText(updateResult.getBookName());
            progressView.setText(updateResult.getDesc());
            // The application context is given to the image loader, and the cover URL is passed
            // through unchanged.
            ImageDisplayer.with(context.getApplicationContext()).load
                    (updateResult.getCoverUrl()).into(coverView);

            setupItem(position, updateResult);

        }

        private void setupItem(final int position, final UpdateResult result)
        {
            // For example, with 5 items only position 4 gets the margin, which is 240 px at
            // density 3.0. The else branch is needed because a recycled holder that was last
            // before would keep its old margin. After deleteItem, the full refresh rebinds the new
            // last row.
            if (position == updateResults.size() - 1) {
                // 最后一项留出 80dp 的底部间距
                ((RecyclerView.LayoutParams)itemView.getLayoutParams()).bottomMargin =
                        (int)(context.getResources().getDisplayMetrics().density * 80);
            } else {
                ((RecyclerView.LayoutParams)
                        itemView.getLayoutParams()).bottomMargin = 0;
            }
                // Each bind installs a new listener that holds the current entry. The reader is
                // opened with the entry's read time cast to int.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!WidgetsUtil.isFastClickKey(500, TAG)) {
                            // 阅读类型 2 为有声书
                            if (result.getReadType() == 2L) {
                                // When a remind is needed, playback starts only from onClickAgree,
                                // and disagreeing does nothing.
                                if (BusinessTransfer.$().getFlowRemind().isNeedFlowRemind()) {
                                    BusinessTransfer.$().getFlowRemind().showFlowRemind((Activity) context, new IFlowRemind.FlowRemindCallBack() {
                                        @Override
                                        public void onClickAgree() {
                                            // 播放有声书以及跳转至有声目录页面
                                            playVoiceBook(result);

                                        }

                                        @Override
                                        public void onClickDisagree() {

                                        }
                                    });
                                } else {
                                    playVoiceBook(result);
                                }

                            } else {
                                // 打开阅读器
                                BusinessTransfer.$().getReader().openBook(context, result.getDocId(), result.getReadPosition(), (int) result.getReadTime(), new ICallback() {
                                    @Override
                                    public void onSuccess(int code, Object data) {
                                        // The entry is looked up again by docId instead of using
                                        // the bound position, because the list may have changed
                                        // between the tap and this callback. If the entry is gone,
                                        // nothing is removed.
                                        int current = indexOfDocId(result.getDocId());
                                        if (current >= 0) {
                                            deleteItem(current);
                                        }
                                    }

                                    @Override
                                    public void onFail(int code, Object message) {
                                        if (message != null) {
                                            // The failure message is cast to String, and when it
                                            // is null no toast is shown.
                                            YdProToastUtils.showToast((String) message);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
        }

        private void playVoiceBook(UpdateResult result) {
            // Playback starts from the saved read position, and the catalog route then receives
            // the same docId and position as string extras.
            BusinessTransfer.$().getVoiceController().play(result.getDocId(), result.getReadPosition());
            ARouter.getInstance().build("/mediaplayer/voiceCatalog").
                    withString("docId", result.getDocId()).
                    withString("position", result.getReadPosition()).navigation();
        }
    }
}

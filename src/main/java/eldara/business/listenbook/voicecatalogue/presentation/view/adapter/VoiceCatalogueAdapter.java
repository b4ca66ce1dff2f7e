/*
 * Shows the voice catalogue chapters in a RecyclerView. Each row shows a lock or a play marker,
 * and the row whose href equals the selected href gets a highlight colour. replaceEntities fills
 * the adapter's own list. updatePlayState records the selected href and play state, and setters
 * record three access flags. bindHolder combines all of these for each row. scrollToSelected
 * searches a snapshot of the list for the selected href in a step planned onIO, then scrolls in a
 * step planned onMainThread. A row click sends that entry's href to the listener given to the
 * constructor, using the position stored when the row was last bound.
 */
package eldara.business.listenbook.voicecatalogue.presentation.view.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import business.interfaces.IVoiceController;

import component.imageload.api.ImageDisplayer;
import component.thread.FunctionalThread;
import component.thread.base.ParamRunnable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import eldara.business.listenbook.R;
import eldara.business.listenbook.voicecatalogue.data.model.VoiceCatalogueEntity;
import eldara.business.listenbook.voicecatalogue.presentation.view.listener.OnItemClickListener;

public class VoiceCatalogueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The adapter owns this list. replaceEntities copies items into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<VoiceCatalogueEntity> entities;
    /**
     * Set only through updatePlayState. Rows with an empty href are never treated as selected,
     * whatever this holds.
     */
    private String selectedHref;
    /**
     * For a free row, only PLAYING and PAUSE mark it as the current chapter. Any other state draws
     * it like an unselected row.
     */
    private IVoiceController.State playState;
    private OnItemClickListener itemClickListener;
    //1表示免费
    private int freeFlag;
    //0表示非vip，1是vip
    private int vipFlag;
    //0表示未购买，1表示已购买
    private int purchasedFlag;

    /**
     * These setters only store the flag and do not redraw. Rows change on the next bind, for
     * example after updatePlayState or replaceEntities.
     */
    public void setFreeFlag(int freeFlag){
        this.freeFlag = freeFlag;
    }

    public void setVipFlag(int vipFlag){
        this.vipFlag = vipFlag;
    }

    public void setPurchasedFlag(int purchasedFlag){
        this.purchasedFlag = purchasedFlag;
    }

    public VoiceCatalogueAdapter(Context context, OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.entities = new LinkedList<>();
    }

    /**
     * The list and href are copied before the background step runs, so a replaceEntities or
     * updatePlayState call in the meantime cannot change what is searched. With hrefs [a, b, c]
     * and b selected, the search yields 1.
     */
    public void scrollToSelected(final RecyclerView recyclerView, final RecyclerView.SmoothScroller scroller) {
        final List<VoiceCatalogueEntity> snapshot = new ArrayList<>(entities);
        final String href = selectedHref;
        FunctionalThread.getInstance().plan(new ParamRunnable<Object, Integer>() {
            @Override
            public Integer run(Object o) {
                // If no entry matches, or the list is empty, the scroll goes to position 0, the
                // top of the list.
                Integer selectedPosition = 0;
                for (int i = 0; i < snapshot.size(); i++) {
                    VoiceCatalogueEntity voiceEntity = snapshot.get(i);
                    if (!TextUtils.isEmpty(voiceEntity.href) && voiceEntity.href.equals(href)) {
                        selectedPosition = i;
                        break;
                    }
                }
                return selectedPosition;
            }
        }).onIO().plan(new ParamRunnable<Integer, Object>() {
            @Override
            public Object run(Integer selectedPosition) {
                scroller.setTargetPosition(selectedPosition);
                // The RecyclerView must use a LinearLayoutManager, or this cast throws. An offset
                // of 0 puts the found row at the top edge of the list.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(selectedPosition, 0);
                return null;
            }
        }).onMainThread().execute();
    }

    /**
     * Every row is redrawn because the highlight can move from any row to any other.
     */
    public void updatePlayState(String href, IVoiceController.State state) {
        selectedHref = href;
        playState = state;
        notifyDataSetChanged();
    }

    /**
     * The holder listens for clicks on the whole row view, not just on the title.
     */
    public VoiceCatalogueViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_voice_catalogue, viewGroup, false);
        VoiceCatalogueViewHolder holder = new VoiceCatalogueViewHolder(itemView);
        itemView.setOnClickListener(holder);
        return holder;
    }

    /**
     * A locked row shows the lock, hides the play icon, and takes color_047DFE if selected or
     * color_999DA8 otherwise, whatever the play state. A free selected row that is PLAYING takes
     * color_047DFE and shows the play icon. A free selected row that is PAUSE takes the same
     * colour with no icon. Every other free row takes color_333B51 with no icon.
     */
    public void bindHolder(VoiceCatalogueViewHolder holder, int i) {
        VoiceCatalogueEntity voiceEntity = entities.get(i);
        // A null entry leaves the recycled view unchanged, including the text and position from
        // its previous row.
        if (voiceEntity != null) {
            holder.titleView.setText(voiceEntity.title);
            // The entry's own hasPaid is combined with the adapter-wide flags in isFree.
            if (!isFree(voiceEntity.hasPaid)) {
                holder.lockView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(voiceEntity.href) && voiceEntity.href.equals(selectedHref)) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.color_047DFE));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.color_999DA8));
                }
                holder.playView.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(voiceEntity.href) && voiceEntity.href.equals(selectedHref) &&
                        (playState == IVoiceController.State.PLAYING || playState == IVoiceController.State.PAUSE)) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.color_047DFE));
                    if (playState == IVoiceController.State.PLAYING) {
                        holder.playView.setVisibility(View.VISIBLE);
                        ImageDisplayer.with(context).load(R.drawable.voice_catalogue_ic_play).into(holder.playView);
                    } else {
                        holder.playView.setVisibility(View.GONE);
                    }
                } else {
                    holder.playView.setVisibility(View.GONE);
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.color_333B51));
                }
                holder.lockView.setVisibility(View.GONE);
            }
            // Stored so that onClick can map the row back to its entry.
            holder.setPosition(i);
        }
    }

    /**
     * A null or empty list keeps the current entries, but all rows are still redrawn.
     */
    public void replaceEntities(List<VoiceCatalogueEntity> e) {
        if (e != null && e.size() > 0) {
            this.entities.clear();
            this.entities.addAll(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((VoiceCatalogueViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return this.entities != null ? this.entities.size() : 0;
    }

    class VoiceCatalogueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public ImageView playView;
        public ImageView lockView;

        private int position;

        public VoiceCatalogueViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_voice_catalogue_tv_name);
            lockView = (ImageView) itemView.findViewById(R.id.item_voice_catalogue_iv_lock);
            playView = (ImageView) itemView.findViewById(R.id.item_voice_catalogue_iv_play);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The position comes from the last bind. The bounds check stops a click on a row bound
            // before the list shrank from indexing past the end.
            if (entities != null && position < entities.size()) {
                itemClickListener.onItemClick(entities.get(position).href);
            }
        }
    }

    /**
     * A row is free when the entry has hasPaid 1, or freeFlag is 1, or both vipFlag and
     * purchasedFlag are 1. For example, hasPaid 0, freeFlag 0, vipFlag 1 and purchasedFlag 0 gives
     * false, so the row is locked.
     */
    public boolean isFree(int hasPaid) {
        return hasPaid == 1 || freeFlag ==1 || ( vipFlag ==1 && purchasedFlag ==1);
    }

}

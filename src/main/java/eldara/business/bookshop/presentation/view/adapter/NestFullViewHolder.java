/*
 * Wraps an inflated item view and caches its child views by id, so findView calls findViewById
 * once per id and serves later calls from a SparseArray.
 */
package eldara.business.bookshop.presentation.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class NestFullViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    private SparseArray<View> views;

    private View itemView;

    public NestFullViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.views = new SparseArray<>();
        this.itemView = itemView;
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // A null lookup is stored but reads back as null, so an id absent from the layout is
        // searched again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result.
        return (T) view;
    }

    public View getItemView(){
        return itemView;
    }
}

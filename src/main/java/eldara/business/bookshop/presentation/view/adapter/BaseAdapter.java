/*
 * Base for adapters that feed a plain ViewGroup. getItemView creates a new holder on every call
 * with view type 0, binds the given position and returns the holder's view, so no holder is ever
 * reused.
 */
package eldara.business.bookshop.presentation.view.adapter;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapter implements IViewGroupAdapter {

    protected DataSetObservable observable = new DataSetObservable();

    @Override
    public View getItemView(ViewGroup viewGroup,int position) {

        NestFullViewHolder viewHolder = onCreateViewHolder(viewGroup,0);
        viewHolder.getItemView();
        onBindViewHolder(viewHolder,position);
        return viewHolder.getItemView();
    }

    /**
     * Number of items, as getItemCount.
     */
    public int getCount() {
        return getItemCount();
    }
}

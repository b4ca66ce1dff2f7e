/*
 * Contract for an adapter that creates NestFullViewHolder items, binds them by position and
 * reports the item count, in RecyclerView adapter style.
 */
package eldara.business.bookshop.presentation.view.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface IViewGroupAdapter {

    public void onBindViewHolder(NestFullViewHolder holder, int position);

    public NestFullViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    int getItemCount();

    /**
     * Builds and binds the item view at position.
     */
    View getItemView(ViewGroup parent, int position);
}

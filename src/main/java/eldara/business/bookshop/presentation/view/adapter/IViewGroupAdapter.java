package eldara.business.bookshop.presentation.view.adapter;

import android.view.ViewGroup;

/**
 * Same shape as a RecyclerView adapter: create holders, bind by position, count items.
 */
public interface IViewGroupAdapter {

    public void onBindViewHolder(NestFullViewHolder holder, int position);

    public NestFullViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    int getItemCount();
}

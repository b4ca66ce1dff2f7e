/*
 * Lists a book's chapters in a RecyclerView and greys out and shows a lock on chapters that are
 * not free. The adapter keeps its own LinkedList: setCatalogueEntities replaces its contents,
 * reverseCatalogue flips it in place, and getCatalogueEntities hands out that same list. Whether a
 * chapter is free depends on the entity's hasPaid plus three adapter-wide flags. Their setters do
 * not refresh the list, so set them before data is bound. A row click reports its position to the
 * listener.
 */
package eldara.business.bookdetail.presentation.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import eldara.business.bookdetail.R;
import eldara.business.bookdetail.data.model.BookCatalogueEntity;

public class BookCatalogueAdapter extends RecyclerView.Adapter<BookCatalogueAdapter
    .BookCatalogueViewHolder> {

  private List<BookCatalogueEntity> catalogueEntities;
  private BookCatalogueListener listener;
  private Context context;

  private int paidMode;
  private int sourceType;
  private int lockType;

  public void setLockType(int lockType) {
    this.lockType = lockType;
  }

  public void setPaidMode(int paidMode) {
    this.paidMode = paidMode;
  }

  public void setSourceType(int sourceType) {
    this.sourceType = sourceType;
  }


  public void setListener(
      BookCatalogueListener listener) {
    this.listener = listener;
  }

  public List<BookCatalogueEntity> getCatalogueEntities() {
    return catalogueEntities;
  }

  public BookCatalogueAdapter(Context context) {
    this.context = context;
    // Created once and only ever cleared, refilled or reversed, so a list from
    // getCatalogueEntities always shows the current order.
    catalogueEntities = new LinkedList<>();
  }

  @Override
  public BookCatalogueAdapter.BookCatalogueViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_book_catalogue, parent, false);
    return new BookCatalogueViewHolder(view);
  }

  @Override
  public void onBindViewHolder(BookCatalogueAdapter.BookCatalogueViewHolder holder,
      final int position) {
    if (catalogueEntities != null) {
      // If the entity at this position is null, the holder keeps whatever title and lock state it
      // showed before.
      final BookCatalogueEntity entity = catalogueEntities.get(position);
      if (entity != null) {
        if (context != null) {
          holder.titleView.setText(entity.title);
          //判断是否收费
          if (!isFree(entity.hasPaid)) {
            holder.lockView.setVisibility(View.VISIBLE);
            holder.titleView
                .setTextColor(context.getResources().getColor(R.color.color_999DA8));
          } else {
            holder.lockView.setVisibility(View.GONE);
            holder.titleView
                .setTextColor(context.getResources().getColor(R.color.color_333B51));
          }
          holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (listener != null) {
                // The position is fixed when the row is bound. reverseCatalogue calls
                // notifyDataSetChanged, which rebinds the rows so reported positions follow the
                // new order.
                listener.onItemClick(position);
              }
            }
          });
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    return catalogueEntities != null ? catalogueEntities.size() : 0;
  }

  public void setCatalogueEntities(
      List<BookCatalogueEntity> catalogueEntities) {
    // A null or empty list is ignored, so the previous chapters stay on screen rather than being
    // cleared.
    if (catalogueEntities != null && catalogueEntities.size() > 0) {
      this.catalogueEntities.clear();
      this.catalogueEntities.addAll(catalogueEntities);
      notifyDataSetChanged();
    }
  }

  public void reverseCatalogue() {
    if (catalogueEntities != null) {
      Collections.reverse(catalogueEntities);
      notifyDataSetChanged();
    }
  }

  public class BookCatalogueViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private ImageView lockView;

    public BookCatalogueViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.book_catalogue_tv_title);
      lockView = (ImageView) itemView.findViewById(R.id.book_catalogue_iv_lock);
    }
  }

  public interface BookCatalogueListener {
    void onItemClick(int position);
  }

  public boolean isFree(int hasPaid) {
    // A chapter is free if it is paid (hasPaid 1), lockType is 1, or both paidMode and sourceType
    // are 1. With hasPaid 0, paidMode 1 and sourceType 1 it is free; with sourceType 0 instead, it
    // is locked.
    return hasPaid == 1 || lockType == 1 || (paidMode == 1 && sourceType == 1);
  }

}

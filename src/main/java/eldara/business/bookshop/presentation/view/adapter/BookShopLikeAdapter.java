/*
 * Shows book cards in a RecyclerView. setBooks fills the list and createBookViewHolder inflates
 * one card layout. bindViewHolder sets the title, note and cover, posts a show event on each bind,
 * and sets a click handler that routes to the book's target and posts a click event.
 */
package eldara.business.bookshop.presentation.view.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopBookEntity;

public class BookShopLikeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BookShopBookEntity> items;

    public BookShopLikeAdapter(Context context){
        this.context = context;
        items = new LinkedList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((NestFullViewHolder)holder,position);
    }

    public NestFullViewHolder createBookViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_book_shop_like,parent,false);
        return new NestFullViewHolder(context,view);
    }

    public void bindViewHolder(NestFullViewHolder viewHolder,int position){
        // items is assigned in the constructor and never reassigned. A null entity at a position
        // leaves the card as it was last bound.
        if(items != null){
            final BookShopBookEntity entity = items.get(position);
            if(entity != null){
                ImageView bookIcon = (ImageView) viewHolder.findView(R.id.book_shop_like_pic);

                TextView bookName = (TextView) viewHolder.findView(R.id.book_shop_like_tv_name);
                TextView bookType = (TextView) viewHolder.findView(R.id.book_shop_like_tv_recommend);

                bookName.setText(entity.title);
                bookType.setText(entity.specialNote);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bookIcon.getLayoutParams();
                // Before Lollipop the cover's margins are cleared, and on newer versions the
                // layout's margins are kept. Setting the params back applies the change.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    layoutParams.setMargins(0,0,0,0);
                }
                bookIcon.setLayoutParams(layoutParams);
                //加载书籍的封面图
                Glide.with(this.context).load(entity.coverUrl).crossFade(position * 700 + 500)
                        .into(bookIcon);

                // This fires on every bind, so a card that is bound again posts its show event
                // again.
                CtjUtil.getInstance().postAct("bookshop_like_module_book_show", "item_id",entity.docId);

                viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(entity.target)){
                            // Errors from the router lookup or from routing are caught and
                            // printed, so a failed route still posts the click event below. An
                            // empty target skips routing but the click is still counted.
                            try {
                                ((IRouter) ServiceTransfer.$().getImplClass("router"))
                                        .route(context,entity.target);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        CtjUtil.getInstance().postAct("bookshop_like_module_book_click", "item_id",entity.docId);
                    }
                });
            }
        }

    }

    public void setBooks(BookShopBookEntity[] books){
        // Replaces the books by copying the array, and a null array keeps the current ones. No
        // change notification is sent, so the caller has to refresh the RecyclerView.
        if(books != null && items != null){
            items.clear();
            items.addAll(Arrays.asList(books));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}

/*
 * Supplies category tiles to a plain ViewGroup through BaseAdapter's getItemView. Each bind loads
 * the tile image from picUrl, sets the title and colours its background by position. It also sets
 * a click handler that routes to the target and posts a click event.
 */
package eldara.business.bookshop.presentation.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import component.imageload.api.ImageDisplayer;

import java.util.List;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopBookEntity;

public class BookShopSortAdapter extends BaseAdapter {

    private List<BookShopBookEntity> books;
    private Context context;

    /**
     * The caller's list is kept by reference, and binding and counting use it with no null check,
     * so it must be non-null.
     */
    public BookShopSortAdapter(Context context,List<BookShopBookEntity> books){
        this.context = context;
        this.books = books;
    }

    @Override
    public void onBindViewHolder(NestFullViewHolder holder, int position) {
        final BookShopBookEntity entity = books.get(position);
        // A null entry leaves the fresh holder with the layout's default text and image.
        if(entity != null){
            TextView sortTitle = (TextView) holder.findView(R.id.book_shop_sort_name);
            ImageView bookIcon = (ImageView) holder.findView(R.id.book_shop_sort_iv_book);

            //加载封面图
            ImageDisplayer.with(context).load(entity.picUrl)
                    .into(bookIcon);
            sortTitle.setText(entity.title);
            setRankBackground(position,sortTitle);
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A routing error is caught and printed, and the click event is posted whether
                    // or not a target was present.
                    if(!TextUtils.isEmpty(entity.target)){
                        try {
                            ((IRouter) ServiceTransfer.$().getImplClass("router"))
                                    .route(context,entity.target);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    CtjUtil.getInstance().postAct("bookshop_sort_module_item_click", "item_id",entity.docId);
                }
            });
        }
    }

    @Override
    public NestFullViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_shop_sort,parent,false);
        return new NestFullViewHolder(context,view);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Colours repeat every four positions: position 5 gives 5 % 4 = 1, which selects the second
     * colour. Without a context or a view, nothing is set.
     */
    private void setRankBackground(int position, TextView tv) {
        if (context != null && tv != null) {
            switch (position % 4) {
                case 0:
                    tv.setBackgroundColor(context.getResources().getColor(R.color.color_808a9f));
                    break;
                case 1:
                    tv.setBackgroundColor(context.getResources().getColor(R.color.color_A0947E));
                    break;
                case 2:
                    tv.setBackgroundColor(context.getResources().getColor(R.color.color_717D7D));
                    break;
                case 3:
                    tv.setBackgroundColor(context.getResources().getColor(R.color.color_9F8080));
                    break;
                default:
                    break;
            }
        }
    }
}

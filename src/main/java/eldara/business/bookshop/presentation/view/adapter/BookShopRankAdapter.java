/*
 * Supplies ranked book rows to a plain ViewGroup through BaseAdapter's getItemView. Each bind
 * loads the cover, sets a rank image for the first three positions, and shows the title and a
 * summary with whitespace removed. It also sets a click handler that routes to the book's target
 * and posts a click event.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopBookEntity;

public class BookShopRankAdapter extends BaseAdapter {
    private List<BookShopBookEntity> books;
    private Context context;

    /**
     * The list is kept by reference, so changes the caller makes to it show up on the next
     * getItemView.
     */
    public BookShopRankAdapter(Context context,List<BookShopBookEntity> books){
        this.context = context;
        this.books = books;
    }

    @Override
    public void onBindViewHolder(NestFullViewHolder holder, int position) {
        // Nothing is bound without books or a context. Because BaseAdapter creates a fresh holder
        // for each call, any field left unset keeps the layout's default.
        if(books != null && context != null) {
            final BookShopBookEntity entity = books.get(position);
            if (entity != null) {
                ImageView itemIcon = (ImageView) holder.findView(R.id.book_shop_rank_iv_book);
                ImageView itemRank = (ImageView) holder.findView(R.id.book_shop_rank_iv_rank);

                TextView itemTitle = (TextView) holder.findView(R.id.book_shop_rank_tv_title);
                TextView itemDescribe = (TextView) holder.findView(R.id.book_shop_rank_tv_describe);

                //加载封面图
                ImageDisplayer.with(context).load(entity.coverUrl)
                        .into(itemIcon);

                setRankIcon(position,itemRank);

                // An empty title or summary leaves the layout's text in place instead of blanking
                // it.
                if(!TextUtils.isEmpty(entity.title)){
                    itemTitle.setText(entity.title);
                }

                if(!TextUtils.isEmpty(entity.summary)){
                    // The pattern removes tabs, line breaks and every other whitespace character,
                    // so the summary "A b\nc" is shown as "Abc".
                    Pattern pattern = Pattern.compile("\t|\r|\n|\\s*");
                    Matcher matcher = pattern.matcher(entity.summary);
                    itemDescribe.setText(matcher.replaceAll(""));
                }

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A routing failure is caught and printed. The click event is posted
                        // either way, including when the target is empty.
                        if(!TextUtils.isEmpty(entity.target)){
                            try {
                                ((IRouter) ServiceTransfer.$().getImplClass("router"))
                                        .route(context,entity.target);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        CtjUtil.getInstance().postAct("bookshop_rank_module_book_click", "item_id",entity.docId);
                    }
                });
            }
        }
    }

    @Override
    public NestFullViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_shop_rank,parent,false);
        return new NestFullViewHolder(context,view);
    }

    @Override
    public int getItemCount() {
        return books != null ? books.size() : 0;
    }

    /**
     * Positions 0, 1 and 2 get the one, two and three rank drawables. Position 3 and later get no
     * call, so the image from the layout stays.
     */
    private void setRankIcon(int position,ImageView icon){
        switch (position){
            case 0:
                icon.setImageResource(R.drawable.ic_book_shop_rank_one);
                break;
            case 1:
                icon.setImageResource(R.drawable.ic_book_shop_rank_two);
                break;
            case 2:
                icon.setImageResource(R.drawable.ic_book_shop_rank_three);
                break;
            default:
                break;
        }
    }
}

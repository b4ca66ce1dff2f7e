/*
 * Binds a list of BookShopBookEntity items into cells of the item_book_shop_theme layout.
 * onCreateViewHolder inflates a cell, onBindViewHolder fills its cover, title and author and
 * attaches a click handler, and getItemCount reports the list size. The cover URL last loaded into
 * each ImageView is kept as a view tag, so a rebound cell reloads only when its URL changes. A
 * click routes to the entity's target through the "router" service, then posts a click event
 * carrying the area id.
 */
package eldara.business.bookshop.presentation.view.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import component.imageload.api.ImageDisplayer;

import java.util.List;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopBookEntity;

public class BookShopThemeAdapter extends BaseAdapter {

    private Context context;

    private List<BookShopBookEntity> bookList;

    /**
     * Read by each cell's click listener when the click happens, not when the cell is bound; null
     * until setAreaId is called.
     */
    private String areaId;

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public BookShopThemeAdapter(Context context, List<BookShopBookEntity> list) {
        this.context = context;
        this.bookList = list;
    }

    public BookShopThemeAdapter(Context context){
        this.context = context;
    }

    @Override
    public void onBindViewHolder(NestFullViewHolder holder, int position) {
       // With the single-argument constructor bookList stays null, so getItemCount returns 0 and
       // nothing is bound; a null entry leaves the cell's previous content untouched.
       if (bookList != null){
           final BookShopBookEntity entity = bookList.get(position);
           if (entity != null){
               ImageView ivBook = holder.findView(R.id.book_shop_theme_iv_book);
               TextView tvName = holder.findView(R.id.book_shop_theme_tv_name);
               TextView tvAuthor = holder.findView(R.id.book_shop_theme_tv_author);

               //loading标签为了防止图片闪烁
               String tag = (String) ivBook.getTag(R.id.image_tag);
               // The cast requires the cover ImageView to sit inside a LinearLayout in
               // item_book_shop_theme, otherwise it throws ClassCastException.
               LinearLayout.LayoutParams paramsBook = (LinearLayout.LayoutParams) ivBook.getLayoutParams();

               //针对5.0以下设置margin为0
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                   paramsBook.setMargins(0, 0, 0, 0);
               }
               ivBook.setLayoutParams(paramsBook);
               // Loads only when the cell has no tag yet or its tag differs from this entity's
               // URL; e.g. a recycled cell tagged a.jpg rebound to coverUrl a.jpg skips the load,
               // while coverUrl b.jpg loads and retags the view.
               if (TextUtils.isEmpty(tag)
                       || !TextUtils.isEmpty(tag) && !tag.equals(entity.coverUrl)) {
                   ImageDisplayer.with(context)
                           .load(entity.coverUrl)
                           .into(ivBook);
                   ivBook.setTag(R.id.image_tag, entity.coverUrl);
               }

               tvName.setText(entity.title);
               tvAuthor.setText(entity.author);

               holder.getItemView().setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       if (!TextUtils.isEmpty(entity.target)) {
                           // Routing and the stat post share one try block, so the click event is
                           // posted only if route returns without throwing, and any exception is
                           // printed rather than crashing the click.
                           try {
                               ((IRouter) ServiceTransfer.$()
                                       .getImplClass("router"))
                                       .route(context, entity.target);
                               CtjUtil.getInstance().postAct("bookshop_theme_module_book_click",
                                       "area_id", areaId, "item_id", entity.docId);
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                   }
               });
           }

       }
    }

    @Override
    public NestFullViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params while leaving
        // attachment to the caller.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_book_shop_theme, parent, false);
        return new NestFullViewHolder(context, view);
    }

    @Override
    public int getItemCount() {
        if (bookList != null){
            return bookList.size();
        } else {
            return 0;
        }
    }
}

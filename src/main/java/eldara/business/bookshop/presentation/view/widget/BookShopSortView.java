/*
 * Shows a grid of category entries with a see-more link that opens the category page in a web
 * view. setBookShopModelEntity hands the entity's books to a new BookShopSortAdapter on the
 * FlexGridView. onClick answers only the see-more view, building the page address through the
 * baseProApi service and navigating with ARouter.
 */
package eldara.business.bookshop.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Arrays;
import java.util.List;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopBookEntity;
import eldara.business.bookshop.data.model.BookShopModelEntity;
import eldara.business.bookshop.presentation.view.adapter.BookShopSortAdapter;

public class BookShopSortView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private FlexGridView gridView;

    private TextView seeMoreView;

    private BookShopSortAdapter adapter;

    public BookShopSortView(Context context) {
        this(context, null);
    }

    public BookShopSortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShopSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private BookShopModelEntity entity;

    public void setBookShopModelEntity(BookShopModelEntity entity) {
        this.entity = entity;
        if (gridView == null) {
            return;
        }

        // Arrays.asList wraps the entity's array without copying, and a fresh adapter replaces the
        // old one on each call.
        List<BookShopBookEntity> entities = Arrays.asList(this.entity.bookShopBookEntities);
        adapter = new BookShopSortAdapter(context, entities);
        gridView.setAdapter(adapter);
    }


    private void initView(Context context) {
        this.context = context;
        inflate(this.context, R.layout.layout_book_shop_sort, this);
        gridView = (FlexGridView) findViewById(R.id.book_shop_sort_bsgv);
        seeMoreView = (TextView) findViewById(R.id.book_shop_tv_see_more);
        // The view is its own click handler, so onClick tells sources apart by id.
        seeMoreView.setOnClickListener(this);

        // Posted once when the view is built.
        CtjUtil.getInstance().postAct("bookshop_sort_module_show");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.book_shop_tv_see_more) {
            // Nothing happens until an entity has been set.
            if (entity != null && context != null) {
                String url = ((IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi")).buildH5Url("/prohome/category/index");
                // Opens the route /webview/hybrid with the built address as its url extra.
                ARouter.getInstance().build("/webview/hybrid")
                        .withString("url", url).navigation();

                CtjUtil.getInstance().postAct("bookshop_sort_module_more_click");
            }
        }
    }
}

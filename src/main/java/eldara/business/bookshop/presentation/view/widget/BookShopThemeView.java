/*
 * Shows one bookshop theme block: a title, a note, a grid of books and a "more" link. The
 * constructors inflate the layout and look up the child views. setBookShopModeEntity then fills
 * the grid and texts from an entity and posts a show event. A tap on the "more" view routes to the
 * entity's list page and posts a click event. The entity stored by the setter is the state the
 * click handler reads, so a tap before any entity is set does nothing.
 */
package eldara.business.bookshop.presentation.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopModelEntity;
import eldara.business.bookshop.presentation.view.adapter.BookShopThemeAdapter;
import eldara.business.bookshop.presentation.view.adapter.IScrollListener;

public class BookShopThemeView extends RelativeLayout implements View.OnClickListener, IScrollListener {

    private FlexGridView gridView;
    private TextView moreView, contentView, titleView;

    private Context context;
    private BookShopModelEntity modelEntity;

    public BookShopThemeView(Context context) {
        super(context);
        initView(context);
    }

    public BookShopThemeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookShopThemeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each call builds a new adapter, and FlexGridView.setAdapter removes the old cells before
     * adding new ones, so repeated calls replace the grid rather than append to it. A null entity
     * is still stored but leaves the views untouched and posts no show event.
     */
    public void setBookShopModeEntity(BookShopModelEntity modelEntity) {
        this.modelEntity = modelEntity;
        if (null != gridView && null != this.modelEntity) {
            List bookShopBookEntities = Arrays.asList(this.modelEntity.bookShopBookEntities);
            BookShopThemeAdapter adapter = new BookShopThemeAdapter(context, bookShopBookEntities);
            adapter.setAreaId(this.modelEntity.columnId);
            gridView.setAdapter(adapter);

            if (null != contentView) {
                contentView.setText(this.modelEntity.specialNote);
            }

            if (null != titleView) {
                titleView.setText(this.modelEntity.columnName);
            }

            // BI
            CtjUtil.getInstance().postAct("bookshop_theme_module_show", "area_id", this.modelEntity.columnId);
        }
    }

    /**
     * Fills the grid from an adapter built with only the context; the texts stay as inflated and
     * no event is posted.
     */
    public void setTestBookShopModeEntity() {
        if (null != gridView) {
            gridView.setAdapter(new BookShopThemeAdapter(context));
        }
    }

    private void initView(Context context) {
        this.context = context;
        inflate(this.context, R.layout.layout_book_shop_theme, this);

        gridView = (FlexGridView) findViewById(R.id.book_shop_theme_bsgv);
        moreView = (TextView) findViewById(R.id.book_shop_theme_tv_more);
        contentView = (TextView) findViewById(R.id.book_shop_theme_content);
        titleView = (TextView) findViewById(R.id.book_shop_theme_title);

        // Only the "more" view gets this listener, which is why onClick checks for its id.
        moreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.book_shop_theme_tv_more == viewId && null != modelEntity && null != context) {
            ((IRouter) ServiceTransfer.$().getImplClass("router")).route(context, modelEntity.listPage);

            // BI
            CtjUtil.getInstance().postAct("bookshop_theme_module_more_click", "area_id", modelEntity.columnId);
        }
    }
}

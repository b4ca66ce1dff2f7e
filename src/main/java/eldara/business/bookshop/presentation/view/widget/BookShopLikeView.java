/*
 * Shows one row of recommended books in a three-column grid, with a column title and a change
 * button. The host supplies the row through setBookShopModelEntity and a ChangeLikeBookListener; a
 * tap on the button goes to the listener with this view, and updateLikeBooks takes the replacement
 * books. The entity is kept so new books can be written back into it and shown.
 */
package eldara.business.bookshop.presentation.view.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import service.extension.ctj.CtjUtil;

import uniform.custom.utils.ClickUtil;
import uniform.custom.utils.DeviceUtil;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopLikeResult;
import eldara.business.bookshop.data.model.BookShopModelEntity;
import eldara.business.bookshop.presentation.view.adapter.BookShopLikeAdapter;

public class BookShopLikeView extends RelativeLayout {

    //为了绑定数据
    private BookShopModelEntity entity;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private BookShopLikeAdapter adapter;

    private TextView columnNameView;
    private TextView changeButton;

    private Context context;


    private ChangeLikeBookListener changeListener;

    public void setChangeLikeBookListener(ChangeLikeBookListener listener) {
        changeListener = listener;
    }

    public void setBookShopModelEntity(BookShopModelEntity bookShopModelEntity) {
        entity = bookShopModelEntity;
        // A null entity is still stored, so a later updateLikeBooks does nothing.
        if (entity == null || recyclerView == null) {
            return;
        }
        adapter.setBooks(entity.bookShopBookEntities);
        adapter.notifyDataSetChanged();

        String columnName = entity.columnName;
        // An empty column name leaves the previous title in place.
        if (columnNameView != null && !TextUtils.isEmpty(columnName)) {
            columnNameView.setText(columnName);
        }
    }

    public BookShopLikeView(Context context) {
        super(context);
        initView(context);
    }

    public BookShopLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookShopLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private ScaleAnimation clickAnimation;


    private void bindClickListener() {
        changeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick(700)) return;//快速点击屏蔽
                playClickAnimation(v);
                if (changeListener != null) {
                    // The listener gets this view so the answer can be routed back to this row
                    // through updateLikeBooks.
                    changeListener.onChangeLikeBook(BookShopLikeView.this);
                }
                CtjUtil.getInstance().postAct("bookshop_like_module_change_click");
            }
        });
    }

    private void initView(Context context) {
        this.context = context;
        inflate(this.context, R.layout.layout_book_shop_like, this);
        recyclerView = (RecyclerView) findViewById(R.id.book_shop_rv);
        // Three books per grid row; auto-measure lets the grid size itself to its content.
        layoutManager = new GridLayoutManager(this.context, 3);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookShopLikeAdapter(this.context);
        recyclerView.setAdapter(adapter);
        int spacing = DeviceUtil.dp2px(16.0F);
        // Items are spaced by 16 dp through DividerGridItemDecoration.
        recyclerView.addItemDecoration(new DividerGridItemDecoration(spacing, -1));
        columnNameView = (TextView) findViewById(R.id.book_shop_like_tv_column_name);
        changeButton = (TextView) findViewById(R.id.book_shop_like_tv_change);

        bindClickListener();
        // The show event is posted once per constructed view, whether or not data ever arrives.
        CtjUtil.getInstance().postAct("bookshop_like_module_show");
    }

    public void updateLikeBooks(BookShopLikeResult result) {
        if (entity != null) {
            // Writes the new books into the held entity itself, so anything else holding that
            // entity sees them too.
            entity.bookShopBookEntities = result.bookShopBookEntities;
            if (entity.bookShopBookEntities != null && recyclerView != null) {
                adapter.setBooks(entity.bookShopBookEntities);
                adapter.notifyDataSetChanged();
            }
        }

    }


    private void playClickAnimation(View v) {
        if (v != null) {
            // Built on the first tap and reused after that.
            if (clickAnimation == null) {
                // Shrinks the button to 80% about its centre over 200 ms and does not keep the end
                // state.
                clickAnimation = new ScaleAnimation(
                        1f, 0.8f, 1f, 0.8f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                clickAnimation.setDuration(200);
                clickAnimation.setFillAfter(false);
                clickAnimation.setRepeatMode(Animation.RESTART);
                clickAnimation.setRepeatMode(Animation.REVERSE);
            }
            v.startAnimation(clickAnimation);
        }
    }

    /**
     * 点击【换一换】的回调
     */
    public interface ChangeLikeBookListener {
        void onChangeLikeBook(BookShopLikeView view);
    }


}

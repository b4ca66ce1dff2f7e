/*
 * Shows ranking lists as scrollable tabs over a ViewPager, one page per BookShopRankEntity.
 * setBookShopRankEntity copies the entries into RankViewPagerAdapter and links the TabLayout,
 * which takes each tab label from getPageTitle, the entry's columnName. Each page is a
 * FlexLineView of that entry's books with a footer that routes to the entry's listPage. Tab
 * selections and footer clicks post events carrying the tab text or column name.
 */
package eldara.business.bookshop.presentation.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;

import uniform.custom.utils.DeviceUtil;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopBookEntity;
import eldara.business.bookshop.data.model.BookShopRankEntity;
import eldara.business.bookshop.presentation.view.adapter.BookShopRankAdapter;

public class BookShopRankView extends LinearLayout {

    private Context context;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RankViewPagerAdapter adapter;


    private BookShopRankEntity[] rankEntities;

    public BookShopRankView(Context context) {
        this(context, null);
    }

    public BookShopRankView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShopRankView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setBookShopRankEntity(BookShopRankEntity[] entities) {
        this.rankEntities = entities;
        // A null array is stored but leaves the tabs and pages as they were.
        if (viewPager == null || tabLayout == null||rankEntities==null) {
            return;
        }
        adapter.updateEntities(entities);
        // setupWithViewPager runs after the adapter has its entries, so the tabs are made from the
        // new titles; it runs again on every call.
        tabLayout.setVisibility(VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    void initView(Context context) {
        this.context = context;
        inflate(this.context, R.layout.layout_book_shop_chart, this);
        tabLayout = (TabLayout) findViewById(R.id.book_shop_chart_tl);
        viewPager = (ViewPager) findViewById(R.id.book_shop_chart_vp);
        int pageNumLimit = 2;
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(pageNumLimit);
        adapter = new RankViewPagerAdapter(this.context);
        viewPager.setAdapter(adapter);

        CtjUtil.getInstance().postAct("bookshop_rank_module_show");

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab text is the entry's columnName, set through getPageTitle.
                String tabText = tab.getText().toString();
                CtjUtil.getInstance().postAct("bookshop_rank_module_tab_click",
                        "item_id", tabText);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    class RankViewPagerAdapter extends PagerAdapter {

        /**
         * Copy of the entries; cleared and refilled on each update.
         */
        private List<BookShopRankEntity> entityList;

        public RankViewPagerAdapter(Context context) {
            entityList = new LinkedList<>();
            this.context = context;
        }

        public void updateEntities(BookShopRankEntity[] entities) {
            entityList.clear();
            // Arrays.asList gives a list view of the array and addAll copies its elements, so
            // later changes to the array's slots do not reach the pages.
            List<BookShopRankEntity> rankEntities = Arrays.asList(entities);
            entityList.addAll(rankEntities);
            notifyDataSetChanged();
        }

        /**
         * Its own context, set by the constructor; it hides the outer view's field of the same
         * name.
         */
        private Context context;

        @Override
        public int getCount() {
            return (entityList != null) ? entityList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are built from the entries, so new entries build them all again.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            FlexLineView lineView = null;
            if (context == null || entityList == null) {
                return null;
            }
            final BookShopRankEntity entity = entityList.get(pos);
            if (entity == null) {
                return null;
            }
            // 没有书籍时不添加空视图
            if (entity.bookShopBookEntities == null) {
                return null;
            }
            if (context == null) {
                return null;
            }
            List<BookShopBookEntity> books = Arrays.asList(entity.bookShopBookEntities);
            lineView = new FlexLineView(context);

            // Rows of the line view are spaced 25 dp apart vertically.
            lineView.setVerticalSpacing(DeviceUtil.dp2px(25.0F));


            // Inflated without a parent, then handed to the line view as its footer.
            View more = LayoutInflater.from(context).inflate(R.layout.item_book_shop_rank_more, null);
            lineView.setFooterView(more);

            // Each page gets its own BookShopRankAdapter over that entry's books.
            BookShopRankAdapter adapter = new BookShopRankAdapter(context, books);
            lineView.setAdapter(adapter);
            lineView.getLayoutParams();

            // The final entity is captured so the footer opens this page's listPage and reports
            // its columnName.
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IRouter) ServiceTransfer.$().getImplClass("router")).route(context, entity.listPage);
                    CtjUtil.getInstance().postAct("bookshop_rank_module_more_click",
                            "item_id", entity.columnName);
                }
            });
            container.addView(lineView);
            return lineView;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the list give an empty title.
            return (entityList != null && position < entityList.size()) ? entityList.get(position).columnName : "";
        }
    }

}

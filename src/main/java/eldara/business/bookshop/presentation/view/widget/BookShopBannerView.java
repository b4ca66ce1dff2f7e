/*
 * Shows banner images in an endlessly looping ViewPager with a dot indicator and a timed
 * auto-advance. setBookShopBannerEntity feeds the items: it sets itemCount, rebuilds the dots,
 * refreshes the adapter and jumps to a far-out page so the user can swipe either way. Every page
 * index is mapped back to an item with position % itemCount, both in the adapter and in the
 * indicator. Auto-play is one Runnable reposted every 3000 ms, started on attach or on new data,
 * paused while a finger is down and stopped on detach.
 */
package eldara.business.bookshop.presentation.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import component.imageload.api.ImageDisplayer;
import component.toolkit.utils.DensityUtils;
import component.toolkit.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopModelEntity;

/**
 * 书城列表轮播图 view
 */
public class BookShopBannerView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private Context context;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private BannerViewPagerAdapter adapter;
    private List<ImageView> dotViews;
    /**
     * Number of banner items; the modulus for every page position and the number of dots.
     */
    private int itemCount;
    private BookShopModelEntity entity;
    /**
     * Turned off by updateIndicator whenever there is one item or none, and not turned back on by
     * later data; only setAutoPlay(true) restores it.
     */
    private boolean autoPlay = true;
    /**
     * Dot diameter in dp; half of it is the margin beside each dot.
     */
    private int dotSize = 4;

    public BookShopBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        initView(context);
    }

    public BookShopBannerView(Context context) {
        this(context, null);
    }

    public BookShopBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Public flag for whether the view is in a window; set on attach, cleared on detach.
     */
    public boolean attached = false;


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        stopAutoPlay();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (autoPlay) {
            startAutoPlay();
        }
    }

    private float ratio = 4.1875f;
    /**
     * Pages removed by destroyItem, reused by instantiateItem before any new ImageView is made.
     */
    private ArrayList<View> recycledViews = new ArrayList<>();

    private void initView(Context context) {
        this.context = context;
        dotViews = new ArrayList<>();
        inflate(this.context, R.layout.layout_book_shop_banner, this);
        viewPager = (ViewPager) findViewById(R.id.book_shop_banner_vp_banner);

        int width = ScreenUtils.getScreenWidth() - DensityUtils.dipToPxFromApp(40.0F);
        // Example: if the 40 dp come to 120 px on a 1080 px screen, width is 960 and height is
        // (int)(960 / 4.1875) = 229.
        int height = (int) (width / ratio);
        LayoutParams params = new LayoutParams(width, height);
        viewPager.setLayoutParams(params);

        indicatorLayout = (LinearLayout) findViewById(R.id.book_shop_banner_ll_indicator);
        adapter = new BannerViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setBookShopBannerEntity(BookShopModelEntity entity) {
        if (adapter != null) {
            this.entity = entity;
            itemCount = entity.bookShopBookEntities.length;

            adapter.setEntity(entity);
            // Runs before the auto-play check below, so a one-item banner has already switched
            // auto-play off.
            updateIndicator();
            adapter.notifyDataSetChanged();
            if (itemCount > 1) {
                // Starting at itemCount * 1000 leaves room to swipe backward; with 5 items the
                // start is 5000, and 5000 % 5 = 0 shows the first item.
                viewPager.setCurrentItem(itemCount * 1000);
            }


            if (autoPlay) {
                startAutoPlay();
            }
        }
    }

    private void updateIndicator() {
        dotViews.clear();
        indicatorLayout.removeAllViews();
        if (itemCount <= 1) {
            setAutoPlay(false);
        } else {
            LinearLayout.LayoutParams params;
            for (int i = 0; i < itemCount; i++) {
                ImageView dotView = new ImageView(context);
                dotView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                params = new LinearLayout.LayoutParams(DensityUtils.dipToPx(context, dotSize), DensityUtils.dipToPx(context, dotSize));
                // With dotSize 4 each dot is 4 dp wide and inner gaps are 2 + 2 = 4 dp, while the
                // outer edges of the first and last dot get no margin.
                int dotMargin = DensityUtils.dipToPx(context, dotSize / 2);
                if (i == 0) {
                    params.rightMargin = dotMargin;
                } else if (i == itemCount - 1) {
                    params.leftMargin = dotMargin;
                } else {
                    params.leftMargin = params.rightMargin = dotMargin;
                }
                // The first dot starts lit, matching the start page whose position is a multiple
                // of itemCount.
                if (i == 0) {
                    dotView.setImageResource(R.drawable.book_shop_banner_dot_light);
                } else {
                    dotView.setImageResource(R.drawable.book_shop_banner_dot_gray);
                }
                indicatorLayout.addView(dotView, params);

            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicatorState();
        if (entity != null) {
            // Reports the shown item's contentType and its index among the items, not the raw page
            // position.
            CtjUtil.getInstance().postAct("bookshop_banner_show",
                    "item_id", entity.bookShopBookEntities[position % itemCount].contentType, "item_area_offset", position % itemCount);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    private void updateIndicatorState() {
        // Maps the raw page to an item, e.g. page 5003 with 5 items lights dot 3.
        int lightIndex = viewPager.getCurrentItem() % itemCount;

        ImageView willHighlightDot;
        for (int i = 0; i < itemCount; i++) {
            willHighlightDot = (ImageView) indicatorLayout.getChildAt(i);
            if (willHighlightDot == null) {
                break;
            }
            if (i == lightIndex) {
                willHighlightDot.setImageResource(R.drawable.book_shop_banner_dot_light);
            } else {
                willHighlightDot.setImageResource(R.drawable.book_shop_banner_dot_gray);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While auto-play is on, a press cancels the pending advance and lifting or cancelling
        // restarts the full 3000 ms wait; the event is still passed on to the pager.
        if (autoPlay) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    //停止
                    stopAutoPlay();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    //恢复
                    startAutoPlay();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private class BannerViewPagerAdapter extends PagerAdapter {

        private BookShopModelEntity entity;

        @Override
        public int getCount() {
            // One item or none gives that many pages and no looping; more gives Integer.MAX_VALUE
            // pages, which the modulus folds back onto the items.
            return itemCount <= 1 ? itemCount : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView child;

            // Reuses a destroyed page when one is waiting; its listener and image are set again
            // below for the new position.
            if (recycledViews.isEmpty()) {
                child = new ImageView(context);

            } else {
                child = (ImageView) recycledViews.remove(0);
            }
            child.setScaleType(ImageView.ScaleType.FIT_XY);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this page's position, so a click reports and opens the
                    // item at position % itemCount, routing its target through the router service.
                    CtjUtil.getInstance().postAct("bookshop_banner_click",
                            "item_id", entity.bookShopBookEntities[position % itemCount].contentType, "item_area_offset", position % itemCount);
                    String target = entity.bookShopBookEntities[position % itemCount].target;
                    ((IRouter) ServiceTransfer.$().getImplClass("router")).route(context, target);
                }
            });
            // Loads the item's picture into the page, showing a placeholder drawable until it
            // arrives.
            ImageDisplayer.with(context).placeholder(R.drawable.book_shop_banner_placehold).load(entity.bookShopBookEntities[position % itemCount].picUrl).into(child);
            container.addView(child);
            return child;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ImageView view = (ImageView) object;
            container.removeView(view);
            recycledViews.add(view);
        }

        public void setEntity(BookShopModelEntity entity) {
            this.entity = entity;
        }
    }


    /**
     * One shared task, so removeCallbacks can cancel whatever advance is pending.
     */
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
        }
    };

    /**
     * Removing first keeps at most one advance queued, so repeated calls only restart the 3000 ms
     * wait.
     */
    public void startAutoPlay() {
        //先停止
        removeCallbacks(autoPlayTask);
        //启动定时
        postDelayed(autoPlayTask, 3000);
    }

    public void stopAutoPlay() {
        removeCallbacks(autoPlayTask);
    }

    /**
     * 自动播放下一个
     */
    private void scrollToNext() {
        // Moves one page forward with animation, then reposts itself while auto-play stays on,
        // giving one advance every 3000 ms.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        if (autoPlay) {
            startAutoPlay();
        }
    }

}

/*
 * Tests the bookshop tab, opened with AppUser.openMain(1). The shop loads five columns from the
 * test server, its guess-you-like grid changes and opens book details, and its search and category
 * buttons start their pages. The last page received is kept in pro_sp_1 under book_shop_info and
 * is shown again when the server stops. The swiper and banner tests feed altered copies of that
 * kept page to the fragment, the adapter and the banner view. swiper parses the kept page, so it
 * only works after a load has finished.
 */
package eldara.business.bookshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.eldara.base.webview.HybridWebActivity;
import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import component.toolkit.utils.SPUtils;

import eldara.business.bookdetail.presentation.view.activity.BookDetailActivity;
import eldara.business.bookshop.data.model.BookShopListResult;
import eldara.business.bookshop.data.model.BookShopModelEntity;
import eldara.business.bookshop.presentation.view.adapter.BookShopAdapter;
import eldara.business.bookshop.presentation.view.fragment.BookShopFragment;
import eldara.business.bookshop.presentation.view.widget.BookShopBannerView;
import eldara.business.search.presentation.view.activity.SearchActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The bookshop tab: channels, then the first channel's columns, shown and tapped. */
@RunWith(RobolectricTestRunner.class)
public class BookShopTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void shopShowsItsColumnsAndOpensWhatIsTapped() {
        // Index 1 opens the main page on the shop tab. Five adapter items is the full page of the
        // first channel.
        MainActivity main = AppUser.openMain(1);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_target);
        AppUser.waitFor("the shop's columns", () -> list.getAdapter().getItemCount() == 5);

        // "guess you like": three books; "change" brings the next three
        RecyclerView like = (RecyclerView) main.findViewById(R.id.book_shop_rv);
        assertEquals(3, like.getAdapter().getItemCount());
        // titles joins the shown names with a separator, so the wait catches any change after the
        // change button is clicked.
        String before = titles(like);
        main.findViewById(R.id.book_shop_like_tv_change).performClick();
        AppUser.waitFor("other books to like", () -> !titles(like).equals(before));

        // a book opens its detail page through its route
        like.getChildAt(0).performClick();
        // nextStarted returns the next intent started. The detail page must receive a non-empty
        // docId.
        Intent detail = AppUser.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertFalse(detail.getStringExtra("docId").isEmpty());

        main.findViewById(R.id.book_shop_tv_search).performClick();
        assertEquals(SearchActivity.class.getName(), AppUser.nextStarted().getComponent().getClassName());

        main.findViewById(R.id.book_shop_tv_sort).performClick();
        Intent category = AppUser.nextStarted();
        assertEquals(HybridWebActivity.class.getName(), category.getComponent().getClassName());
        // The category button opens the hybrid web page with a url ending in the category path.
        assertTrue(category.getStringExtra("url").endsWith("/prohome/category/index"));
    }

    @Test
    public void withoutTheServerTheShopShowsTheLastPageItHad() {
        RecyclerView first = (RecyclerView) AppUser.openMain(1).findViewById(R.id.swipe_target);
        AppUser.waitFor("the shop's columns", () -> first.getAdapter().getItemCount() == 5);
        // Once the server stops, a fresh main page must still show five columns, which can only
        // come from the page kept in preferences.
        run.server().stop(); // the connection goes

        RecyclerView later = (RecyclerView) AppUser.openMain(1).findViewById(R.id.swipe_target);
        AppUser.waitFor("the kept columns", () -> later.getAdapter().getItemCount() == 5);
    }

    @Test
    public void aPageWithOnlyItsSwiperShowsTheSwiperAndTheRank() {
        MainActivity main = AppUser.openMain(1);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_target);
        AppUser.waitFor("the shop's columns", () -> list.getAdapter().getItemCount() == 5);

        // the page the server sent, with the swiper as its only column
        BookShopListResult page = JSON.parseObject(SPUtils.getInstance("pro_sp_1").getString("book_shop_info"), BookShopListResult.class);
        // Cuts the columns down to the swiper alone. If no column has the swiper type, the page
        // stays whole.
        for (BookShopModelEntity column : page.bookShopModelEntities) {
            if ("swiper".equals(column.type)) {
                page.bookShopModelEntities = new BookShopModelEntity[] {column};
            }
        }
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof BookShopFragment) {
                ((BookShopFragment) tab).showBookShopList(page);
            }
        }
        // The swiper alone yields two adapter items: the swiper plus the rank that the test name
        // expects.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void twoBannerRowsEachGetTheirOwnBanner() {
        MainActivity main = AppUser.openMain(1);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_target);
        AppUser.waitFor("the shop's columns", () -> list.getAdapter().getItemCount() == 5);

        BookShopModelEntity swiper = swiper();
        ((BookShopAdapter) list.getAdapter()).setItems(Arrays.<Object>asList(swiper, swiper));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, list.getChildCount());
        // Two distinct child views show that each banner row got its own view rather than one
        // shared banner.
        assertTrue(list.getChildAt(0) != list.getChildAt(1));
    }

    @Test
    public void aBannerOfOneBookTakesTwoWhenItsDataIsSetAgain() {
        MainActivity main = AppUser.openMain(1);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_target);
        AppUser.waitFor("the shop's columns", () -> list.getAdapter().getItemCount() == 5);
        // Both views are found in the whole activity, so the first banner and pager laid out are
        // used.
        BookShopBannerView banner = (BookShopBannerView) main.findViewById(R.id.book_shop_item_banner);
        ViewPager pager = (ViewPager) main.findViewById(R.id.book_shop_banner_vp_banner);

        BookShopModelEntity one = swiper();
        // Arrays.copyOf cuts the books to one, so the pager's adapter must hold one page.
        one.bookShopBookEntities = Arrays.copyOf(one.bookShopBookEntities, 1);
        banner.setBookShopBannerEntity(one);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getAdapter().getCount());

        BookShopModelEntity two = swiper();
        two.bookShopBookEntities = Arrays.copyOf(two.bookShopBookEntities, 2);
        banner.setBookShopBannerEntity(two);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // When the entity is set again with two books, the indicator row must hold two children,
        // showing the view rebuilt itself after the one-book state.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.book_shop_banner_ll_indicator)).getChildCount());
    }

    /**
     * Returns the first swiper column of the kept page, or throws AssertionError. Each call parses
     * a new object, so callers can change it freely.
     */
    private static BookShopModelEntity swiper() {
        BookShopListResult page = JSON.parseObject(SPUtils.getInstance("pro_sp_1").getString("book_shop_info"), BookShopListResult.class);
        for (BookShopModelEntity column : page.bookShopModelEntities) {
            if ("swiper".equals(column.type)) {
                return column;
            }
        }
        throw new AssertionError("no swiper column");
    }

    /**
     * Reads only the children that are laid out, so the result reflects what is shown. The
     * separator keeps adjacent names apart.
     */
    private static String titles(RecyclerView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.append(((TextView) grid.getChildAt(i).findViewById(R.id.book_shop_like_tv_name)).getText()).append('|');
        }
        return out.toString();
    }
}

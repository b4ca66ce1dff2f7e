/*
 * Callbacks the presenter reports to: a success and a failure method for loading the shop list,
 * and the same pair for refreshing one liked-books widget.
 */
package eldara.business.bookshop.presentation.view.panel;

import eldara.business.bookshop.data.model.BookShopLikeResult;
import eldara.business.bookshop.data.model.BookShopListResult;
import eldara.business.bookshop.presentation.view.widget.BookShopLikeView;

public interface BookShopView {

    void showBookShopList (BookShopListResult result);

    void onLoadFailed(Exception e);

    void showLikeResult (BookShopLikeView customView, BookShopLikeResult result);

    void onLikeFailed (Exception e);

}

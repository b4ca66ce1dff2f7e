/*
 * Data-layer contract with the same three requests as RestApi but its own callback types.
 * BookShopRepository, BookShopCloudDataSource and BookShopLocalDataSource implement it, so the
 * repository can hold the other two as interchangeable sources. Results are delivered through the
 * callback passed in, not returned.
 */
package eldara.business.bookshop.data.repository;

import eldara.business.bookshop.data.model.BookChannelResult;
import eldara.business.bookshop.data.model.BookShopLikeResult;
import eldara.business.bookshop.data.model.BookShopListResult;

public interface BookShopDataSource {
    interface GetBookShopInfoCallBack {
        void onSuccess(BookShopListResult bookShopListResult);

        void onError(Exception e);

    }

    void getBookShopInfo(String channelId, GetBookShopInfoCallBack callBack);
    interface ChangeLikeBookCallBack {
        void onSuccess(BookShopLikeResult bookShopLikeResult);

        void onError(Exception e);

    }

    /**
     * columnId is passed through unchanged and ends up as the column_id request parameter.
     */
    void changeLikeBook(String channelId, String columnId, ChangeLikeBookCallBack callBack);

    /**
     * Same shape as RestApi.GetBookChannel, but the two types are distinct, so implementations
     * must adapt one to the other.
     */
    interface GetBookChannelCallBack {
        void onSuccess(BookChannelResult bookChannelResult);

        void onError(Exception e);

    }

    void getBookChannel(GetBookChannelCallBack callBack);
}

/*
 * Network contract for the book shop. Each request method reports once through its own callback
 * interface: onSuccess carries a parsed model and onError carries the exception.
 */
package eldara.business.bookshop.data.net;

import eldara.business.bookshop.data.model.BookChannelResult;
import eldara.business.bookshop.data.model.BookShopLikeResult;
import eldara.business.bookshop.data.model.BookShopListResult;

public interface RestApi {
    interface GetBookShopInfoCallBack {
        void onSuccess(BookShopListResult bookShopListResult);

        void onError(Exception e);

    }

    void getBookShopInfo(String channelId, GetBookShopInfoCallBack callBack);

    interface ChangeLikeBookCallBack {
        void onSuccess(BookShopLikeResult bookShopLikeResult);

        void onError(Exception e);

    }

    void changeLikeBook(String channelId, String columnId, ChangeLikeBookCallBack callBack);

    interface GetBookChannel {
        void onSuccess(BookChannelResult bookChannelResult);

        void onError(Exception e);

    }

    /**
     * Takes no channel argument; one request returns the list of all channels.
     */
    void getBookChannel(GetBookChannel getBookChannel);
}

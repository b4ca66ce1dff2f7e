/*
 * Adapts RestApi to BookShopDataSource. Each method calls the matching RestApi method with an
 * anonymous callback that forwards onSuccess and onError unchanged, because the two interfaces
 * declare separate callback types of the same shape. It adds no storing, retrying or error
 * handling of its own, so callers see RestApi's behaviour, such as wrapped exceptions from swaps.
 */
package eldara.business.bookshop.data.repository.source;

import eldara.business.bookshop.data.model.BookChannelResult;
import eldara.business.bookshop.data.model.BookShopLikeResult;
import eldara.business.bookshop.data.model.BookShopListResult;
import eldara.business.bookshop.data.net.RestApi;
import eldara.business.bookshop.data.repository.BookShopDataSource;

public class BookShopCloudDataSource implements BookShopDataSource {
    private final RestApi restApi;

    public BookShopCloudDataSource(RestApi restApi){
        this.restApi=restApi;
    }


    @Override
    public void getBookShopInfo(String channelId, final GetBookShopInfoCallBack callBack) {
        restApi.getBookShopInfo(channelId, new RestApi.GetBookShopInfoCallBack() {
            @Override
            public void onSuccess(BookShopListResult bookShopListResult) {
                // callBack is not checked for null here; a null callback fails only when a result
                // arrives, not at the call.
                callBack.onSuccess(bookShopListResult);
            }

            @Override
            public void onError(Exception e) {
                // The exception is forwarded as received, so any wrapping done by RestApiImpl
                // reaches the caller intact.
                callBack.onError(e);
            }
        });
    }

    @Override
    public void changeLikeBook(String channelId, String columnId, final ChangeLikeBookCallBack callBack) {
        // columnId is handed on to RestApi unchanged.
        restApi.changeLikeBook(channelId, columnId, new RestApi.ChangeLikeBookCallBack() {
            @Override
            public void onSuccess(BookShopLikeResult bookShopLikeResult) {
                callBack.onSuccess(bookShopLikeResult);
            }

            @Override
            public void onError(Exception e) {
                callBack.onError(e);
            }
        });
    }

    @Override
    public void getBookChannel(final GetBookChannelCallBack callBack) {
        // RestApi's channel callback type is named GetBookChannel, without the CallBack suffix of
        // the other two, and it is adapted to GetBookChannelCallBack here.
        restApi.getBookChannel(new RestApi.GetBookChannel() {
            @Override
            public void onSuccess(BookChannelResult bookChannelResult) {
                callBack.onSuccess(bookChannelResult);
            }

            @Override
            public void onError(Exception e) {
                callBack.onError(e);
            }
        });
    }
}

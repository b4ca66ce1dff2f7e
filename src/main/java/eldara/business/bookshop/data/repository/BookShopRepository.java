/*
 * Puts a remote and a local BookShopDataSource behind the same interface. A book shop page request
 * tries the remote source, then the local stored copy, then the remote source once more. Column
 * swaps and channel lists go straight to the remote source.
 */
package eldara.business.bookshop.data.repository;

import eldara.business.bookshop.data.model.BookShopListResult;
import eldara.business.bookshop.data.repository.source.BookShopLocalDataSource;

public class BookShopRepository implements BookShopDataSource {
    private BookShopDataSource remoteDataSource;

    private BookShopLocalDataSource localDataSource;

    public BookShopRepository(BookShopDataSource remoteDataSource, BookShopLocalDataSource localDataSource){
        this.remoteDataSource=remoteDataSource;
        this.localDataSource=localDataSource;
    }

    @Override
    public void getBookShopInfo(final String channelId, final GetBookShopInfoCallBack callBack) {
        remoteDataSource.getBookShopInfo(channelId, new GetBookShopInfoCallBack() {
            @Override
            public void onSuccess(BookShopListResult bookShopListResult) {
                // Only this first success path checks callBack for null; the fallback and retry
                // paths call it directly.
                if (callBack != null){
                    callBack.onSuccess(bookShopListResult);
                }
            }

            @Override
            public void onError(Exception e) {
                // fall back to the cached result, then retry the remote source once
                localDataSource.getBookShopInfo(channelId, new GetBookShopInfoCallBack() {
                    @Override
                    public void onSuccess(BookShopListResult bookShopListResult) {
                        // The local source reads one stored result whatever the channel, so the
                        // page delivered here may belong to a channel other than channelId.
                        callBack.onSuccess(bookShopListResult);
                    }

                    @Override
                    public void onError(Exception e) {
                        // The retry hands callBack straight to the remote source, so no further
                        // fallback follows. For example: remote fails, nothing is stored ("local
                        // book info is empty"), the retry fails, and the caller gets the retry's
                        // exception.
                        remoteDataSource.getBookShopInfo(channelId,callBack);
                    }
                });
            }
        });
    }

    @Override
    public void changeLikeBook(final String channelId, String columnId, final ChangeLikeBookCallBack callBack) {
        // No fallback here; the local source's changeLikeBook and getBookChannel never call their
        // callbacks.
        remoteDataSource.changeLikeBook(channelId,columnId,callBack);
    }

    @Override
    public void getBookChannel(GetBookChannelCallBack callBack) {
        remoteDataSource.getBookChannel(callBack);
    }
}

/*
 * Local-side data source that builds on RestApi like the cloud source and serves local reads.
 * getLocalOnOfflineBooks goes through getLocalBooks, and getBookDeskWrappers goes through
 * getDeskBooks. Both relay the RestApi outcome into the bookshelf callback and drop it when the
 * callback is null. The repository reaches these two methods through its concrete-typed local
 * field, since neither is on the interface.
 */
package eldara.business.bookshelf.data.repository.source;

import java.util.List;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.data.net.RestApi;
import eldara.business.bookshelf.data.repository.BookShelfDataSource;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;

/**
 * 本地数据源；
 * 配合RestApi实现数据请求；
 */

public class BookShelfNativeDataSource implements BookShelfDataSource {

    /**
     * Set once in the constructor and used by both local reads.
     */
    private final RestApi restApi;

    public BookShelfNativeDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public void getWelcomeBook(GetWelcomeBookCallback callback) {}

    @Override
    public void getUpdateBooks(GetUpdateBookCallback callback) {}

    @Override
    public void getOnOfflineBooks(GetOnOfflineBookCallback callback, int offset, int limit) {
    }

    /**
     * offset and limit go to RestApi.getLocalBooks in that order. A null callback drops
     * the result in both outcomes.
     */
    public void getLocalOnOfflineBooks(final GetOnOfflineBookCallback callback, int offset, int limit) {
        // The RestApi callback type differs from the bookshelf one, so this anonymous class
        // converts between them.
        restApi.getLocalBooks(new RestApi.GetOnOfflineBookCallback() {
            @Override
            public void onSuccess(List<OfflineBook> books) {
                if(callback!=null) {
                    callback.onSuccess(books);
                }
            }

            @Override
            public void onError(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        }, offset, limit);
    }

    @Override
    public void addToDesk(AddToDeskCallback callback, OfflineBook book) {}

    @Override
    public void getTime(GetTimeCallback callback) {}

    @Override
    public void getWelcomeTime(GetWelcomeTimeCallback callback) {}

    /**
     * page, size and orderBy reach getDeskBooks unchanged, ahead of the callback. The list of
     * BookDeskWrapper objects or the exception is relayed back to the caller.
     */
    public void getBookDeskWrappers(int page, int size, String orderBy, final GetWrapperCallback callback){
        restApi.getDeskBooks(page, size, orderBy, new RestApi.GetWrapperCallback() {
            @Override
            public void onSuccess(List<BookDeskWrapper> books) {
                if(callback!=null){
                    callback.onSuccess(books);
                }
            }

            @Override
            public void onError(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void getOperation(GetOperationCallback callback) {}
}

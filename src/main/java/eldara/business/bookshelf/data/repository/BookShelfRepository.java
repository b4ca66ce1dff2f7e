/*
 * Front for bookshelf data that hides where each request is served. Most operations go to the
 * remote source, while the local offline-book list and the desk wrappers go to the native source.
 * Each wrapped call passes a fresh anonymous callback that forwards the outcome to the caller's
 * callback and skips it when that callback is null. A null callback therefore silently drops both
 * success and error. Apart from the two sources set at construction, no state is kept between
 * calls.
 */
package eldara.business.bookshelf.data.repository;

import java.util.List;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.data.model.TimeData;
import eldara.business.bookshelf.data.model.UpdateResult;
import eldara.business.bookshelf.data.model.WelcomeData;
import eldara.business.bookshelf.data.repository.source.BookShelfNativeDataSource;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;

public class BookShelfRepository implements BookShelfDataSource {

    /**
     * Typed as the interface, so any BookShelfDataSource implementation, such as the cloud source,
     * can be plugged in.
     */
    private BookShelfDataSource remoteSource;
    /**
     * Typed as the concrete class because getLocalOnOfflineBooks and getBookDeskWrappers exist
     * only there and not on the interface.
     */
    private BookShelfNativeDataSource localSource;

    /**
     * Neither argument is checked; a null source fails with NullPointerException on the first call
     * routed to it.
     */
    public BookShelfRepository(BookShelfDataSource remote, BookShelfNativeDataSource local) {
        this.remoteSource = remote;
        this.localSource = local;
    }

    @Override
    public void getWelcomeBook(final GetWelcomeBookCallback callback) {
        remoteSource.getWelcomeBook(new GetWelcomeBookCallback() {
            @Override
            public void onSuccess(WelcomeData bean) {
                if(callback!=null){
                    callback.onSuccess(bean);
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
    public void getUpdateBooks(final GetUpdateBookCallback callback) {
        remoteSource.getUpdateBooks(new GetUpdateBookCallback() {
            @Override
            public void onSuccess(List<UpdateResult> results) {
                if(callback!=null){
                    callback.onSuccess(results);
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
    public void getOnOfflineBooks(final GetOnOfflineBookCallback callback, int page, int limit) {
        remoteSource.getOnOfflineBooks(new GetOnOfflineBookCallback() {
            @Override
            public void onSuccess(List<OfflineBook> books) {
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
        }, page, limit);
    }

    /**
     * Not part of the interface. It reads from the native source instead of the remote one, with
     * the same callback shape as getOnOfflineBooks. The value named page here arrives in the
     * native source as its offset parameter.
     */
    public void getLocalOnOfflineBooks(final GetOnOfflineBookCallback callback, int page, int limit) {
        localSource.getLocalOnOfflineBooks(new GetOnOfflineBookCallback() {
            @Override
            public void onSuccess(List<OfflineBook> books) {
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
        }, page, limit);
    }

    @Override
    public void addToDesk(final AddToDeskCallback callback, OfflineBook book) {
        remoteSource.addToDesk(new AddToDeskCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if(callback!=null){
                    callback.onResult(isSuccess);
                }
            }
        },book);
    }

    @Override
    public void getTime(final GetTimeCallback callback) {
        remoteSource.getTime(new GetTimeCallback() {
            @Override
            public void onSuccess(TimeData bean) {
                if(callback!=null){
                    callback.onSuccess(bean);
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
    public void getWelcomeTime(final GetWelcomeTimeCallback callback) {
        remoteSource.getWelcomeTime(new GetWelcomeTimeCallback() {
            @Override
            public void onSuccess(int days) {
                if(callback!=null){
                    callback.onSuccess(days);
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

    /**
     * Routes to the native source, passing page, size and orderBy on as given. The wrapper list or
     * exception comes back through the same null-skipping relay as the other methods.
     */
    public void getBookDeskWrappers(int page, int size, String orderBy, final GetWrapperCallback callback){
        localSource.getBookDeskWrappers(page, size, orderBy, new GetWrapperCallback() {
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
    public void getOperation(GetOperationCallback callback) {
        // No wrapper here: the remote source receives the caller's callback object itself, so
        // handling a null callback is left to that source.
        remoteSource.getOperation(callback);
    }
}

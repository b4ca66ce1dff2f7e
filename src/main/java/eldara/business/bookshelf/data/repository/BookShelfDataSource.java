/*
 * Defines the asynchronous contract for bookshelf data. Each operation takes a callback and
 * returns nothing. Its outcome arrives through that callback, either as onSuccess with the loaded
 * value or as onError with the exception. The repository and both data sources implement it, and
 * the repository delegates each call to one of the sources.
 */
package eldara.business.bookshelf.data.repository;

import java.util.List;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.data.model.TimeData;
import eldara.business.bookshelf.data.model.UpdateResult;
import eldara.business.bookshelf.data.model.WelcomeBook;
import eldara.business.bookshelf.data.model.WelcomeData;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;

public interface BookShelfDataSource {

    interface GetWelcomeBookCallback{
        void onSuccess(WelcomeData bean);

        void onError(Exception e);
    }
    void getWelcomeBook(GetWelcomeBookCallback callback);

    interface GetUpdateBookCallback{
        void onSuccess(List<UpdateResult> results);

        void onError(Exception e);
    }
    void getUpdateBooks(GetUpdateBookCallback callback);

    interface GetOnOfflineBookCallback{
        void onSuccess(List<OfflineBook> books);

        void onError(Exception e);
    }

    /**
     * page and limit are forwarded unchanged by the repository and the cloud source;
     * implementations decide what they mean.
     */
    void getOnOfflineBooks(GetOnOfflineBookCallback callback, int page, int limit);

    /**
     * Unlike the other callbacks, the outcome is a single boolean, so a failure carries no
     * exception back to the caller.
     */
    interface AddToDeskCallback{
        void onResult(boolean isSuccess);
    }
    void addToDesk(AddToDeskCallback callback, OfflineBook book);

    interface GetTimeCallback{
        void onSuccess(TimeData bean);
        void onError(Exception e);
    }

    void getTime(GetTimeCallback callback);

    interface GetWelcomeTimeCallback{
        void onSuccess(int days);
        void onError(Exception e);
    }

    void getWelcomeTime(GetWelcomeTimeCallback callback);

    /**
     * No method of this interface takes this callback; it is used by getBookDeskWrappers on the
     * repository and on the native source.
     */
    interface GetWrapperCallback{
        void onSuccess(List<BookDeskWrapper> books);
        void onError(Exception e);
    }

    interface GetOperationCallback{
        void onSuccess(WelcomeBook bean);
        void onError(Exception e);
    }

    void getOperation(GetOperationCallback callback);
}

/*
 * Callback-based contract for bookshelf data. It covers desk and offline books from the local
 * store, plus cloud books, welcome books, updated books, activity entries, time rules and read
 * time from the server. No method returns a value; each reports through its own callback
 * interface. Every callback except AddToDeskCallback pairs onSuccess with onError. pn and rn are
 * passed through as paging arguments to the database query or request.
 */
package eldara.business.bookshelf.data.net;

import java.util.List;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.data.model.TimeData;
import eldara.business.bookshelf.data.model.UpdateResult;
import eldara.business.bookshelf.data.model.WelcomeBook;
import eldara.business.bookshelf.data.model.WelcomeData;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;

public interface RestApi {

    interface GetWelcomeBookCallback {
        void onSuccess(WelcomeData data);

        void onError(Exception e);
    }

    interface GetUpdateBookCallback {
        void onSuccess(List<UpdateResult> results);

        void onError(Exception e);
    }

    interface GetOnOfflineBookCallback {

        void onSuccess(List<OfflineBook> data);

        void onError(Exception e);
    }

    /**
     * Carries no exception; the whole outcome is reduced to one boolean.
     */
    interface AddToDeskCallback {
        void onResult(boolean result);
    }

    interface GetOperationCallback {
        void onSuccess(WelcomeBook book);
        void onError(Exception e);
    }

    interface GetWrapperCallback {
        void onError(Exception e);
        void onSuccess(List<BookDeskWrapper> list);
    }
    void getDeskBooks(int pn, int rn, String condition, GetWrapperCallback callback);

    void getOperation(GetOperationCallback callback);

    void addToDesk(AddToDeskCallback callback, OfflineBook book);

    void getTimeRules(GetTimeCallback callback);

    void getWelcomeBooks(GetWelcomeBookCallback callback);

    void getUpdatedBooks(GetUpdateBookCallback callback);

    void fetchCloudBooks(GetOnOfflineBookCallback callback, int pn, int rn);

    void getLocalBooks(GetOnOfflineBookCallback callback, int pn, int rn);

    void getReadTime(GetWelcomeTimeCallback callback);

    interface GetTimeCallback {
        void onError(Exception e);
        void onSuccess(TimeData data);
    }

    interface GetWelcomeTimeCallback {
        void onSuccess(int time);
        void onError(Exception e);
    }
}

/*
 * Fetches one page of offline books, choosing the source by login state. When PassportManager
 * reports a user logged in, the remote repository call is used; otherwise the local one. Both
 * branches forward the list or the exception to the use case callback unchanged. The login check
 * runs on each execute, so the state at call time decides the source.
 */
package eldara.business.bookshelf.domain;

import component.passport.PassportManager;

import java.util.List;

import service.struct.executor.UseCase;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.data.repository.BookShelfDataSource;
import eldara.business.bookshelf.data.repository.BookShelfRepository;

/**
 * 获取离线书籍
 */
public class GetOfflineBookCase extends UseCase<GetOfflineBookCase.RequestValues, GetOfflineBookCase.ResponseValue> {

    private final BookShelfRepository repository;

    public GetOfflineBookCase(BookShelfRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(GetOfflineBookCase.RequestValues requestValues) {
        // Read fresh on every execution; logging in or out between two calls switches which
        // repository method serves the next page.
        if (PassportManager.getInstance().isLogin()) {
            repository.getOnOfflineBooks(new BookShelfDataSource.GetOnOfflineBookCallback() {
                @Override
                public void onSuccess(List<OfflineBook> books) {
                    GetOfflineBookCase.ResponseValue responseValue = new GetOfflineBookCase.ResponseValue(books);
                    getCallback().onSuccess(responseValue);
                }

                @Override
                public void onError(Exception e) {
                    getCallback().onError(e);
                }
            }, requestValues.page, requestValues.pageSize);
        } else {
            // Same page arguments and the same forwarding as the logged-in branch; only the
            // repository method differs.
            repository.getLocalOnOfflineBooks(new BookShelfDataSource.GetOnOfflineBookCallback() {
                @Override
                public void onSuccess(List<OfflineBook> books) {
                    GetOfflineBookCase.ResponseValue responseValue = new GetOfflineBookCase.ResponseValue(books);
                    getCallback().onSuccess(responseValue);
                }

                @Override
                public void onError(Exception e) {
                    getCallback().onError(e);
                }
            }, requestValues.page, requestValues.pageSize);
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        /**
         * Page and page size pass straight to the repository with no range check, so whether pages
         * count from 0 or 1 is up to the repository.
         */
        public int page;
        public int pageSize;

        public RequestValues(int page, int pageSize) {
            this.page = page;
            this.pageSize = pageSize;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        /**
         * The list exactly as the repository delivered it; no copy or filtering is done here.
         */
        public List<OfflineBook> books;

        public ResponseValue(List<OfflineBook> books) {
            this.books = books;
        }
    }
}

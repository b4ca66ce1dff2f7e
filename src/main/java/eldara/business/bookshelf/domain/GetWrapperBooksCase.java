/*
 * Loads one page of bookshelf wrappers filtered by an optional keyword, forwarding the list or the
 * exception to the use case callback unchanged. The page, page size and keyword go straight from
 * the request to the repository.
 */
package eldara.business.bookshelf.domain;

import java.util.List;

import service.struct.executor.UseCase;

import eldara.business.bookshelf.data.repository.BookShelfDataSource;
import eldara.business.bookshelf.data.repository.BookShelfRepository;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;

public class GetWrapperBooksCase extends UseCase<GetWrapperBooksCase.RequestValues,GetWrapperBooksCase.ResponseValue> {

    private final BookShelfRepository repository;

    public GetWrapperBooksCase(BookShelfRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(GetWrapperBooksCase.RequestValues requestValues) {
        // Unlike the other bookshelf use cases, this repository method takes its callback last,
        // after page, page size and keyword.
        repository.getBookDeskWrappers(requestValues.page, requestValues.pageSize, requestValues.keyword, new BookShelfDataSource.GetWrapperCallback() {
            @Override
            public void onSuccess(List<BookDeskWrapper> wrappers) {
                GetWrapperBooksCase.ResponseValue responseValue = new GetWrapperBooksCase.ResponseValue(wrappers);
                getCallback().onSuccess(responseValue);
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {
        /**
         * Page and page size are not checked here; the repository sets the paging rules.
         */
        public int page;
        public int pageSize;
        /**
         * Passed through unchanged, null or empty included; how it filters is decided by the
         * repository.
         */
        public String keyword;

        public RequestValues(int page, int pageSize, String keyword) {
            this.page = page;
            this.pageSize = pageSize;
            this.keyword = keyword;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        /**
         * The wrappers exactly as the repository returned them for the requested page.
         */
        public List<BookDeskWrapper> wrappers;

        public ResponseValue(List<BookDeskWrapper> wrappers) {
            this.wrappers = wrappers;
        }
    }
}

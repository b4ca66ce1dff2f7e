/*
 * Loads a single WelcomeBook from the repository's operation call and passes it, or the failure,
 * to the use case callback unchanged.
 */
package eldara.business.bookshelf.domain;

import service.struct.executor.UseCase;

import eldara.business.bookshelf.data.model.WelcomeBook;
import eldara.business.bookshelf.data.repository.BookShelfDataSource;
import eldara.business.bookshelf.data.repository.BookShelfRepository;

public class GetOperatorBookCase extends UseCase<GetOperatorBookCase.RequestValues, GetOperatorBookCase.ResponseValue> {

    private final BookShelfRepository repository;

    public GetOperatorBookCase(BookShelfRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(GetOperatorBookCase.RequestValues requestValues) {
        // No request fields are read; the repository decides what operation book to return.
        repository.getOperation(new BookShelfDataSource.GetOperationCallback() {
            @Override
            public void onSuccess(WelcomeBook book) {
                GetOperatorBookCase.ResponseValue responseValue = new GetOperatorBookCase.ResponseValue(book);
                getCallback().onSuccess(responseValue);
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    /**
     * An empty marker type; any instance works, since onExecute never reads it.
     */
    public static final class RequestValues implements UseCase.RequestValues {
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        public WelcomeBook book;

        public ResponseValue(WelcomeBook book) {
            this.book = book;
        }
    }
}

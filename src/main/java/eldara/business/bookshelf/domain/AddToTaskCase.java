/*
 * Asks the repository to put the requested offline book on the desk and reports its boolean
 * outcome to the use case's callback.
 */
package eldara.business.bookshelf.domain;

import service.struct.executor.UseCase;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.data.repository.BookShelfDataSource;
import eldara.business.bookshelf.data.repository.BookShelfRepository;

public class AddToTaskCase extends UseCase<AddToTaskCase.RequestValues, AddToTaskCase.ResponseValue> {

    private final BookShelfRepository repository;

    public AddToTaskCase(BookShelfRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(AddToTaskCase.RequestValues requestValues) {
        // The repository callback only has onResult, so a false result also goes through
        // onSuccess; callers must read ResponseValue.success to tell failure apart.
        repository.addToDesk(new BookShelfDataSource.AddToDeskCallback() {
            @Override
            public void onResult(boolean result) {
                ResponseValue responseValue = new ResponseValue(result);
                getCallback().onSuccess(responseValue);
            }
        }, requestValues.book);
    }

    public static final class RequestValues implements UseCase.RequestValues {
        /**
         * Handed to the repository unchanged; no check is made here.
         */
        public OfflineBook book;

        public RequestValues(OfflineBook book) {
            this.book = book;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        public boolean success;

        public ResponseValue(boolean success) {
            this.success = success;
        }
    }
}

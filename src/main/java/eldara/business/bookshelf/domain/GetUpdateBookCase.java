/*
 * Asks the repository for the list of book updates and wraps it in a ResponseValue, or passes any
 * exception on, through the use case callback.
 */
package eldara.business.bookshelf.domain;

import java.util.List;

import service.struct.executor.UseCase;

import eldara.business.bookshelf.data.model.UpdateResult;
import eldara.business.bookshelf.data.repository.BookShelfDataSource;
import eldara.business.bookshelf.data.repository.BookShelfRepository;

public class GetUpdateBookCase extends UseCase<GetUpdateBookCase.RequestValues,GetUpdateBookCase.ResponseValue> {

    private final BookShelfRepository repository;

    public GetUpdateBookCase(BookShelfRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(GetUpdateBookCase.RequestValues requestValues) {
        // Takes no inputs from the request; which books are checked for updates is left to the
        // repository.
        repository.getUpdateBooks(new BookShelfDataSource.GetUpdateBookCallback() {
            @Override
            public void onSuccess(List<UpdateResult> updates) {
                GetUpdateBookCase.ResponseValue responseValue = new GetUpdateBookCase.ResponseValue(updates);
                getCallback().onSuccess(responseValue);
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        /**
         * The repository's list as delivered, with no copy, sort or filter applied here.
         */
        public List<UpdateResult> updates;

        public ResponseValue(List<UpdateResult> updates) {
            this.updates = updates;
        }
    }
}

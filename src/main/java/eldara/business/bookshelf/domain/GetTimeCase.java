/*
 * Asks the repository for TimeData and forwards either the result or the exception to the use case
 * callback, with no transformation.
 */
package eldara.business.bookshelf.domain;

import service.struct.executor.UseCase;

import eldara.business.bookshelf.data.model.TimeData;
import eldara.business.bookshelf.data.repository.BookShelfDataSource;
import eldara.business.bookshelf.data.repository.BookShelfRepository;

public class GetTimeCase extends UseCase<GetTimeCase.RequestValues,GetTimeCase.ResponseValue> {

    private final BookShelfRepository repository;

    public GetTimeCase(BookShelfRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(GetTimeCase.RequestValues requestValues) {
        // The request carries no parameters, so every execution makes the same repository call.
        repository.getTime(new BookShelfDataSource.GetTimeCallback() {
            @Override
            public void onSuccess(TimeData timeData) {
                GetTimeCase.ResponseValue responseValue = new GetTimeCase.ResponseValue(timeData);
                getCallback().onSuccess(responseValue);
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    /**
     * An empty marker type, needed only to satisfy the UseCase generic signature.
     */
    public static final class RequestValues implements UseCase.RequestValues {
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        public TimeData timeData;

        public ResponseValue(TimeData timeData) {
            this.timeData = timeData;
        }
    }
}

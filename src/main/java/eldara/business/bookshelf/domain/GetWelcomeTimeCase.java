/*
 * Asks the repository for the welcome time as an int and forwards it, or the exception, to the use
 * case callback unchanged.
 */
package eldara.business.bookshelf.domain;

import service.struct.executor.UseCase;

import eldara.business.bookshelf.data.repository.BookShelfDataSource;
import eldara.business.bookshelf.data.repository.BookShelfRepository;

public class GetWelcomeTimeCase extends UseCase<GetWelcomeTimeCase.RequestValues,GetWelcomeTimeCase.ResponseValue> {

    private final BookShelfRepository repository;

    public GetWelcomeTimeCase(BookShelfRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(GetWelcomeTimeCase.RequestValues requestValues) {
        // The repository supplies the value; no default or bounds are applied here.
        repository.getWelcomeTime(new BookShelfDataSource.GetWelcomeTimeCallback() {
            @Override
            public void onSuccess(int welcomeTime) {
                GetWelcomeTimeCase.ResponseValue responseValue = new GetWelcomeTimeCase.ResponseValue(welcomeTime);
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
         * A primitive int, so the response always carries a number; its unit is whatever the
         * repository reports.
         */
        public int welcomeTime;

        public ResponseValue(int welcomeTime) {
            this.welcomeTime = welcomeTime;
        }
    }
}

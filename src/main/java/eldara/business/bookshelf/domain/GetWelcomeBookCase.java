/*
 * Retrieves WelcomeData from the repository and hands it, or the failure, straight on to the use
 * case callback.
 */
package eldara.business.bookshelf.domain;

import service.struct.executor.UseCase;

import eldara.business.bookshelf.data.model.WelcomeData;
import eldara.business.bookshelf.data.repository.BookShelfDataSource;
import eldara.business.bookshelf.data.repository.BookShelfRepository;

public class GetWelcomeBookCase extends UseCase<GetWelcomeBookCase.RequestValues,GetWelcomeBookCase.ResponseValue>{

    private final BookShelfRepository repository;

    public GetWelcomeBookCase(BookShelfRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(GetWelcomeBookCase.RequestValues requestValues) {
        // No request values are used, so repeated executions issue identical repository calls.
        repository.getWelcomeBook(new BookShelfDataSource.GetWelcomeBookCallback() {
            @Override
            public void onSuccess(WelcomeData welcomeData) {
                GetWelcomeBookCase.ResponseValue responseValue = new GetWelcomeBookCase.ResponseValue(welcomeData);
                getCallback().onSuccess(responseValue);
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    /**
     * An empty marker type; the request holds no data.
     */
    public static final class RequestValues implements UseCase.RequestValues {
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        public WelcomeData welcome;

        public ResponseValue(WelcomeData welcome) {
            this.welcome = welcome;
        }
    }
}

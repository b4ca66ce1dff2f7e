/*
 * Loads the book shop listing for one channel. onExecute hands the request's channelId to the
 * repository and relays the asynchronous outcome to the use case callback: a success result is
 * wrapped in ResponseValue, and an error's exception is passed through unchanged.
 */
package eldara.business.bookshop.domain;

import service.struct.executor.UseCase;

import eldara.business.bookshop.data.model.BookShopListResult;
import eldara.business.bookshop.data.repository.BookShopDataSource;
import eldara.business.bookshop.data.repository.BookShopRepository;

public class BookShopCase extends UseCase<BookShopCase.RequestValues,BookShopCase.ResponseValue> {

    private final BookShopRepository repository;

    public BookShopCase(BookShopRepository repository){
        this.repository = repository;
    }

    @Override
    protected void onExecute(RequestValues requestValues) {
        // channelId goes to the repository as given. A null id is not checked here.
        repository.getBookShopInfo(requestValues.channelId, new BookShopDataSource.GetBookShopInfoCallBack() {
            @Override
            public void onSuccess(BookShopListResult result) {

                // The result is wrapped without checks, so whatever the repository delivers, null
                // included, is what callers read from ResponseValue.result.
                ResponseValue responseValue = new ResponseValue(result);
                getCallback().onSuccess(responseValue);
            }

            @Override
            public void onError(Exception exception) {
                // Errors skip the wrapping step and go to the same callback's onError.
                getCallback().onError(exception);
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues{

        public String channelId;

        public RequestValues(String channelId){
            this.channelId = channelId;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue{

        public BookShopListResult result;

        public ResponseValue(BookShopListResult result){
            this.result = result;
        }
    }
}

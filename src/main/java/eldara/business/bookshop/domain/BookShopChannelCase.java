/*
 * Fetches the book shop channel list and needs no input. onExecute ignores its RequestValues and
 * asks the repository for channels, then forwards either a success result wrapped in
 * ResponseValues or the error to the use case callback.
 */
package eldara.business.bookshop.domain;

import service.struct.executor.UseCase;

import eldara.business.bookshop.data.model.BookChannelResult;
import eldara.business.bookshop.data.repository.BookShopDataSource;
import eldara.business.bookshop.data.repository.BookShopRepository;

/**
 * 频道请求没有参数
 */
public class BookShopChannelCase extends UseCase<BookShopChannelCase.RequestValues,BookShopChannelCase.ResponseValues> {

    private final BookShopRepository repository;

    public BookShopChannelCase(BookShopRepository repository){
        this.repository = repository;
    }

    @Override
    protected void onExecute(RequestValues requestValues) {

        repository.getBookChannel(new BookShopDataSource.GetBookChannelCallBack() {
            @Override
            public void onSuccess(BookChannelResult result) {
                ResponseValues values = new ResponseValues(result);
                getCallback().onSuccess(values);
            }

            @Override
            public void onError(Exception exception) {
                getCallback().onError(exception);
            }
        });
    }

    /**
     * This is an empty type because onExecute still takes a RequestValues parameter, but nothing
     * is ever read from it.
     */
    public static final class RequestValues implements UseCase.RequestValues{

    }

    public static final class ResponseValues implements UseCase.ResponseValue{

        public BookChannelResult result;

        public ResponseValues(BookChannelResult result){
            this.result = result;
        }
    }
}

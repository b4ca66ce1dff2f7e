/*
 * Asks the repository to change the liked books for a channel and column, then reports the outcome
 * to the use case callback. A success arrives wrapped in ResponseValue, and a failure passes its
 * exception through. The request's two ids are set once in the constructor and are read only by
 * onExecute.
 */
package eldara.business.bookshop.domain;

import service.struct.executor.UseCase;

import eldara.business.bookshop.data.model.BookShopLikeResult;
import eldara.business.bookshop.data.repository.BookShopDataSource;
import eldara.business.bookshop.data.repository.BookShopRepository;

public class ChangeLikeBookCase extends UseCase<ChangeLikeBookCase.RequestValues,ChangeLikeBookCase.ResponseValue> {

    private final BookShopRepository repository;

    public ChangeLikeBookCase(BookShopRepository repository){
        this.repository = repository;
    }

    @Override
    protected void onExecute(RequestValues requestValues) {

        // This reads the private fields of RequestValues directly, which Java allows because it is
        // a nested class of this use case. channelId is passed first and columnId second.
        repository.changeLikeBook(requestValues.channelId, requestValues.columnId,
                new BookShopDataSource.ChangeLikeBookCallBack() {
                    @Override
                    public void onSuccess(BookShopLikeResult result) {
                        ResponseValue responseValue = new ResponseValue(result);
                        getCallback().onSuccess(responseValue);
                    }

                    @Override
                    public void onError(Exception exception) {
                        getCallback().onError(exception);
                    }
                });
    }

    /**
     * columnId is a String and is passed to the repository exactly as given.
     */
    public static class RequestValues implements UseCase.RequestValues{
        private String channelId;
        private String columnId;

        public RequestValues(String channelId,String columnId){
            this.channelId = channelId;
            this.columnId = columnId;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue{
        public BookShopLikeResult result;

        /**
         * The entity is stored unchanged, and a null is not rejected.
         */
        public ResponseValue(BookShopLikeResult entity){
            result = entity;
        }
    }
}

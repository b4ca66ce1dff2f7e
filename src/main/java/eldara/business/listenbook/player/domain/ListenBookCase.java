/*
 * Use case that opens a book through the repository and reports back through the callback held by
 * the UseCase base class. A success is wrapped in a ResponseValue, and errors are passed on as
 * they arrive.
 */
package eldara.business.listenbook.player.domain;

import service.struct.executor.UseCase;

import eldara.business.listenbook.player.data.model.OpenBookResult;
import eldara.business.listenbook.player.data.repository.ListenBookDataSource;
import eldara.business.listenbook.player.data.repository.ListenBookRepository;

public class ListenBookCase extends UseCase<ListenBookCase.RequestValues, ListenBookCase.ResponseValue> {

    private ListenBookRepository repository;

    /**
     * Input for one execution: the id of the book to open, passed unchanged to the repository.
     */
    public static final class RequestValues implements UseCase.RequestValues{

        public String bookId;

        public RequestValues(String bookId){
            this.bookId = bookId;
        }

    }
    public static final class ResponseValue implements UseCase.ResponseValue {

        public OpenBookResult result;

        public ResponseValue(OpenBookResult result){
            this.result = result;
        }

    }

    public ListenBookCase(ListenBookRepository repository){
        this.repository = repository;
    }

    /**
     * The response goes through getCallback when the request completes, so the base class's
     * callback must be set by then. This method returns before the request finishes.
     */
    @Override
    protected void onExecute(RequestValues requestValues) {
        repository.openListenBook(requestValues.bookId, new ListenBookDataSource.OpenListenBookCallBack() {
            @Override
            public void onSuccess(OpenBookResult result) {
                ListenBookCase.this.getCallback().onSuccess(new ListenBookCase.ResponseValue(result));
            }

            @Override
            public void onError(Exception e) {
                ListenBookCase.this.getCallback().onError(e);
            }
        });
    }

}

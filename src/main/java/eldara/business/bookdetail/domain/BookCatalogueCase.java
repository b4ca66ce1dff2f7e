/*
 * Runs the catalogue lookup as a use case: the request carries a document id, the repository
 * fetches the catalogue, and the outcome is reported through the callback held by the UseCase base
 * class, wrapped in ResponseValue on success.
 */
package eldara.business.bookdetail.domain;

import service.struct.executor.UseCase;

import eldara.business.bookdetail.data.model.BookCatalogueResult;
import eldara.business.bookdetail.data.repository.BookDetailDataSource;
import eldara.business.bookdetail.data.repository.BookDetailRepository;

/**
 *
 * 获取书籍目录
 */
public class BookCatalogueCase extends UseCase<BookCatalogueCase.RequestValues, BookCatalogueCase.ResponseValue>  {

    private BookDetailRepository repository;

    public BookCatalogueCase(BookDetailRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(final RequestValues values) {
        repository.getBookCatalogue(values.docid, new BookDetailDataSource.GetBookCatalogueCallBack() {
            @Override
            public void onSuccess(BookCatalogueResult result) {
                getCallback().onSuccess(new ResponseValue(result));
            }

            @Override
            public void onFailure(Exception e) {
                // Repository failures, including a reply that lacks data or docInfo, reach the
                // caller as onError.
                getCallback().onError(e);
            }
        });
    }


    public static final class ResponseValue implements UseCase.ResponseValue {
        public BookCatalogueResult result;
        public ResponseValue(BookCatalogueResult result) {
            this.result = result;
        }
    }

    /**
     * docid may be null or empty; the request is then sent without a doc_id parameter.
     */
    public static final class RequestValues  implements UseCase.RequestValues {
        public String docid;
        public RequestValues(String docid) {
            this.docid = docid;
        }
    }
}

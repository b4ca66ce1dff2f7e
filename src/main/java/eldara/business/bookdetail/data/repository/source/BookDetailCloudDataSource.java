/*
 * Adapts the network API to the data-source contract: each request goes to RestApi, and its
 * success or failure is relayed unchanged to the data-source callback.
 */
package eldara.business.bookdetail.data.repository.source;

import eldara.business.bookdetail.data.model.BookCatalogueResult;
import eldara.business.bookdetail.data.net.RestApi;
import eldara.business.bookdetail.data.repository.BookDetailDataSource;

/**
 *
 * 书籍详情云端数据源
 */
public class BookDetailCloudDataSource implements BookDetailDataSource {
    private RestApi restApi;

    public BookDetailCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public void getBookCatalogue(String docid, final GetBookCatalogueCallBack callBack) {
        // A new adapter object is needed because RestApi and BookDetailDataSource declare separate
        // callback interfaces with identical methods.
        restApi.getBookCatalogue(docid, new RestApi.GetBookCatalogueCallBack() {
            @Override
            public void onSuccess(BookCatalogueResult catalogueResult) {
                callBack.onSuccess(catalogueResult);
            }

            @Override
            public void onFailure(Exception e) {
                callBack.onFailure(e);
            }
        });
    }
}

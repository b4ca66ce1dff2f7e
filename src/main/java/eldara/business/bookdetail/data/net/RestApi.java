/*
 * Declares the asynchronous catalogue fetch by document id, with a callback receiving either a
 * BookCatalogueResult or an exception.
 */
package eldara.business.bookdetail.data.net;

import eldara.business.bookdetail.data.model.BookCatalogueResult;

/**
 *
 * 接口
 */
public interface RestApi {

    interface GetBookCatalogueCallBack {
        void onSuccess(BookCatalogueResult result);

        void onFailure(Exception e);
    }

    void getBookCatalogue(String docid, GetBookCatalogueCallBack callBack);
}

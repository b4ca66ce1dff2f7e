/*
 * Defines the catalogue lookup contract shared by the repository and its sources, which report a
 * BookCatalogueResult or an exception asynchronously.
 */
package eldara.business.bookdetail.data.repository;

import eldara.business.bookdetail.data.model.BookCatalogueResult;

/**
 *
 * 书籍详情数据源
 */
public interface BookDetailDataSource {

    interface GetBookCatalogueCallBack {
        void onSuccess(BookCatalogueResult result);
        void onFailure(Exception e);
    }

    void getBookCatalogue(String docid, GetBookCatalogueCallBack callBack);
}

/*
 * Passes every catalogue request, with its callback unchanged, to the one data source given at
 * construction.
 */
package eldara.business.bookdetail.data.repository;

/**
 *
 * 书籍详情仓库
 */
public class BookDetailRepository implements BookDetailDataSource {
    private BookDetailDataSource dataSource;

    public BookDetailRepository(BookDetailDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void getBookCatalogue(String docid, GetBookCatalogueCallBack back) {
        dataSource.getBookCatalogue(docid, back);
    }
}

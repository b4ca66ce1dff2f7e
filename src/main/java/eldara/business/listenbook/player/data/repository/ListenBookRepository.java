/*
 * Forwards each open request unchanged to the data source given at construction, so callers depend
 * only on the interface.
 */
package eldara.business.listenbook.player.data.repository;

public class ListenBookRepository  implements ListenBookDataSource  {

    private ListenBookDataSource source;

    public ListenBookRepository(ListenBookDataSource source){
        this.source = source;
    }

    @Override
    public void openListenBook(String bookId, OpenListenBookCallBack callBack) {
        source.openListenBook(bookId,callBack);
    }
}

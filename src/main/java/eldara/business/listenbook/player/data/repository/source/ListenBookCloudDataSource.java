/*
 * Adapts the network API's book-lock call to the data source contract, passing each success result
 * and each error unchanged to the caller's callback.
 */
package eldara.business.listenbook.player.data.repository.source;

import eldara.business.listenbook.player.data.model.OpenBookResult;
import eldara.business.listenbook.player.data.net.RestApi;
import eldara.business.listenbook.player.data.repository.ListenBookDataSource;

public class ListenBookCloudDataSource implements ListenBookDataSource {

    private RestApi api;

    public ListenBookCloudDataSource(RestApi api){
        this.api = api;
    }

    @Override
    public void openListenBook(String bookId, final OpenListenBookCallBack callBack) {
        // Each adapter method calls straight through to callBack, so a null callBack would fail
        // only when the API answers.
        api.openBookLock(bookId, new RestApi.OpenBookLockCallBack() {
            @Override
            public void onSuccess(OpenBookResult result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                callBack.onError(e);
            }
        });
    }
}

/*
 * Asynchronous contract for unlocking a book by id, with the outcome reported through a callback
 * that receives either a result or an exception.
 */
package eldara.business.listenbook.player.data.net;

import eldara.business.listenbook.player.data.model.OpenBookResult;

/**
 * 数据来源接口
 *
 */
public interface RestApi {

    void openBookLock(String bookId, OpenBookLockCallBack callBack);

    interface OpenBookLockCallBack{
        void onSuccess(OpenBookResult result);

        void onError(Exception e);
    }

}

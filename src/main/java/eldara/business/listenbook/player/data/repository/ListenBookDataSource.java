/*
 * Callback-based contract for opening a listen book by id, implemented by both the repository and
 * the cloud source, so either can be passed where the other is expected.
 */
package eldara.business.listenbook.player.data.repository;

import eldara.business.listenbook.player.data.model.OpenBookResult;

/**
 * 数据来源接口
 *
 */
public interface ListenBookDataSource {

    void openListenBook(String bookId, OpenListenBookCallBack callBack);

    interface OpenListenBookCallBack{
        void onSuccess(OpenBookResult result);

        void onError(Exception e);
    }

}

/*
 * Serves the book shop page from the copy that RestApiImpl stores through SPUtils, without network
 * access. It calls the callback synchronously on the calling thread.
 */
package eldara.business.bookshop.data.repository.source;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import component.toolkit.utils.SPUtils;

import eldara.business.bookshop.data.model.BookShopListResult;
import eldara.business.bookshop.data.repository.BookShopDataSource;

public class BookShopLocalDataSource implements BookShopDataSource {

    @Override
    public void getBookShopInfo(String channelId, GetBookShopInfoCallBack callBack) {
        try {
            // Reads the same instance and key that RestApiImpl.getBookShopInfo writes. channelId
            // is ignored, so every channel gets the last stored result.
            String bookShopInfoJson = SPUtils.getInstance("pro_sp_1").getString("book_shop_info", "");
            if (!TextUtils.isEmpty(bookShopInfoJson)){
                JSONObject object = JSON.parseObject(bookShopInfoJson);
                // Stored text that is not valid JSON throws during parsing and is reported through
                // onError by the catch below.
                BookShopListResult result = JSON.toJavaObject(object, BookShopListResult.class);
                callBack.onSuccess(result);
            } else {
                callBack.onError(new Exception("local book info is empty"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onError(e);
        }
    }

    /**
     * Empty body: the callback is never invoked, so a caller gets neither onSuccess nor onError.
     */
    @Override
    public void changeLikeBook(String channelId, String columnId, ChangeLikeBookCallBack callBack) {

    }

    /**
     * Also empty, so channel lists are available only from the remote source.
     */
    @Override
    public void getBookChannel(GetBookChannelCallBack callBack) {

    }
}

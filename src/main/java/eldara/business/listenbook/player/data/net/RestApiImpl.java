/*
 * Sends the book unlock request as a POST to the booklock endpoint and turns the JSON reply into
 * callBack.onSuccess or callBack.onError. The common parameters and the URL come from the service
 * registered under baseProApi.
 */
package eldara.business.listenbook.player.data.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;

import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import eldara.business.listenbook.player.data.model.OpenBookResult;

public class RestApiImpl implements RestApi {

    @Override
    public void openBookLock(String bookId, final OpenBookLockCallBack callBack) {

        IBaseProApi mBaseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        Map<String, String> params = mBaseProApi.getCommonParamsMap();
        String url = mBaseProApi.buildUrl("/nabookpro/booklock?");

        // A null or empty id leaves book_id out of the parameters rather than sending an empty
        // value.
        if(!TextUtils.isEmpty(bookId)){
            params.put("book_id",bookId);
        }
        try {
            NetHelper.getInstance().newPostRequest()
                    .url(url)
                    .params(params)
                    .build()
                    .enqueue(new NetWorkCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // Only status code 0 is an unlock; a refusal is an error. An exception
                            // from here, including one thrown by callBack.onSuccess, is passed to
                            // callBack.onError.
                            try {
                                // E.g. a status code of 0 gives onSuccess, and a status code of 5
                                // with msg x gives onError carrying x. A reply with no status
                                // object gives onError whose message is the whole response text.
                                JSONObject status = JSON.parseObject(response).getJSONObject("status");
                                if (status == null || status.getIntValue("code") != 0) {
                                    throw new IllegalStateException(status == null ? response : status.getString("msg"));
                                }
                                OpenBookResult result = new OpenBookResult();

                                callBack.onSuccess(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callBack.onError(e);
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            // Network failures go to callBack.onError after the base callback's
                            // own handling has run.
                            super.onFail(e);
                            callBack.onError(e);
                        }
                    });
        } catch (Exception e) {
            // An exception while building or enqueuing the request is only logged, so in that case
            // callBack receives neither method.
            e.printStackTrace();
        }
    }
}

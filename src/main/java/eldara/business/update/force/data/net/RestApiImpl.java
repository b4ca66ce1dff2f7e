/*
 * Fetches update information with a POST to a fixed path, using a URL and common parameters from a
 * service looked up by name. The reply is read as a status object and a data object. Code 0 turns
 * data into a ForceUpdateEntity for onSuccess, and any other code or error ends in onFail.
 */
package eldara.business.update.force.data.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;

import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import eldara.business.update.force.data.model.ForceUpdateEntity;

public class RestApiImpl implements RestApi {

    @Override
    public void getForceUpdate(final GetForceUpdateCallback callback) {
        try {
            // A failure in the lookup, the cast or URL building lands in the outer catch and is
            // reported as "请求失败".
            IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> map = baseProApi.getCommonParamsMap();
            String url = baseProApi.buildUrl("/nabookpro/interface/forceupdateinfo");

            NetHelper.getInstance()
                    .newPostRequest()
                    .params(map)
                    .url(url)
                    .build()
                    .enqueue(new NetWorkCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // Any exception in this block, including a missing status or data
                            // object or one thrown by the caller's own onSuccess, is reported as
                            // "json error".
                            try {
                                if (callback != null) {
                                    JSONObject root = JSONObject.parseObject(response);
                                    JSONObject statusObj = root.getJSONObject("status");
                                    // getIntValue yields 0 when code is absent, which is then read
                                    // as success.
                                    int statusCode = statusObj.getIntValue("code");

                                    if (statusCode == 0) {
                                        JSONObject data = root.getJSONObject("data");
                                        // The data object is serialized back to text and parsed
                                        // again so its keys map through the field annotations.
                                        ForceUpdateEntity entity = JSONObject.parseObject(data.toJSONString(), ForceUpdateEntity.class);
                                        callback.onSuccess(entity);
                                    } else {
                                        // A nonzero code with an empty msg ends in onFail with
                                        // "请求失败".
                                        String errorMsg = statusObj.getString("msg");
                                        if (!TextUtils.isEmpty(errorMsg)) {
                                            callback.onFail(new Exception(errorMsg));
                                        } else {
                                            callback.onFail(new Exception("请求失败"));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFail(new Exception("json error"));
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            // Transport failures pass the library's exception through unchanged.
                            callback.onFail(e);
                        }
                    });
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(new Exception("请求失败"));
            }
        }
    }

}

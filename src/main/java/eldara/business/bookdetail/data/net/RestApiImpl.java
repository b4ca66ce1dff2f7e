/*
 * Posts a catalogue request for one document and turns the JSON reply into a BookCatalogueResult,
 * which is delivered through the caller's callback. The URL and the common parameter map come from
 * the service registered as baseProApi, and the document id is added to that map before the
 * request is queued. The network layer then calls either onSuccess, which hands the raw string to
 * parseCatalogue, or onFail, which passes the exception straight through.
 */
package eldara.business.bookdetail.data.net;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;

import java.util.HashMap;
import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import eldara.business.bookdetail.data.model.BookCatalogueResult;

/**
 *
 * 网络接口
 */
public class RestApiImpl implements RestApi {
    @Override
    public void getBookCatalogue(String docid, final GetBookCatalogueCallBack callback) {
        // The cast assumes the object registered under baseProApi implements IBaseProApi; any
        // other type throws ClassCastException here, outside the try block.
        IBaseProApi baseApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        Map<String, String> map = baseApi.getCommonParamsMap();
        String url = baseApi.buildUrl("/nabookpro/interface/catalogs");
        Map<String, Object> params = new HashMap<>();
        // A null or empty docid is left out, so the request is sent with only the common
        // parameters.
        if (!TextUtils.isEmpty(docid)) {
            map.put("doc_id", docid);
        }

        // This catch only sees exceptions thrown while building and queuing the request; those are
        // printed and the callback is never invoked.
        try {
            NetHelper.getInstance()
                    .newPostRequest()
                    .url(url)
                    .params(map)
                    .build()
                    .enqueue(new NetWorkCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            parseCatalogue((String) obj);
                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            callback.onFailure(e);
                        }

                        // Success is reported only when both data and data.docInfo are present. If
                        // either is absent, onFailure is invoked.
                        public void parseCatalogue(String response) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(response);
                                Log.i("111xxx", "onSuccess: " + jsonObject);
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if (dataObject != null) {
                                    JSONObject docObject = dataObject.getJSONObject("docInfo");
                                    if (docObject != null) {
                                        // docInfo is serialized back to text and then bound to
                                        // BookCatalogueResult by fastjson field mapping.
                                        BookCatalogueResult result = JSON.parseObject(docObject.toString(), BookCatalogueResult.class);
                                        callback.onSuccess(result);
                                        return;
                                    }
                                }
                                callback.onFailure(new Exception("catalogue response missing data or docInfo"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFailure(e);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

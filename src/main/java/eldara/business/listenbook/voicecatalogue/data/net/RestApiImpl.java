/*
 * Fetches a book's catalogue over the network. It looks up the base API service in the service
 * registry, takes its common parameter map and builds the request URL, adds doc_id, and posts the
 * request asynchronously. The response body is parsed with fastjson, its data object is mapped to
 * VoiceCatalogueResult, and the caller hears back through onSuccess or onError.
 */
package eldara.business.listenbook.voicecatalogue.data.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;

import java.util.HashMap;
import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import eldara.business.listenbook.voicecatalogue.data.model.VoiceCatalogueResult;

public class RestApiImpl implements RestApi {

    @Override
    public void getVoiceCatalogue(String docId, final GetVoiceCatalogueCallBack callBack) {
        IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        Map<String, String> params = baseProApi.getCommonParamsMap() ;
        String urlPath = baseProApi.buildUrl("/nabookpro/book");
        Map<String, String> paramsPath = new HashMap<>();
        // A null or empty docId sends the request without doc_id instead of failing.
        if(!TextUtils.isEmpty(docId)) {
            params.put("doc_id", docId);
        }
        try {
            NetHelper.getInstance().newPostRequest()
                    .url(urlPath)
                    .params(params).build()
                    .enqueue(new NetWorkCallback() {

                    @Override
                    public void onSuccess(Object body) {
                        handleResponse((String) body);
                    }

                    public void handleResponse(String bodyString) {

                        JSONObject  resultJson = null;

                        try {
                            // If the response has no data object, onError is called.
                            JSONObject catlogueJson = JSON.parseObject(bodyString);
                            // getJSONObject yields null when data is missing or null, which leads
                            // to the else branch.
                            resultJson = catlogueJson.getJSONObject("data");
                            if(resultJson != null) {
                                VoiceCatalogueResult catalogueResult = JSON.parseObject(resultJson.toString(), VoiceCatalogueResult.class);
                                callBack.onSuccess(catalogueResult);
                            } else {
                                callBack.onError(new Exception("response has no data object"));
                            }


                        }catch (Exception e) {
                            // Malformed JSON, a null body or a mapping failure ends here; an
                            // exception thrown by the caller's onSuccess is also caught here and
                            // turns into an onError call.
                            e.printStackTrace();
                            callBack.onError(e);
                        }
                    }


                @Override
                public void onFail(Exception e) {
                    // The base callback's onFail runs first, then the failure is passed to the
                    // caller.
                    super.onFail(e);
                    callBack.onError(e);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

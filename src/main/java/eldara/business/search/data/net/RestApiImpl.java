/*
 * Fetches search suggestions with a GET request and turns the JSON reply into a
 * SearchSuggestResult. The service registered as baseProApi, looked up through ServiceTransfer,
 * builds the URL and supplies the common parameters, and the word is added as query. The data
 * array of the reply becomes the suggestion list. Parse failures and network failures both reach
 * the caller's onError, and a parsed result reaches onSuccess.
 */
package eldara.business.search.data.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;

import java.util.Arrays;
import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import eldara.business.search.data.model.SearchSuggestEntity;
import eldara.business.search.data.model.SearchSuggestResult;

public class RestApiImpl implements RestApi {
    @Override
    public void searchSuggest(String word, final GetSearchSuggestCallBack getSearchSuggestCallBack) {
        IBaseProApi service = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        String url = service.buildUrl("/nabookpro/searchsug");

        Map<String, String> paramMap = service.getCommonParamsMap();
        // put overwrites any query entry already in the common parameter map.
        paramMap.put("query", word);

        NetHelper.getInstance().newGetRequest().
                url(url).
                params(paramMap).
                build().
                enqueue(new NetWorkCallback<String>() {
                    @Override
                    public void onSuccess(String o) {
                        parseResponse(o);
                    }

                    public void parseResponse(String response) {
                        SearchSuggestResult result;
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            // Any exception thrown while parsing the body or converting the array
                            // is caught below and goes to onError instead of onSuccess.
                            SearchSuggestEntity[] entities = JSON.toJavaObject(jsonObject.getJSONArray("data"), SearchSuggestEntity[].class);
                            result = new SearchSuggestResult();
                            // Arrays.asList gives a fixed-size list backed by the array, so code
                            // that receives it cannot add or remove suggestions.
                            result.suggestions = Arrays.asList(entities);
                        } catch (Exception e) {
                            e.printStackTrace();
                            getSearchSuggestCallBack.onError(e);
                            return;
                        }
                        // The caller's onSuccess runs outside the try, so anything it throws is
                        // not reported through onError.
                        if (getSearchSuggestCallBack != null) {
                            getSearchSuggestCallBack.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // The base class's failure handling runs first, then the exception is
                        // passed on unchanged.
                        super.onFail(e);
                        getSearchSuggestCallBack.onError(e);
                    }
                });
    }
}

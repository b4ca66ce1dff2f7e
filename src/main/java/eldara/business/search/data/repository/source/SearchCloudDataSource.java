/*
 * Serves suggestions from the network by calling RestApi and converting its callback into the data
 * source callback. The two callback interfaces have the same methods but are different types. The
 * anonymous class therefore passes each result or exception straight through to the caller's
 * callback without changing it.
 */
package eldara.business.search.data.repository.source;

import eldara.business.search.data.model.SearchSuggestResult;
import eldara.business.search.data.net.RestApi;
import eldara.business.search.data.repository.SearchDataSource;

public class SearchCloudDataSource implements SearchDataSource {

    private final RestApi restApi;

    public SearchCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public void searchSuggest(String word, final GetSearchSuggestCallBack callBack) {
        // A new adapter object is created for each request, so each caller's callback receives
        // only the outcome of its own query.
        restApi.searchSuggest(word, new RestApi.GetSearchSuggestCallBack() {
            @Override
            public void onSuccess(SearchSuggestResult response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onError(Exception e) {
                callBack.onError(e);
            }
        });
    }
}

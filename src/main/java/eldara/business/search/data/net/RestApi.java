/*
 * Network contract for search suggestions: a query word goes in, and a callback receives either
 * the parsed result or an exception.
 */
package eldara.business.search.data.net;

import eldara.business.search.data.model.SearchSuggestResult;

public interface RestApi {

    void searchSuggest(String word, GetSearchSuggestCallBack getSearchSuggestCallBack);

    interface GetSearchSuggestCallBack {

        void onSuccess(SearchSuggestResult response);

        void onError(Exception e);
    }

}

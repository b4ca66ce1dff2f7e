/*
 * Suggestion data source contract, implemented by both the repository and the cloud source so that
 * one can wrap the other.
 */
package eldara.business.search.data.repository;

import eldara.business.search.data.model.SearchSuggestResult;

public interface SearchDataSource {

    void searchSuggest(String word, GetSearchSuggestCallBack getSearchSuggestCallBack);

    interface GetSearchSuggestCallBack {

        void onSuccess(SearchSuggestResult response);

        void onError(Exception e);
    }


}

/*
 * Sends each suggestion request and its callback, unchanged, to the data source given at
 * construction, with nothing cached or merged along the way.
 */
package eldara.business.search.data.repository;

public class SearchRepository implements SearchDataSource {

    private SearchDataSource source;

    public SearchRepository(SearchDataSource source) {
        this.source = source;
    }

    @Override
    public void searchSuggest(String word, GetSearchSuggestCallBack getSearchSuggestCallBack) {
        source.searchSuggest(word, getSearchSuggestCallBack);
    }

}

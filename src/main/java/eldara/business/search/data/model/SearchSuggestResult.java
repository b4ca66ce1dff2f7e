/*
 * Holds the suggestion items parsed from one search suggestion response.
 */
package eldara.business.search.data.model;

import java.util.List;

public class SearchSuggestResult {

    public List<SearchSuggestEntity> suggestions;
}

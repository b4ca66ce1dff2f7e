/*
 * Receives the outcome of a suggestion load: a result on success, or the exception.
 */
package eldara.business.search.presentation.view.panel;

import eldara.business.search.data.model.SearchSuggestResult;

/**
 * 搜索建议View
 *
 */

public interface SearchSuggestView {
    void onSuccess(SearchSuggestResult result);

    void onError(Exception e);

}

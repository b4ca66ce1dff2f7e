/*
 * Fetches search suggestions for a keyword and hands them to a view. loadSuggestions runs the
 * injected SearchSuggestCase through the UseCaseHandler, and the callback passes either the result
 * or the error on to the view. detachView clears the view and the case, so callbacks that arrive
 * later reach no view.
 */
package eldara.business.search.presentation.presenter;

import android.text.TextUtils;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.search.domain.SearchSuggestCase;
import eldara.business.search.presentation.view.panel.SearchSuggestView;

/**
 * 搜索提示
 */
public class SearchSuggestPresenter {

    private SearchSuggestView view;

    private UseCaseHandler useCaseHandler;

    private SearchSuggestCase suggestCase;

    public SearchSuggestPresenter(SearchSuggestView view, UseCaseHandler handler,
                                  SearchSuggestCase suggestCase) {
        this.view = view;
        this.useCaseHandler = handler;
        this.suggestCase = suggestCase;
    }

    /**
     * An empty or null keyword is reported to the view as an error and no request is made; any
     * other keyword is wrapped in RequestValues and run as the suggest case.
     */
    public void loadSuggestions(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            if (view != null) {
                view.onError(new Exception(" search word is empty"));
            }
            return;
        }
        useCaseHandler.execute(suggestCase, new SearchSuggestCase.RequestValues(keyword),
                new UseCase.UseCaseCallback<SearchSuggestCase.ResponseValue>() {
                    @Override
                    public void onSuccess(SearchSuggestCase.ResponseValue response) {
                        // The callback can arrive after detachView has set the view to null, so
                        // each callback checks for null before it forwards anything.
                        if (view != null) {
                            view.onSuccess(response.result);
                        }
                    }

                    @Override
                    public void onError(Exception data) {
                        if (view != null) {
                            view.onError(data);
                        }
                    }
                });
    }

    /**
     * After this call, any pending callback finds a null view and does nothing.
     */
    public void detachView() {
        this.view = null;
        this.suggestCase = null;
    }
}

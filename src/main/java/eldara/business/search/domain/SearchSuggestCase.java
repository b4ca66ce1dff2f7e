/*
 * Runs one suggestion query through the repository and wraps the outcome for the UseCase base
 * class. onExecute reads the query from RequestValues. On success it wraps the SearchSuggestResult
 * in a ResponseValue before handing it to getCallback, and on error it passes the exception
 * through unchanged. getCallback is called when the result arrives, not when the request starts.
 */
package eldara.business.search.domain;

import service.struct.executor.UseCase;

import eldara.business.search.data.model.SearchSuggestResult;
import eldara.business.search.data.repository.SearchDataSource;
import eldara.business.search.data.repository.SearchRepository;

public class SearchSuggestCase extends UseCase<SearchSuggestCase.RequestValues,SearchSuggestCase.ResponseValue> {

    private final SearchRepository repository;

    public SearchSuggestCase(SearchRepository repository){
        this.repository = repository;
    }

    @Override
    protected void onExecute(RequestValues requestValues) {
        repository.searchSuggest(requestValues.query, new SearchDataSource.GetSearchSuggestCallBack() {
            @Override
            public void onSuccess(SearchSuggestResult response) {
                getCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    /**
     * The query text is passed as-is down to RestApiImpl, where it becomes the query request
     * parameter.
     */
    public static final class RequestValues implements UseCase.RequestValues{

        public String query;
        public RequestValues(String query){
            this.query = query;
        }
    }

    /**
     * result is the same object the data layer produced and passed in, not a copy.
     */
    public static final class ResponseValue implements UseCase.ResponseValue{

        public SearchSuggestResult result;

        public ResponseValue(SearchSuggestResult result){
            this.result = result;
        }
    }

}

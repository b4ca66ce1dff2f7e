/*
 * Adapts RestApi to the bookshelf data-source contract. Each method calls one RestApi request and
 * hands it an anonymous RestApi callback. That callback copies the result or exception into the
 * matching BookShelfDataSource callback, so the two callback families never mix. Several names
 * differ between the layers: for example, getUpdateBooks calls getUpdatedBooks, getTime calls
 * getTimeRules and getWelcomeTime calls getReadTime. The only state is the RestApi set at
 * construction.
 */
package eldara.business.bookshelf.data.repository.source;

import java.util.List;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.data.model.TimeData;
import eldara.business.bookshelf.data.model.UpdateResult;
import eldara.business.bookshelf.data.model.WelcomeBook;
import eldara.business.bookshelf.data.model.WelcomeData;
import eldara.business.bookshelf.data.net.RestApi;
import eldara.business.bookshelf.data.repository.BookShelfDataSource;

/**
 * 配合RestApi实现数据请求；
 * 调用{@link RestApi#getWelcomeBooks(RestApi.GetWelcomeBookCallback)}
 */

public class BookShelfCloudDataSource implements BookShelfDataSource{

    /**
     * Shared by every request; nothing here changes it after the constructor.
     */
    private final RestApi restApi;

    public BookShelfCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }


    @Override
    public void getWelcomeBook(final GetWelcomeBookCallback callback) {
        restApi.getWelcomeBooks(new RestApi.GetWelcomeBookCallback() {
            @Override
            public void onSuccess(WelcomeData bean) {
                // Results pass through unaltered; a null caller callback makes both outcomes
                // no-ops instead of throwing.
                if(callback!=null) {
                    callback.onSuccess(bean);
                }
            }

            @Override
            public void onError(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void getUpdateBooks(final GetUpdateBookCallback callback) {
        // The list object RestApi reports is handed on as is; no copying or filtering happens
        // here.
        restApi.getUpdatedBooks(new RestApi.GetUpdateBookCallback() {
            @Override
            public void onSuccess(List<UpdateResult> results) {
                if(callback!=null){
                    callback.onSuccess(results);
                }
            }

            @Override
            public void onError(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void getOnOfflineBooks(final GetOnOfflineBookCallback callback, int page, int limit) {
        // The cloud list comes from fetchCloudBooks, with page and limit following the callback in
        // the same order the interface uses.
        restApi.fetchCloudBooks(new RestApi.GetOnOfflineBookCallback() {
            @Override
            public void onSuccess(List<OfflineBook> books) {
                if(callback!=null){
                    callback.onSuccess(books);
                }
            }

            @Override
            public void onError(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        }, page, limit);
    }

    @Override
    public void addToDesk(final AddToDeskCallback callback, OfflineBook book) {
        // The RestApi call takes the callback first and the book second, mirroring this method's
        // own parameter order.
        restApi.addToDesk(new RestApi.AddToDeskCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if(callback!=null){
                    callback.onResult(isSuccess);
                }
            }
        },book);
    }

    @Override
    public void getTime(final GetTimeCallback callback) {
        // TimeData comes from RestApi.getTimeRules; no field of it is read here.
        restApi.getTimeRules(new RestApi.GetTimeCallback() {
            @Override
            public void onSuccess(TimeData bean) {
                if(callback!=null){
                    callback.onSuccess(bean);
                }
            }

            @Override
            public void onError(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void getWelcomeTime(final GetWelcomeTimeCallback callback) {
        // days is forwarded as the int RestApi reports, with no range check or conversion.
        restApi.getReadTime(new RestApi.GetWelcomeTimeCallback() {
            @Override
            public void onSuccess(int days) {
                if(callback!=null){
                    callback.onSuccess(days);
                }
            }

            @Override
            public void onError(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void getOperation(final GetOperationCallback callback) {
        // Unlike the repository's getOperation, this source wraps the callback, so a null callback
        // is tolerated here.
        restApi.getOperation(new RestApi.GetOperationCallback() {
            @Override
            public void onSuccess(WelcomeBook bean) {
                if(callback!=null){
                    callback.onSuccess(bean);
                }
            }

            @Override
            public void onError(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }
}

/*
 * Fetches a popup description as a UseCase. onExecute reads type and tag from RequestValues, asks
 * the repository, and wraps the returned PopModel in a ResponseValue for the callback from the
 * UseCase base class. Errors go to that callback unchanged.
 */
package com.baidu.eldara.domain;

import com.baidu.eldara.data.model.PopModel;
import com.baidu.eldara.data.repository.MainDataSource;
import com.baidu.eldara.data.repository.MainRepository;

import service.struct.executor.UseCase;

/**
 * 首页弹窗 Api
 */

public class PopCase extends UseCase<PopCase.RequestValues, PopCase.ResponseValue> {

    private final MainRepository repository;

    public PopCase(MainRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(RequestValues requestValues) {
        // requestValues is dereferenced directly, so executing with null request values throws
        // before any request is made.
        repository.getPop(requestValues.type, requestValues.tag, new MainDataSource.OnGetPopCallback() {
            @Override
            public void onSuccess(PopModel popModel) {
                // The model is wrapped as received, including a null one.
                ResponseValue responseValue = new ResponseValue(popModel);
                getCallback().onSuccess(responseValue);
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        /**
         * The fetched popup data; it may be null if the source returned none.
         */
        public PopModel model;

        public ResponseValue(PopModel model) {
            this.model = model;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        /**
         * Passed unchanged through repository and data source to RestApi.getPop, together with
         * tag.
         */
        public int type;
        public String tag;

        public RequestValues(int type, String tag) {
            this.type = type;
            this.tag = tag;
        }
    }
}

/*
 * Declares an asynchronous fetch of a PopModel chosen by an int type and a String tag, with the
 * outcome delivered through a nested callback.
 */
package com.baidu.eldara.data.repository;

import com.baidu.eldara.data.model.PopModel;

/**
 * 首页弹窗 Api
 */

public interface MainDataSource {

    interface OnGetPopCallback {
        void onSuccess(PopModel popModel);
        void onError(Exception e);
    }

    void getPop(int type, String tag, OnGetPopCallback callback);
}

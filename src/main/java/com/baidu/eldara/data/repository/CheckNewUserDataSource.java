/*
 * Declares an asynchronous new-user check whose boolean result or exception comes back through a
 * nested callback.
 */
package com.baidu.eldara.data.repository;

/**
 * 检查是否新用户
 */

public interface CheckNewUserDataSource {

    interface OnCheckNewUserCallBack {

        void onSuccess(boolean isNewUser);

        void onError(Exception e);

    }

    void checkNewUser(OnCheckNewUserCallBack callBack);

}

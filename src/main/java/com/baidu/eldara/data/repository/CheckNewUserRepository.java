/*
 * Forwards the new-user check to the data source given at construction and relays its boolean
 * result or exception to the caller's callback. The inner callback lets the caller pass null and
 * still have the underlying call made.
 */
package com.baidu.eldara.data.repository;

/**
 * 检查是否新用户
 */

public class CheckNewUserRepository implements CheckNewUserDataSource{

    /**
     * The source that does the actual check; with the wiring in Injection, this is a cloud source
     * backed by RestApiImpl.
     */
    private CheckNewUserDataSource dataSource;

    public CheckNewUserRepository(CheckNewUserDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void checkNewUser(final OnCheckNewUserCallBack callBack) {
        dataSource.checkNewUser(new OnCheckNewUserCallBack() {
            @Override
            public void onSuccess(boolean isNewUser) {
                // A null caller callback is allowed: the result is then dropped instead of raising
                // a NullPointerException.
                if (callBack != null) {
                    callBack.onSuccess(isNewUser);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callBack != null) {
                    callBack.onError(e);
                }
            }
        });
    }
}

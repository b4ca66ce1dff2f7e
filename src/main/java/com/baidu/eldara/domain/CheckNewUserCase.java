/*
 * Runs the new-user check as a UseCase. onExecute asks the repository, wraps the returned boolean
 * in a ResponseValue and hands it, or the exception, to the callback held by the UseCase base
 * class. That callback is read through getCallback() when the result arrives, not when execution
 * starts.
 */
package com.baidu.eldara.domain;

import com.baidu.eldara.data.repository.CheckNewUserDataSource;
import com.baidu.eldara.data.repository.CheckNewUserRepository;

import service.struct.executor.UseCase;

/**
 * 检查是否新用户
 */

public class CheckNewUserCase extends UseCase<CheckNewUserCase.RequestValues, CheckNewUserCase.ResponseValue> {

    private CheckNewUserRepository repository;

    public CheckNewUserCase(CheckNewUserRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(RequestValues requestValues) {
        repository.checkNewUser(new CheckNewUserDataSource.OnCheckNewUserCallBack() {
            @Override
            public void onSuccess(boolean isNewUser) {
                // The boolean is copied into ResponseValue.newUser, so a true from the API reaches
                // the caller as newUser == true.
                getCallback().onSuccess(new ResponseValue(isNewUser));
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    /**
     * Has no fields because the check takes no input; it only satisfies the UseCase type
     * parameter.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        public RequestValues() {
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        public boolean newUser;

        public ResponseValue(boolean isNewUser) {
            newUser = isNewUser;
        }
    }
}

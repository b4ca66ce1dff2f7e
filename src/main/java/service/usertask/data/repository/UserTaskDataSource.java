/*
 * Declares no methods, only the success-or-failure callback types that the repository and cloud
 * source use to pass results upward.
 */
package service.usertask.data.repository;

import service.usertask.data.model.DoUserTaskResult;
import service.usertask.data.model.UserTaskResult;

public interface UserTaskDataSource {
    interface DoUserTaskCallback {
        void onSuccess(DoUserTaskResult result);

        void onFailure(Exception e);
    }

    interface GetUserTaskCallback {
        void onSuccess(UserTaskResult result);

        void onFailure(Exception e);
    }

}

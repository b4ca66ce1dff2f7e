/*
 * Network contract for the task service: one call fetches the task list and one completes a task,
 * and each reports back through its own success-or-failure callback.
 */
package service.usertask.data.net;

import service.usertask.data.model.DoUserTaskResult;
import service.usertask.data.model.UserTaskResult;

public interface RestApi {
    void getUserTask(GetUserTaskCallback callback);

    void doUserTask(String taskId, boolean isBackground, DoUserTaskCallback callback);

    interface DoUserTaskCallback {
        void onSuccess(DoUserTaskResult doUserTaskResult);

        void onFailure(Exception e);
    }

    interface GetUserTaskCallback {
        void onSuccess(UserTaskResult userTaskResult);

        void onFailure(Exception e);
    }
}

/*
 * Reports a task-completion outcome to the UI, tagged with the task id and, on failure, a numeric
 * code.
 */
package service.usertask.presentation.callback;

import service.usertask.data.model.TaskResultEntity;

public interface DoTaskRequestCallback {
    void onDoTaskRequestSuccess(String taskId, TaskResultEntity resultEntity);

    void onDoTaskRequestFail(String taskId, int code, Exception exception);
}

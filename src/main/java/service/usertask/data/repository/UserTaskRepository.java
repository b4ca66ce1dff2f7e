/*
 * Entry point the manager calls for task data; each method passes its arguments and callback
 * unchanged to the cloud source given at construction, which must be non-null.
 */
package service.usertask.data.repository;

import service.usertask.data.repository.source.UserTaskCloudDataSource;

public class UserTaskRepository implements UserTaskDataSource {
    private UserTaskCloudDataSource cloudDataSource;

    public UserTaskRepository(UserTaskCloudDataSource cloudDataSource) {
        this.cloudDataSource = cloudDataSource;
    }

    public void getUserTask(GetUserTaskCallback callback) {
        cloudDataSource.getUserTask(callback);
    }

    public void doUserTask(String taskId, boolean isBackground, DoUserTaskCallback callback) {
        cloudDataSource.doUserTask(taskId, isBackground, callback);
    }
}

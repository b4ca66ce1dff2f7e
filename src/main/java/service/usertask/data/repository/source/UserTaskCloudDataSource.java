/*
 * Adapts the network layer to the repository: each method calls the RestApi with a callback that
 * forwards success or failure to the repository-level callback of the same shape. The two callback
 * families are separate interfaces with identical methods, so this wrapping is what carries
 * results from the network package to the repository package.
 */
package service.usertask.data.repository.source;

import service.usertask.data.model.DoUserTaskResult;
import service.usertask.data.model.UserTaskResult;
import service.usertask.data.net.RestApi;
import service.usertask.data.repository.UserTaskDataSource;

public class UserTaskCloudDataSource implements UserTaskDataSource {
    private final RestApi restApi;

    public UserTaskCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    public void getUserTask(final GetUserTaskCallback callback) {
        restApi.getUserTask(new RestApi.GetUserTaskCallback() {
            @Override
            public void onSuccess(UserTaskResult userTaskResult) {
                // The wrapper handed to the RestApi is never null, so the request goes out even
                // when the caller gives no callback; the result is then dropped here.
                if(callback!=null){
                    callback.onSuccess(userTaskResult);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onFailure(e);
                }
            }
        });
    }

    public void doUserTask(String taskId, boolean isBackground, final DoUserTaskCallback callback) {
        restApi.doUserTask(taskId, isBackground,new RestApi.DoUserTaskCallback() {
            @Override
            public void onSuccess(DoUserTaskResult doUserTaskResult) {
                if(callback!=null){
                    callback.onSuccess(doUserTaskResult);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onFailure(e);
                }
            }
        });
    }
}

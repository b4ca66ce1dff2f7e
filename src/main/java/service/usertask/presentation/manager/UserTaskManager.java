/*
 * Lazily created singleton that keeps a cache of the user's tasks by id and runs task-completion
 * requests through the repository chain it builds in its constructor. refreshTasks and each
 * successful completion reply replace the cache with the list the server returns, and
 * getTaskStatus reads from that cache. A completion whose result is 1 stores the returned energy
 * per user in shared preferences and can publish an event. A non-empty server message is shown as
 * a toast.
 */
package service.usertask.presentation.manager;

import android.text.TextUtils;

import component.event.Event;
import component.event.EventDispatcher;
import component.toolkit.utils.NetworkUtils;
import component.toolkit.utils.SPUtils;

import java.util.HashMap;
import java.util.List;

import service.extension.interfaces.IPassport;
import service.interfaces.ServiceTransfer;
import service.usertask.data.model.DoUserTaskResult;
import service.usertask.data.model.TaskResultEntity;
import service.usertask.data.model.UserTaskEntity;
import service.usertask.data.model.UserTaskResult;
import service.usertask.data.net.RestApiImpl;
import service.usertask.data.repository.UserTaskDataSource;
import service.usertask.data.repository.UserTaskRepository;
import service.usertask.data.repository.source.UserTaskCloudDataSource;
import service.usertask.presentation.callback.DoTaskRequestCallback;

import uniform.custom.utils.YdProToastUtils;

public class UserTaskManager {
    private static UserTaskManager instance = null;
    private UserTaskRepository repository;
    /**
     * Task cache keyed by task id; it starts empty, so every status reads as 0 until a list has
     * arrived.
     */
    HashMap<String, UserTaskEntity> taskEntities = new HashMap<>();

    public static synchronized UserTaskManager getInstance() {
        if (instance == null) {
            instance = new UserTaskManager();
        }
        return instance;
    }

    private UserTaskManager() {
        repository = new UserTaskRepository(new UserTaskCloudDataSource(new RestApiImpl()));
    }

    public void refreshTasks() {
        if (repository == null || taskEntities == null) {
            return;
        }
        // On failure, or on success with a null list, the cache is kept as it was; a non-null
        // list, even an empty one, replaces it completely.
        repository.getUserTask(new UserTaskDataSource.GetUserTaskCallback() {
            @Override
            public void onSuccess(UserTaskResult userTaskResult) {
                List<UserTaskEntity> userTaskEntityList = userTaskResult.userTaskEntityList;
                if (userTaskEntityList != null) {
                    int size = userTaskEntityList.size();
                    taskEntities.clear();
                    UserTaskEntity entity = null;
                    for (int i = 0; i < size; i++) {
                        entity = userTaskEntityList.get(i);
                        // When ids repeat, the last entry in the list wins.
                        taskEntities.put(entity.taskId, entity);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Same as refreshTasks().
     */
    public void requestTasks() {
        refreshTasks();
    }

    public int getTaskStatus(String taskId) {
        if (taskEntities == null || taskEntities.size() == 0) {
            // 0 is returned both for an empty cache and for an unknown id, so callers cannot tell
            // these apart from a real status of 0.
            return 0;
        }
        UserTaskEntity taskEntity = taskEntities.get(taskId);
        return taskEntity != null ? taskEntity.status : 0;
    }

    public void doTask(String taskId, DoTaskRequestCallback callback) {
        // Foreground request that publishes the event on success.
        doTaskRequest(taskId, true, false, callback);
    }

    public void doTaskRequest(final String taskId, final boolean publishEvent, boolean isBackground, final DoTaskRequestCallback callback) {
        // Failure codes: 20 with no network, 22 with no repository, 21 when the request itself
        // fails; none of these changes the cache.
        if(!NetworkUtils.isNetworkAvailable()){
            if (callback != null) {
                callback.onDoTaskRequestFail(taskId, 20, new Exception());
            }
            return;
        }
        if (repository == null) {
            if (callback != null) {
                callback.onDoTaskRequestFail(taskId, 22, new Exception("status error"));
            }
            return;
        }
        repository.doUserTask(taskId, isBackground, new UserTaskDataSource.DoUserTaskCallback() {
            @Override
            public void onSuccess(DoUserTaskResult result) {
                if (result != null) {
                    TaskResultEntity taskResultEntity = result.taskResultEntity;
                    if (taskResultEntity != null) {
                        int energy = taskResultEntity.energy;
                        List<UserTaskEntity> userTaskEntityList = result.userTaskEntityList;
                        if (userTaskEntityList != null) {
                            int size = userTaskEntityList.size();
                            // The reply's task list replaces the cache just as a refresh would, so
                            // a completion also updates what getTaskStatus returns.
                            taskEntities.clear();
                            UserTaskEntity entity = null;
                            for (int i = 0; i < size; i++) {
                                entity = userTaskEntityList.get(i);
                                taskEntities.put(entity.taskId, entity);
                            }
                        }
                        // Only a result of 1 saves the energy and publishes event 200; any other
                        // result still reaches the callback as a success.
                        if(taskResultEntity.result == 1) {
                            saveEnergy(energy);
                            if (publishEvent) {
                                EventDispatcher.getInstance().publish(new Event(200, null));
                            }
                        }
                        // these two tasks show no toast
                        if(!TextUtils.isEmpty(taskResultEntity.msg) && !"57270722192e45361066f505".equals(taskId)&& !"403610661ed9ad51f01df205".equals(taskId)){
                            YdProToastUtils.showToast(taskResultEntity.msg);
                        }
                    }


                    // The callback receives the task result even when it is null, but a null reply
                    // never reaches the callback.
                    if (callback != null)
                        callback.onDoTaskRequestSuccess(taskId, taskResultEntity);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onDoTaskRequestFail(taskId, 21, e);
                }
            }
        });
    }

    private void saveEnergy(int energy) {
        IPassport passport = (IPassport) ServiceTransfer.$().getImplClass("passport");
        // Logged-out users share the uid "0", so their energy is stored under "user_info_energy0";
        // a logged-in uid such as "42" gives "user_info_energy42".
        String uid = "0";
        if (passport.isLogin()) {
            uid = passport.getUid();
        }
        SPUtils spUtils = SPUtils.getInstance("pro_sp_1");
        spUtils.putInt3("user_info_energy" + uid, energy);
    }
}

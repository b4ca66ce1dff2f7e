/*
 * Response body of a task-completion request, carrying the refreshed task list and the outcome of
 * that one task.
 */
package service.usertask.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class DoUserTaskResult implements Serializable {
    @JSONField(name = "task_list")
    public List<UserTaskEntity> userTaskEntityList;

    @JSONField(name = "data")
    public TaskResultEntity taskResultEntity;
}

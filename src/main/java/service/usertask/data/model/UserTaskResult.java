/*
 * Task-list response body: a result code and the user's tasks, which the manager loads into its
 * cache on refresh.
 */
package service.usertask.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class UserTaskResult implements Serializable {
    @JSONField(name = "result")
    public int result;
    @JSONField(name = "task_list")
    public List<UserTaskEntity> userTaskEntityList;

}

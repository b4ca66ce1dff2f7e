/*
 * One task in the user's task list, with its id, name, status and reward.
 */
package service.usertask.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserTaskEntity implements Serializable {
    @JSONField(name = "id")
    public String taskId;
    @JSONField(name = "name")
    public String taskName;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "reward")
    public int taskReward;

    /**
     * Holds 0, the same value the manager's status lookup returns for an unknown id.
     */
    public static int STATUS_CAN_DO = 0;
}

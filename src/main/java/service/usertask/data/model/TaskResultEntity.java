/*
 * Outcome of one task-completion request: a result code, an energy amount and an optional message
 * for the user.
 */
package service.usertask.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TaskResultEntity implements Serializable {
    @JSONField(name = "result")
    public int result;
    @JSONField(name = "energy")
    public int energy;
    @JSONField(name = "msg")
    public String msg;
}

/*
 * Holds a status code and message, which fastjson binds to the JSON keys code and msg.
 */
package service.struct.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Status implements Serializable {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "msg")
    public String msg;
}

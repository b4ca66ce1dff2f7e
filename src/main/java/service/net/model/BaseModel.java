/*
 * Holds a parsed server reply as a status plus a typed data payload, and isSuccess checks the
 * status code.
 */
package service.net.model;

import java.io.Serializable;

/**
 * Server reply envelope {"status":{"code":0,"msg":""},"data":{...}}; code 0 means success.
 */
public class BaseModel<T> implements Serializable {

    private Status status;

    private T data;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * True when the status is there and its code is 0.
     */
    public boolean isSuccess() {
        return status != null && status.getCode() == 0;
    }

    /**
     * Exposes the code and msg fields inherited from service.struct.data.model.Status; msg has a
     * getter but no setter here.
     */
    public static class Status extends service.struct.data.model.Status {

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }
    }
}

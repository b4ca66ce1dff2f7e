// Stand-in for the Getui push SDK's pass-through message (com.igexin.sdk.message.GTTransmitMessage),
// which no registry serves.
package com.igexin.sdk.message;

/**
 * Holds one pass-through message; appid is never set, so getAppid gives null, where Getui supplies
 * the app id.
 */
public class GTTransmitMessage implements java.io.Serializable {

    private String appid;
    private String taskId;
    private String messageId;
    private byte[] payload;
    private String pkgName;
    private String clientId;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload, String pkgName, String clientId) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
        this.pkgName = pkgName;
        this.clientId = clientId;
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}

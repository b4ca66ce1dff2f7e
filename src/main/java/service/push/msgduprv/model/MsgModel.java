package service.push.msgduprv.model;

/**
 * The identity of one push message, used to drop repeats.
 */
public class MsgModel {

    public String msgId;

    /**
     * Milliseconds since the epoch after which the message no longer counts; 0 for none.
     */
    public long expireTime;
}

/*
 * Serializable result of sending a comment: submitted text, comment and reply ids, and a
 * SendStatus.
 */
package uniform.ydcustom.base.entity;

import java.io.Serializable;

/**
 * 类说明：发送评论时的回调
 *
 */

public class CommentSendResult implements Serializable {
    public String content;//提交的文字内容
    public int replyId;//评论的id
    public int subReplyId;//回复的id
    public SendStatus sendStatus;//评论发送结果

}

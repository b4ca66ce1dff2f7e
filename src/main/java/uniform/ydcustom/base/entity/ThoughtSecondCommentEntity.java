/*
 * Holds one second-level reply under a note comment, parsed from JSON. It carries the reply
 * author, avatar, content and time, plus the user being answered in mReplyToEntity.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ThoughtSecondCommentEntity extends BaseEntity {

    @JSONField(name = "reply_id")
    public String mSubReplyId;
    @JSONField(name = "reply_to")
    public ThoughtReplyToEntity mReplyToEntity;
    @JSONField(name = "img_url")
    public String mSubReplyUserAvator;
    @JSONField(name = "title")
    public String mSubReplyTitle;

    @JSONField(name = "is_owner")
    public int mSubReplyIsOwner;//1是本笔记主人。0不是
    @JSONField(name = "create_timestamp")
    public String mSubTimeStamp;
    /**
     * Unlike the first-level comment, like_count and type are kept as strings here, so callers
     * must parse them before doing arithmetic.
     */
    @JSONField(name = "like_count")
    public String mSubLikeCount;
    @JSONField(name = "uname")
    public String mSubReplyUserName;

    @JSONField(name = "create_time")
    public String mSubCreateTime;
    @JSONField(name = "type")
    public String mSubReplyType;

    @JSONField(name = "content")
    public String mSubReplyContent;
    @JSONField(name = "userflag")
    public String mSecondUserFlag;

    @JSONField(name = "from")
    public String mSubReplyFrom;

}

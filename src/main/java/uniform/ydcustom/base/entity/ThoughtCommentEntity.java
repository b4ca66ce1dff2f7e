/*
 * Holds one first-level comment on a note, parsed from JSON. It carries the author, content, time
 * and like count, plus the nested second-level replies in mSubCommentList. pmSubCount holds the
 * reply total and mSubReplyShowCount holds the sub_show value, so the list may be shorter than the
 * total.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ThoughtCommentEntity extends BaseEntity {

    @JSONField(name = "reply_id")
    public String pmReplyId;
    @JSONField(name = "is_owner")
    public int pmIsOwner;//1 是笔记本主人。0 不是主人
    @JSONField(name = "create_time")
    public String pmCreateTime;
    @JSONField(name = "img_url")
    public String pmImgUrl;
    @JSONField(name = "sub_count")
    public int pmSubCount;//回复的二级评论数量
    @JSONField(name = "like_count")
    public int pmLikeCount;
    @JSONField(name = "title")
    public String pmTitle;
    @JSONField(name = "uname")
    public String pmUserName;
    @JSONField(name = "type")
    public int pmType;
    @JSONField(name = "create_timestamp")
    public String pmTimeStamp;
    @JSONField(name = "score")
    public int pmScore;//赠送的积分数量
    @JSONField(name = "content")
    public String pmContent;
    @JSONField(name = "userflag")
    public String mFirstUserFlag;
    /**
     * Parsed from is_noter, separate from pmIsOwner, which comes from is_owner.
     */
    @JSONField(name = "is_noter")
    public int mBelongToThoughtOwner;
    @JSONField(name = "sub_reply")
    public List<ThoughtSecondCommentEntity> mSubCommentList;//二级评论
    @JSONField(name = "sub_show")
    public int mSubReplyShowCount;
}

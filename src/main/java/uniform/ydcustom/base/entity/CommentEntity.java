/*
 * Comment item decoded from JSON by @JSONField keys: reply id, type, content, title, creation time
 * kept as a string, user name, like count, owner flag, avatar URL, score and sub-reply count.
 * Numeric keys that are absent leave 0.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 类说明：评论实体类
 *
 */

public class CommentEntity extends BaseEntity {

    @JSONField(name = "reply_id")
    public String pmReplyId;

    @JSONField(name = "type")
    public int pmType;

    @JSONField(name = "content")
    public String pmContent;

    @JSONField(name = "title")
    public String pmTitle;

    @JSONField(name = "create_time")
    public String pmCreateTime;

    @JSONField(name = "uname")
    public String pmUserName;

    @JSONField(name = "like_count")
    public int pmLikeCount;

    @JSONField(name = "is_owner")
    public int pmIsOwner;

    @JSONField(name = "img_url")
    public String pmImgUrl;//用户头像url

    @JSONField(name="score")
    public int pmScore;

    @JSONField(name = "sub_count")
    public int pmSubCount;

}

/*
 * Mutable serializable bean passed between pages to sync comment and like changes for one target,
 * identified by type, docId and topicId. Separate flags record whether the like or comment state
 * changed, and replyBeanSet lists the individual reply additions. The nested CardBean,
 * CommentReplyBean and LikeReplyBean each repeat the same target triple. clear() resets the bean
 * so it can be reused.
 */
package uniform.ydcustom.base.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面之间传递同步评论、点赞的更改
 */

public class CommentSyncBean implements Serializable {
    public int type;
    public String docId;
    public String topicId;

    public boolean likeChanged;
    //点赞的状态
    public boolean like;

    public boolean commentChanged;

    /**
     * A List despite its name, so duplicates are kept. clear() empties this same list instance
     * instead of replacing it.
     */
    public List<CommentReplyBean> replyBeanSet = new ArrayList<>();

    public boolean cardChanged;

    public static class CardBean implements Serializable{
        public int type;
        public String docId;
        public String topicId;

        @Override
        public String toString() {
            return "CardBean{" +
                    "type=" + type +
                    ", docId='" + docId + '\'' +
                    ", topicId='" + topicId + '\'' +
                    '}';
        }
    }

    public static class CommentReplyBean implements Serializable{
        public int type;
        public String docId;
        public String topicId;
        public boolean isAdd;
        // 新的评论
        public FeedEntity.CommentBean.ReplysBean replysBean;


        @Override
        public String toString() {
            return "type = "+type+",docId = "+docId+",topicId"+topicId
                    +",replysBean"+replysBean;
        }
    }

    //点赞评论时用到
    public static class LikeReplyBean implements Serializable{
        public int type;
        public String docId;
        public String topicId;
        public boolean like;

        @Override
        public String toString() {
            return "LikeReplyBean{" +
                    "docId='" + docId + '\'' +
                    ", topicId='" + topicId + '\'' +
                    ", type=" + type +
                    ", like=" + like +
                    '}';
        }
    }

    /**
     * Sets type to -100, nulls the ids, drops both like flags and the comment flag, and empties
     * the reply list in place. cardChanged is not touched here.
     */
    public void clear() {
        type = -100;
        docId = null;
        topicId = null;

        likeChanged = false;
        like = false;

        commentChanged = false;

        replyBeanSet.clear();
    }
}

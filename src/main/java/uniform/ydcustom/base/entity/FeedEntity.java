/*
 * Fastjson-mapped model of one feed item: top-level fields bound to JSON keys hold the item type,
 * owner flag, timeline and nested beans for the content block (under), a note, a book, likes,
 * comments and the author. UserBean is reused wherever a person appears, from the author to
 * likers, viewers and reply targets. The only logic is in isPublic, which uses self() and type to
 * decide whether to read the note's pub flag or the content block's visibility. Every nested bean
 * implements Serializable, which Java serialization of a populated FeedEntity needs.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class FeedEntity implements Serializable
{
    /**
     * Feed type codes compared with type; isPublic treats THOUGHT as a note-backed item and any
     * other type as an under-backed one.
     */
    public static final int READING = 2;
    public static final int THOUGHT = 1;
    public static final int LABEL_FINA_MORE_FRIENDS = 10001;
    /**
     * PUBLIC and PRIVATE reuse the numbers of THOUGHT and READING, so a bare 1 or 2 only has
     * meaning next to the field it came from.
     */
    public static final int PRIVATE = 2;
    public static final int PUBLIC = 1;


    /**
     * Carries no JSONField name, so fastjson binds it by its own field name; otherwise it is set
     * only through setSelfUserInfo.
     */
    public UserBean selfUserInfo;

    public UnderBean getUnder() {
        return under;
    }

    public void setUnder(UnderBean under) {
        this.under = under;
    }

    /**
     * Content block under the JSON key under; isPublic reads its visibility string and counts only
     * exactly "1" as public.
     */
    public static class UnderBean implements Serializable {


        /**
         * is_owner : 1
         * news_id : 171210-T138155rd
         * type : news
         * title : 脖子上的皱纹能除吗
         * content : 脖子上的皱纹能除吗，凭借双手可以掰回颓势
         * state :
         * visibility : 1
         * ext_data : {}
         * create_time : 1.51320785859E9
         * update_time : 1.51320785859E9
         * view_count : 1
         * view_friends : {"total":0,"data":[]}
         */

        @JSONField(name = "is_owner")
        public int isOwner;
        @JSONField(name = "news_id")
        public String newsId;
        @JSONField(name = "type")
        public String type;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "content")
        public String content;
        @JSONField(name = "state")
        public String state;
        /**
         * Kept as a String here, while the top-level type and flags are ints, so comparisons must
         * use string equality as isPublic does.
         */
        @JSONField(name = "visibility")
        public String visibility;
        @JSONField(name = "ext_data")
        public String extData;
        /**
         * Create and update times are doubles here, unlike the int create_timestamp of the reply
         * and like records.
         */
        @JSONField(name = "create_time")
        public double createTime;
        @JSONField(name = "update_time")
        public double updateTime;
        @JSONField(name = "view_count")
        public int viewCount;
        @JSONField(name = "view_friends")
        public ViewFriendsBean viewFriends;

        public int getIsOwner() {
            return isOwner;
        }

        public void setIsOwner(int isOwner) {
            this.isOwner = isOwner;
        }

        public String getNewsId() {
            return newsId;
        }

        public void setNewsId(String newsId) {
            this.newsId = newsId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getVisibility() {
            return visibility;
        }

        public void setVisibility(String visibility) {
            this.visibility = visibility;
        }

        public String getExtData() {
            return extData;
        }

        public void setExtData(String extData) {
            this.extData = extData;
        }

        public double getCreateTime() {
            return createTime;
        }

        public void setCreateTime(double createTime) {
            this.createTime = createTime;
        }

        public double getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(double updateTime) {
            this.updateTime = updateTime;
        }

        public int getViewCount() {
            return viewCount;
        }

        public void setViewCount(int viewCount) {
            this.viewCount = viewCount;
        }

        public ViewFriendsBean getViewFriends() {
            return viewFriends;
        }

        public void setViewFriends(ViewFriendsBean viewFriends) {
            this.viewFriends = viewFriends;
        }

        /**
         * Nested view_friends object with a total and a list of UserBean; its private fields have
         * no JSONField names, so fastjson binds total and data through the setters.
         */
        public static class ViewFriendsBean implements Serializable {
            /**
             * total : 0
             * data : []
             */

            private int total;
            private List<UserBean> data;

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public List<UserBean> getData() {
                return data;
            }

            public void setData(List<UserBean> data) {
                this.data = data;
            }
        }
    }

    /**
     * User record shared by the feed author, selfUserInfo, the viewer and liker lists and a
     * reply's replyTo; toString prints all four fields.
     */
    public static class UserBean implements Serializable{

        @JSONField(name = "bduname")
        private String bduname;
        @JSONField(name = "username")
        private String username;//昵称
        @JSONField(name = "userflag")
        private String userflag;
        @JSONField(name = "avatar")
        private String avatar;

        public String getBduname() {
            return bduname;
        }

        public void setBduname(String bduname) {
            this.bduname = bduname;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUserflag() {
            return userflag;
        }

        public void setUserflag(String userflag) {
            this.userflag = userflag;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        @Override
        public String toString() {
            return "UserBean{" +
                    "bduname='" + bduname + '\'' +
                    ", username='" + username + '\'' +
                    ", userflag='" + userflag + '\'' +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }
    }


    /**
     * Comment block: total arrives as a string, and the JSON array under data fills replys.
     */
    public static class CommentBean implements  Serializable{

        @JSONField(name = "total")
        public String total;

        @JSONField(name = "data")
        public List<ReplysBean> replys;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public List<ReplysBean> getReplys() {
            return replys;
        }

        public void setReplys(List<ReplysBean> replys) {
            this.replys = replys;
        }

        /**
         * One reply: the author's details are flat fields, while the replied-to user is a nested
         * UserBean whose toString is embedded in this one's output.
         */
        public static class ReplysBean implements  Serializable{

            @JSONField(name = "parent_id")
            public int parentId;
            @JSONField(name = "reply_id")
            public int replyId;
            @JSONField(name = "create_time")
            public String createTime;
            /**
             * createTimestamp is an int, while createTime keeps the time as a string.
             */
            @JSONField(name = "create_timestamp")
            public int createTimestamp;
            @JSONField(name = "uname")
            public String uname;
            @JSONField(name = "username")
            public String userName;
            @JSONField(name = "bduname")
            public String bduName;
            @JSONField(name = "userflag")
            public String userflag;
            @JSONField(name = "avatar")
            public String avatar;
            @JSONField(name = "content")
            public String content;
            @JSONField(name = "is_owner")
            public int isOwner;
            @JSONField(name = "reply_to")
            public UserBean replyTo;

            @Override
            public String toString() {
                return "ReplysBean{" +
                        "parentId=" + parentId +
                        ", replyId=" + replyId +
                        ", createTime='" + createTime + '\'' +
                        ", createTimestamp=" + createTimestamp +
                        ", uname='" + uname + '\'' +
                        ", userName='" + userName + '\'' +
                        ", bduName='" + bduName + '\'' +
                        ", userflag='" + userflag + '\'' +
                        ", avatar='" + avatar + '\'' +
                        ", content='" + content + '\'' +
                        ", isOwner=" + isOwner +
                        ", replyTo=" + replyTo +
                        '}';
            }
        }
    }


    /**
     * Flat like record with public fields only; no field of FeedEntity or its other beans holds
     * this type.
     */
    public static class LikesData implements Serializable{

        @JSONField(name = "reply_id")
        public int replyId;
        @JSONField(name = "create_time")
        public String createTime;
        @JSONField(name = "create_timestamp")
        public int createTimestamp;
        @JSONField(name = "uname")
        public String uname;
        @JSONField(name = "avatar")
        public String avatar;
        @JSONField(name = "content")
        public String content;
        @JSONField(name = "is_owner")
        public int isOwner;
    }

    /**
     * Likes block: total as a string, the liking users in data, and liked, which isStared and
     * setStared treat as a 0/1 flag.
     */
    public static class LikesBean implements  Serializable{

        @JSONField(name = "total")
        public String total;

        @JSONField(name = "liked")
        public int liked;


        @JSONField(name = "data")
        public List<UserBean> data;

        public int getLiked() {
            return liked;
        }

        public void setLiked(int liked) {
            this.liked = liked;
        }

        public List<UserBean> getData() {
            return data;
        }

        public void setData(List<UserBean> data) {
            this.data = data;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * Only exactly 1 counts as starred; 0 or any other value reads as false.
         */
        public boolean isStared() {
            return liked == 1;
        }

        /**
         * Writes only 1 or 0, so calling it replaces any other value liked held, e.g. 2 becomes 1
         * or 0.
         */
        public void setStared(boolean stared)
        {
            if (stared)
                liked = 1;
            else
                liked = 0;
        }
    }

    /**
     * Note block: pub is a string flag that isPublic compares with "1"; the three times are
     * doubles like UnderBean's.
     */
    public static class NoteBean implements Serializable{

        @JSONField(name = "note_id")
        public String noteId;
        @JSONField(name = "pub")
        public String pub;
        @JSONField(name = "summary")
        public String summary;
        @JSONField(name = "customstr")
        public String customStr;
        @JSONField(name = "create_time")
        public double createTime;
        @JSONField(name = "update_time")
        public double updateTime;
        @JSONField(name = "client_time")
        public double clientTime;

        public String getNoteId() {
            return noteId;
        }

        public void setNoteId(String noteId) {
            this.noteId = noteId;
        }

        public String getPub() {
            return pub;
        }

        public void setPub(String pub) {
            this.pub = pub;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getCustomstr() {
            return customStr;
        }

        public void setCustomStr(String customstr) {
            this.customStr = customstr;
        }

        public double getCreateTime() {
            return createTime;
        }

        public void setCreateTime(double createTime) {
            this.createTime = createTime;
        }

        public double getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(double updateTime) {
            this.updateTime = updateTime;
        }

        public double getClientTime() {
            return clientTime;
        }

        public void setClientTime(double clientTime) {
            this.clientTime = clientTime;
        }
    }

    /**
     * Book block; publish_type has no accessor and is read and written only through the public
     * field.
     */
    public static class BookBean implements  Serializable{

        @JSONField(name = "publish_type")
        public String mPushlishType;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "pic_url")
        public String picUrl;
        @JSONField(name = "author")
        public String author;

        @JSONField(name = "doc_id")
        public  String docId;



        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }


        public String getDocId() {
            return docId;
        }

        public void setDocId(String docId) {
            this.docId = docId;
        }


    }

    /**
     * 1 marks an item owned by the current user; self() tests for exactly 1.
     */
    @JSONField(name = "is_owner")
    public int isOwner;

    @JSONField(name = "timeline")
    public long timeline;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeline() {
        return timeline;
    }

    public void setTimeline(long timeline) {
        this.timeline = timeline;
    }

    public int getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(int isOwner) {
        this.isOwner = isOwner;
    }

    public BookBean getBook() {
        return book;
    }

    public void setBook(BookBean book) {
        this.book = book;
    }

    public NoteBean getNote() {
        return note;
    }

    public void setNote(NoteBean note) {
        this.note = note;
    }

    public LikesBean getLikes() {
        return likes;
    }

    public void setLikes(LikesBean likes) {
        this.likes = likes;
    }

    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public UserBean getSelfUserInfo() {
        return selfUserInfo;
    }

    public void setSelfUserInfo(UserBean selfUserInfo) {
        this.selfUserInfo = selfUserInfo;
    }

    @JSONField(name = "book")
    public BookBean book;

    @JSONField(name = "under")
    public UnderBean under;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "note")
    public NoteBean note;

    @JSONField(name = "likes")
    public LikesBean likes;

    @JSONField(name = "comment")
    public CommentBean comment;

    @JSONField(name = "user")
    public UserBean user;

    /**
     * Returns the same value as getType.
     */
    public int getItemType() {
        return type;
    }

    /**
     * Non-owned items always count as public; owned ones depend on one nested flag. Example:
     * isOwner 1, type THOUGHT, note.pub "0" gives false; isOwner 0 gives true whatever the flags
     * hold.
     */
    public boolean isPublic()
    {
        boolean isPublic = true;
        if (self())
        {
           if (type == THOUGHT)
           {
               // A null note or a null pub yields false rather than throwing; the under branch
               // below does the same.
               isPublic = getNote() != null && getNote().getPub() != null && "1".equals(getNote().getPub());
           }
           else
           {
               isPublic = getUnder() != null && getUnder().getVisibility() != null && "1".equals(getUnder().getVisibility());
           }
        }
        return isPublic;
    }

    public boolean self()
    {
        return isOwner == 1;
    }

    /**
     * Explicit because declaring FeedEntity(int) removes the implicit no-argument constructor,
     * which fastjson uses to create instances.
     */
    public FeedEntity() {
    }

    /**
     * Sets only type, leaving every nested bean null; isPublic then returns true until isOwner is
     * set to 1.
     */
    public FeedEntity(int type) {
        this.type = type;
    }

}

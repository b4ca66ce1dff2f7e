/*
 * Book shape shared by the welcome shelf, filled from three sources: local desk records, the
 * homebooks JSON, and an activity entry in getOperation. Any field a given source does not set
 * keeps its default of null or 0.
 */
package eldara.business.bookshelf.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 欢迎页书结构体,兼容本地和远程
 */
public class WelcomeBook implements Serializable {
    @JSONField(name = "doc_id")
    public String docId;
    @JSONField(name = "book_version")
    public int bookVersion;
    @JSONField(name = "small_cover_url")
    public String smallCoverUrl;
    @JSONField(name = "big_cover_url")
    public String bigCoverUrl;
    @JSONField(name = "book_title")
    public String bookName;
    @JSONField(name = "author")
    public String author;
    /**
     * showWhite in WelcomeData treats only isShow == 1 as visible; any other value, including the
     * default 0, hides the book.
     */
    @JSONField(name = "is_show")
    public int isShow;
    @JSONField(name = "operator_router")
    public String operatorRouter;
    @JSONField(name = "progress_type")
    public int readType;
    @JSONField(name = "read_time")
    public long readTime;
    @JSONField(name = "operator_type")
    public int operatorType;
    @JSONField(name = "read_position")
    public String readPosition;
    @JSONField(name = "read_schedule")
    public double progress;
    @JSONField(name = "rec_tag")
    public String recTag;
    @JSONField(name = "rec_reason")
    public String recReason;
}

/*
 * One entry of the update-check response. getUpdatedBooks looks up the local record by docId and
 * keeps the entry only when it carries a higher version. A kept entry contributes its docId,
 * version, desc, read position and read time; the book name and cover come from the local record.
 */
package eldara.business.bookshelf.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UpdateBook implements Serializable {
    @JSONField(name = "doc_id")
    private String docId;
    @JSONField(name = "book_version")
    private int version;
    /**
     * desc is bound to the lastchapter key and becomes the update result's description.
     */
    @JSONField(name = "lastchapter")
    private String desc;
    @JSONField(name = "read_position")
    private String readPosition;
    @JSONField(name = "read_schedule")
    private double progress;
    @JSONField(name = "read_time")
    private long readTime;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(String readPosition) {
        this.readPosition = readPosition;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

}

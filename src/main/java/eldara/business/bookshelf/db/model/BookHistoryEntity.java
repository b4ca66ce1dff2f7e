/*
 * Holds one reading-history record: which document and user it belongs to, the chapter and
 * position reached, when and how far the book was read, whether it was finished or uploaded, and
 * whether it was read, listened to or both. It is a plain Serializable bean. Three fields carry
 * fastjson JSONField names, so their JSON keys differ from the Java names.
 */
package eldara.business.bookshelf.db.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BookHistoryEntity implements Serializable{
    /**
     * Boxed, so unlike the primitive fields it can be null, as the no-argument constructor leaves
     * it.
     */
    private Long id;
    private String docId;
    private String userId;
    private int currentChapter;
    private long readTime;
    private double progress;
    private String readPosition;

    /**
     * Public as well as having accessors, so code can set it directly without going through
     * setFinishRead.
     */
    @JSONField(name = "finished_read")
    public int finishRead;

    @JSONField(name = "upload_success")
    private int uploadSuccess;

    /**
     * Expected to hold one of the TYPE_ constants below. ActionImpl sets a BookEntity's readType
     * to TYPE_ALL when the reader and the voice player have the same book id.
     */
    @JSONField(name = "type")
    private int type;// 1：读 2：听 3: 读听

    /**
     * 读
     */
    public static final int TYPE_READ = 1;
    /**
     * 听
     */
    public static final int TYPE_LISTEN = 2;
    /**
     * 读听
     */
    public static final int TYPE_ALL = 3;

    /**
     * Arguments follow field order. finishRead, uploadSuccess and type are all int, so swapping
     * two of them still compiles.
     */
    public BookHistoryEntity(Long id, String docId, String userId, int currentChapter, long readTime, double progress, String readPosition, int finishRead, int uploadSuccess, int type) {
        this.id = id;
        this.docId = docId;
        this.userId = userId;
        this.currentChapter = currentChapter;
        this.readTime = readTime;
        this.progress = progress;
        this.readPosition = readPosition;
        this.finishRead = finishRead;
        this.uploadSuccess = uploadSuccess;
        this.type = type;
    }

    /**
     * Leaves type at 0, which matches none of the TYPE_ constants, until setType is called.
     */
    public BookHistoryEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCurrentChapter() {
        return currentChapter;
    }

    public void setCurrentChapter(int currentChapter) {
        this.currentChapter = currentChapter;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(String readPosition) {
        this.readPosition = readPosition;
    }

    public int getFinishRead() {
        return finishRead;
    }

    public void setFinishRead(int finishRead) {
        this.finishRead = finishRead;
    }

    public int getUploadSuccess() {
        return uploadSuccess;
    }

    public void setUploadSuccess(int uploadSuccess) {
        this.uploadSuccess = uploadSuccess;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

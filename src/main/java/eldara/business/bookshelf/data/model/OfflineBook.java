/*
 * Holds one book's identity, covers, text details, version, status and reading state. fastjson
 * fills it by the @JSONField names rather than the Java field names. A key missing from the JSON
 * leaves its field at the Java default: null for strings, 0 for numbers, 0.0 for progress.
 * Serializable lets the whole object be written and read back with Java serialization.
 */
package eldara.business.bookshelf.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A book that is not on the desk (any more): an entry of cloudbook's data.book_info, or a local row in
 * state 3. status 1 is on the desk, 3 removed.
 */
public class OfflineBook implements Serializable {
    @JSONField(name = "doc_id")
    private String docId;
    /**
     * The JSON key book_title fills bookName.
     */
    @JSONField(name = "book_title")
    private String bookName;
    @JSONField(name = "small_cover_url")
    private String smallCoverUrl;
    /**
     * The JSON key big_cover_url fills readUrl, so the key, not the field name, is what a reply
     * must carry.
     */
    @JSONField(name = "big_cover_url")
    private String readUrl;
    @JSONField(name = "summary")
    private String summary;
    @JSONField(name = "author")
    private String author;
    @JSONField(name = "book_version")
    private int bookVersion;
    @JSONField(name = "status")
    private int status;
    @JSONField(name = "read_position")
    private String readPosition;
    /**
     * Filled from progress_type; a reply using a key named read_type would leave it 0.
     */
    @JSONField(name = "progress_type")
    private int readType;
    /**
     * long, so values past the int range fit.
     */
    @JSONField(name = "read_time")
    private long readTime;
    /**
     * Filled from read_schedule as a double, keeping fractional values.
     */
    @JSONField(name = "read_schedule")
    private double progress;

    /**
     * fastjson uses this no-arg constructor to create the object before filling its fields.
     */
    public OfflineBook() {
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getSmallCoverUrl() {
        return smallCoverUrl;
    }

    public void setSmallCoverUrl(String smallCoverUrl) {
        this.smallCoverUrl = smallCoverUrl;
    }

    public String getReadUrl() {
        return readUrl;
    }

    public void setReadUrl(String readUrl) {
        this.readUrl = readUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(int bookVersion) {
        this.bookVersion = bookVersion;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(String readPosition) {
        this.readPosition = readPosition;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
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
}

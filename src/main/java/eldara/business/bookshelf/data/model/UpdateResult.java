/*
 * Holds one desk book that has a newer server version: its doc id, name, description, cover URL,
 * version number and saved reading state. It carries no JSON annotations and is filled through its
 * setters, so any field left unset stays null or 0.
 */
package eldara.business.bookshelf.data.model;

import java.io.Serializable;

/**
 * A desk book with a newer server version, as the updated-books tab shows it.
 */
public class UpdateResult implements Serializable {
    private String docId;
    private String bookName;
    private String desc;
    private String coverUrl;
    private int version;
    private String readPosition;
    /**
     * long, so values beyond the int range fit.
     */
    private long readTime;
    private double progress;
    private int readType;

    /**
     * No-arg constructor: every field starts null, 0 or 0.0 until its setter is called.
     */
    public UpdateResult() {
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(String readPosition) {
        this.readPosition = readPosition;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    /**
     * Takes progress as a double, so fractional values such as 0.25 are kept.
     */
    public void setProgress(double progress) {
        this.progress = progress;
    }

    /**
     * 2 is a listened book; the update list never sets it, so it reads 0.
     */
    public int getReadType() {
        return readType;
    }
}

/*
 * Holds one book's details as read from server JSON, with each field mapped from the key in its
 * JSONField annotation, such as ebook_id into docId. RestApiImpl fills it from the docInfo object
 * of the book detail reply and copies it field by field into a BookEntity. The class also
 * implements Serializable.
 */
package com.baidu.eldara.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PopBook implements Serializable{

    @JSONField(name = "ebook_id")
    private String docId;

    /**
     * In toBookEntity, cover_url feeds pmBookSmallPic and big_cover_url feeds pmCoverImageUrl.
     */
    @JSONField(name = "cover_url")
    private String smallCoverUrl;

    @JSONField(name = "big_cover_url")
    private String bigCoverUrl;

    @JSONField(name = "title")
    private String title;

    @JSONField(name = "author")
    private String author;

    @JSONField(name = "summary")
    private String summary;

    @JSONField(name = "book_version")
    private String bookVersion;

    /**
     * Stored as text, but RestApiImpl.toBookEntity parses it with Long.parseLong. A value like
     * "120" becomes 120L, while null or non-digit text makes that conversion throw.
     */
    @JSONField(name = "read_time")
    private String readTime;

    @JSONField(name = "read_position")
    private String readPosition;


    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getSmallCoverUrl() {
        return smallCoverUrl;
    }

    public void setSmallCoverUrl(String smallCoverUrl) {
        this.smallCoverUrl = smallCoverUrl;
    }

    public String getBigCoverUrl() {
        return bigCoverUrl;
    }

    public void setBigCoverUrl(String bigCoverUrl) {
        this.bigCoverUrl = bigCoverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public String getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(String readPosition) {
        this.readPosition = readPosition;
    }
}

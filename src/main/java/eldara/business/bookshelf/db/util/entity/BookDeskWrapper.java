package eldara.business.bookshelf.db.util.entity;

import java.io.Serializable;

/**
 * One desk book as read by the joins of book_desk, book_info and book_history. readUrl is the big
 * cover (book_info.cover_img).
 */
public class BookDeskWrapper implements Serializable {
    public String docId;
    public String bookName;
    public String coverUrl;
    public double progress;
    public String author;
    public String readPosition;
    public String readUrl;
    public long readTime;
    public String regTag;
    public String regReason;
    public int readType;
}

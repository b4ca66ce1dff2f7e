/*
 * Serializable bean that holds a book's document id, name, integer version and cover URL, each
 * read and written through a plain getter and setter with no checks or conversion.
 */
package eldara.business.bookshelf.db.util.entity;

import java.io.Serializable;

public class UpdateBookWrapper implements Serializable {
    private String docId;
    private String bookName;
    /**
     * A primitive int, so a wrapper whose version was never set reads as 0, never as null.
     */
    private int version;       // 版本标记
    private String coverUrl;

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

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}

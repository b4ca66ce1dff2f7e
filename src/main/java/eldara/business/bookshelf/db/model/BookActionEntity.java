/*
 * Holds one pending desk action as a mutable bean. Build it either empty and then fill it through
 * the setters, or in one call through the all-fields constructor. Each getter returns its field
 * unchanged, and nothing is validated.
 */
package eldara.business.bookshelf.db.model;

import java.io.Serializable;

/**
 * A desk action (type 1 add, 2 remove, 3 set top) that still has to reach the server; row of book_action.
 */
public class BookActionEntity implements Serializable {
    /**
     * A boxed Long, so it can be null. The other fields are primitives that default to 0.
     */
    private Long id;
    private String userId;
    private String docId;
    /**
     * Defaults to 0 with the empty constructor, which is none of the three action codes, so set it
     * before use.
     */
    private int type;
    private long actionTime;

    public BookActionEntity() {
    }

    public BookActionEntity(Long id, String userId, String docId, int type, long actionTime) {
        this.id = id;
        this.userId = userId;
        this.docId = docId;
        this.type = type;
        this.actionTime = actionTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getActionTime() {
        return actionTime;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }
}

/*
 * Mirrors one book_desk row as a mutable bean with ten fields, filled through the setters or
 * through the all-fields constructor. No method checks or links the fields. For example, state,
 * version and order can each be changed alone, and a fresh empty instance has state 0, outside the
 * three listed states.
 */
package eldara.business.bookshelf.db.model;

import java.io.Serializable;

/**
 * A book on a user's desk; row of book_desk. State 1 normal, 2 reordered (top), 3 removed.
 */
public class BookDeskEntity implements Serializable {
    /**
     * A boxed Long, so it can be null. The other fields are primitives and start at 0.
     */
    private Long id;
    private String userId;
    private String docId;
    private long createTime;
    private String folderId;
    private int order;
    /**
     * The same number that BookDeskData's book_version carries for a server desk book.
     */
    private int version;
    private long modifyTime;
    /**
     * Plain int with no range check, so any value, including 0, is accepted here.
     */
    private int state;
    private long orderTime;

    public BookDeskEntity() {
    }

    /**
     * order, version and state are all ints, so passing them in the wrong order still compiles.
     * Keep them in the order of this parameter list.
     */
    public BookDeskEntity(Long id, String userId, String docId, long createTime, String folderId, int order, int version, long modifyTime, int state, long orderTime) {
        this.id = id;
        this.userId = userId;
        this.docId = docId;
        this.createTime = createTime;
        this.folderId = folderId;
        this.order = order;
        this.version = version;
        this.modifyTime = modifyTime;
        this.state = state;
        this.orderTime = orderTime;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }
}

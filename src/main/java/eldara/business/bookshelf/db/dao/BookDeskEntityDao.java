/*
 * Maps BookDeskEntity objects to rows of the ten-column book_desk table for greenDAO, keyed by
 * _id. bindValues writes an entity into a prepared statement's 1-based parameters. readEntity
 * builds or refills one from cursor columns starting at an offset, and updateKeyAfterInsert copies
 * the new row id back. All three rely on one shared column order, fixed by the Property ordinals
 * below.
 */
package eldara.business.bookshelf.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import service.database.DaoSession;

import eldara.business.bookshelf.db.model.BookDeskEntity;

/**
* DAO for table "BOOK_DESK".
*/
public class BookDeskEntityDao extends AbstractDao<BookDeskEntity, Long> {

    public static final String TABLENAME = "book_desk";

    /**
     * Properties of entity BookDeskEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal i is bind index i+1 and cursor column offset+i. For example, folderIdProperty,
         * with ordinal 4, binds at 5 and is read from offset+4.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property userIdProperty = new Property(1, String.class, "userId", false, "user_id");
        public final static Property docIdProperty = new Property(2, String.class, "docId", false, "doc_id");
        public final static Property createTimeProperty = new Property(3, long.class, "createTime", false, "create_time");
        public final static Property folderIdProperty = new Property(4, String.class, "folderId", false, "folder_id");
        /**
         * The Java constant is sortOrderProperty, while both the property and the column are named
         * order; queries refer to that column through this constant.
         */
        public final static Property sortOrderProperty = new Property(5, int.class, "order", false, "order");
        public final static Property versionProperty = new Property(6, int.class, "version", false, "version");
        public final static Property modifyTimeProperty = new Property(7, long.class, "modifyTime", false, "modify_time");
        public final static Property stateProperty = new Property(8, int.class, "state", false, "state");
        public final static Property orderTimeProperty = new Property(9, long.class, "orderTime", false, "order_time");
    }


    public BookDeskEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BookDeskEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookDeskEntity entity) {
        // Needed because userId, docId and folderId are bound only when non-null; clearing keeps a
        // reused statement from carrying the previous entity's strings into those slots.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(3, docId);
        }
        // createTime and the other primitive fields (order, version, modifyTime, state and
        // orderTime) are bound on every call, as they cannot be null.
        stmt.bindLong(4, entity.getCreateTime());
 
        String folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindString(5, folderId);
        }
        // int getters are widened to long for bindLong, so an order of 7 is bound as 7L.
        stmt.bindLong(6, entity.getOrder());
        stmt.bindLong(7, entity.getVersion());
        stmt.bindLong(8, entity.getModifyTime());
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getOrderTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookDeskEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(3, docId);
        }
        stmt.bindLong(4, entity.getCreateTime());
 
        String folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindString(5, folderId);
        }
        stmt.bindLong(6, entity.getOrder());
        stmt.bindLong(7, entity.getVersion());
        stmt.bindLong(8, entity.getModifyTime());
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getOrderTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0, which with offset 0 is _id; it is read as null when the
        // column holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookDeskEntity readEntity(Cursor cursor, int offset) {
        // Only the four nullable columns, id, userId, docId and folderId, are guarded with isNull.
        // The six primitive columns are read directly into the constructor's primitive parameters.
        BookDeskEntity entity = new BookDeskEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // docId
            cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // folderId
            cursor.getInt(offset + 5), // order
            cursor.getInt(offset + 6), // version
            cursor.getLong(offset + 7), // modifyTime
            cursor.getInt(offset + 8), // state
            cursor.getLong(offset + 9) // orderTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookDeskEntity entity, int offset) {
        // Fills an existing instance with the same columns as the constructor form, so a change to
        // one form needs the matching change in the other.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDocId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.getLong(offset + 3));
        entity.setFolderId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrder(cursor.getInt(offset + 5));
        entity.setVersion(cursor.getInt(offset + 6));
        entity.setModifyTime(cursor.getLong(offset + 7));
        entity.setState(cursor.getInt(offset + 8));
        entity.setOrderTime(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BookDeskEntity entity, long rowId) {
        // Returns the same rowId that is now the entity's id, so getKey and hasKey reflect the
        // insert immediately.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookDeskEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(BookDeskEntity entity) {
        // Throws NullPointerException for a null entity, whereas getKey returns null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base DAO treat rows of this entity as updatable.
        return true;
    }
    
}

/*
 * Maps BookActionEntity objects to rows of the book_action table for greenDAO. Writes go through
 * bindValues, which fills a prepared statement's 1-based parameters from the entity. Reads go
 * through readEntity and readKey, which take cursor columns starting at a given offset. Column
 * positions match the Property ordinals, so binding index i+1 and cursor column offset+i both
 * refer to property i. After an insert, updateKeyAfterInsert stores the new row id in the entity.
 */
package eldara.business.bookshelf.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import service.database.DaoSession;

import eldara.business.bookshelf.db.model.BookActionEntity;

/**
* DAO for table "BOOK_ACTION".
*/
public class BookActionEntityDao extends AbstractDao<BookActionEntity, Long> {

    public static final String TABLENAME = "book_action";

    /**
     * Properties of entity BookActionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id, and the rest follow in the order bindValues and
         * readEntity use, so reordering here must be mirrored there.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property userIdProperty = new Property(1, String.class, "userId", false, "user_id");
        public final static Property docIdProperty = new Property(2, String.class, "docId", false, "doc_id");
        public final static Property typeProperty = new Property(3, int.class, "type", false, "type");
        public final static Property actionTimeProperty = new Property(4, long.class, "actionTime", false, "action_time");
    }


    public BookActionEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BookActionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookActionEntity entity) {
        // Clearing first matters because null fields are skipped below. Without it, a reused
        // statement would still hold the previous entity's value at that index instead of NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL; the row id produced by the insert is then written
        // back by updateKeyAfterInsert.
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
        // type and actionTime are primitives, so they are bound on every call, unlike the three
        // nullable fields above.
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getActionTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookActionEntity entity) {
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
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getActionTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor: 0 for a plain query,
        // while with offset 3 the key is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookActionEntity readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so they come back as null, while type and
        // actionTime are read directly into primitives.
        BookActionEntity entity = new BookActionEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // docId
            cursor.getInt(offset + 3), // type
            cursor.getLong(offset + 4) // actionTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookActionEntity entity, int offset) {
        // Refills an existing instance in place, field by field, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDocId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setActionTime(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BookActionEntity entity, long rowId) {
        // rowId from the insert becomes the entity's id, so a later hasKey on the same entity
        // returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookActionEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(BookActionEntity entity) {
        // Expects a non-null entity, unlike getKey, which returns null when given one.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Maps BookHistoryEntity objects to and from rows of the book_history table for greenDAO.
 * Properties lists each column with its ordinal, Java type, property name, primary-key flag and
 * column name. The ordinals are the cursor positions used for reading, and one plus each ordinal
 * gives the parameter index used for binding. Inserts and updates bind through bindValues, loads
 * go through readEntity, and after an insert the SQLite row id is written back as the entity's id.
 * BookHistoryTable names this class as its DAO, and BookDeskTable's raw SQL reads the same table
 * by column name.
 */
package eldara.business.bookshelf.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import service.database.DaoSession;

import eldara.business.bookshelf.db.model.BookHistoryEntity;

/** 
 * DAO for table "book_history".
*/
public class BookHistoryEntityDao extends AbstractDao<BookHistoryEntity, Long> {

    public static final String TABLENAME = "book_history";

    /**
     * Properties of entity BookHistoryEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key column is "_id". The ordinals 0 to 9 here must stay in step with the
         * bind indices and the readEntity offsets below.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property docIdProperty = new Property(1, String.class, "docId", false, "doc_id");
        public final static Property userIdProperty = new Property(2, String.class, "userId", false, "user_id");
        public final static Property currentChapterProperty = new Property(3, int.class, "currentChapter", false, "current_chapter");
        public final static Property readTimeProperty = new Property(4, long.class, "readTime", false, "read_time");
        public final static Property progressProperty = new Property(5, double.class, "progress", false, "progress");
        public final static Property readPositionProperty = new Property(6, String.class, "readPosition", false, "read_position");
        /**
         * The last three column names are upper case. SQLite compares identifiers without case, so
         * the raw SQL "c.type" in BookDeskTable still finds TYPE.
         */
        public final static Property finishReadProperty = new Property(7, int.class, "finishRead", false, "FINISH_READ");
        public final static Property uploadSuccessProperty = new Property(8, int.class, "uploadSuccess", false, "UPLOAD_SUCCESS");
        public final static Property typeProperty = new Property(9, int.class, "type", false, "TYPE");
    }


    public BookHistoryEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BookHistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BookHistoryEntity entity) {
        // Clearing first matters because a compiled statement is reused. A null object field is
        // skipped rather than bound, so it reaches the row as NULL instead of as the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The bind index is the property ordinal plus one: id has ordinal 0 and binds at 1,
            // and type has ordinal 9 and binds at 10.
            stmt.bindLong(1, id);
        }
 
        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(2, docId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        // Primitive fields have no null case, so they are bound every time; 0 is written as 0,
        // never NULL.
        stmt.bindLong(4, entity.getCurrentChapter());
        stmt.bindLong(5, entity.getReadTime());
        stmt.bindDouble(6, entity.getProgress());
 
        String readPosition = entity.getReadPosition();
        if (readPosition != null) {
            stmt.bindString(7, readPosition);
        }
        stmt.bindLong(8, entity.getFinishRead());
        stmt.bindLong(9, entity.getUploadSuccess());
        stmt.bindLong(10, entity.getType());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookHistoryEntity entity) {
        // Same bindings as above, for the platform SQLiteStatement rather than greenDAO's
        // DatabaseStatement wrapper; any column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(2, docId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        stmt.bindLong(4, entity.getCurrentChapter());
        stmt.bindLong(5, entity.getReadTime());
        stmt.bindDouble(6, entity.getProgress());
 
        String readPosition = entity.getReadPosition();
        if (readPosition != null) {
            stmt.bindString(7, readPosition);
        }
        stmt.bindLong(8, entity.getFinishRead());
        stmt.bindLong(9, entity.getUploadSuccess());
        stmt.bindLong(10, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id column gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookHistoryEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the same mapping works
        // when they follow other columns in a joined query. Nullable columns become null, and
        // primitive columns are read directly.
        BookHistoryEntity entity = new BookHistoryEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // docId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.getInt(offset + 3), // currentChapter
            cursor.getLong(offset + 4), // readTime
            cursor.getDouble(offset + 5), // progress
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // readPosition
            cursor.getInt(offset + 7), // finishRead
            cursor.getInt(offset + 8), // uploadSuccess
            cursor.getInt(offset + 9) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookHistoryEntity entity, int offset) {
        // Fills an existing instance instead of creating one, using the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDocId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCurrentChapter(cursor.getInt(offset + 3));
        entity.setReadTime(cursor.getLong(offset + 4));
        entity.setProgress(cursor.getDouble(offset + 5));
        entity.setReadPosition(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFinishRead(cursor.getInt(offset + 7));
        entity.setUploadSuccess(cursor.getInt(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BookHistoryEntity entity, long rowId) {
        // Stores the rowid SQLite assigned on insert, so the entity can be updated or deleted by
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookHistoryEntity entity) {
        // Accepts a null entity and returns null for it, while hasKey below reads the id without a
        // null check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(BookHistoryEntity entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

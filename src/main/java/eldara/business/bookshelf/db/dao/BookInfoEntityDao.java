/*
 * Maps BookInfoEntity objects to rows of the SQLite table book_info for greenDAO. bindValues
 * writes the twenty fields into statement slots 1 to 20, readEntity builds or refills an entity
 * from a cursor starting at a column offset, and the key methods tie the entity's Long id to the
 * _id column. Properties, both bindValues forms and both readEntity forms share one column order,
 * so adding, removing or moving a column means changing all five together. String columns and the
 * id keep nulls; the four int columns cannot hold null in the entity.
 */
package eldara.business.bookshelf.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import service.database.DaoSession;

import eldara.business.bookshelf.db.model.BookInfoEntity;

/**
* DAO for table "BOOK_INFO".
*/
public class BookInfoEntityDao extends AbstractDao<BookInfoEntity, Long> {

    /**
     * Table name greenDAO uses in the SQL it builds for this DAO.
     */
    public static final String TABLENAME = "book_info";

    /**
     * Properties of entity BookInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinal n is read from cursor column offset + n and bound at statement slot n +
         * 1; for example Author, ordinal 12, is read at offset + 12 and bound at slot 13. The true
         * flag marks Id as the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * docId is an ordinary nullable column, not the key; lookups by document id go through
         * this Property in a query.
         */
        public final static Property DocId = new Property(1, String.class, "docId", false, "doc_id");
        public final static Property BookName = new Property(2, String.class, "bookName", false, "book_name");
        public final static Property CoverSmall = new Property(3, String.class, "coverSmall", false, "cover_small");
        /**
         * Field readImg lives in column cover_img, so raw SQL must use the column name while
         * QueryBuilder takes this Property.
         */
        public final static Property ReadImg = new Property(4, String.class, "readImg", false, "cover_img");
        public final static Property BookPath = new Property(5, String.class, "bookPath", false, "book_path");
        public final static Property Header = new Property(6, String.class, "header", false, "header");
        /**
         * The four int properties from here to PublishType are primitives: always bound, never
         * null in the entity.
         */
        public final static Property CanReadWhole = new Property(7, int.class, "canReadWhole", false, "can_read_whole");
        /**
         * Column name freePage is camel case, unlike its neighbours; raw SQL must spell it that
         * way.
         */
        public final static Property FreePage = new Property(8, int.class, "freePage", false, "freePage");
        public final static Property TotalPage = new Property(9, int.class, "totalPage", false, "total_page");
        public final static Property PublishType = new Property(10, int.class, "publishType", false, "publish_type");
        public final static Property Isbn = new Property(11, String.class, "isbn", false, "isbn");
        public final static Property Author = new Property(12, String.class, "author", false, "author");
        public final static Property OriginalPrice = new Property(13, String.class, "originalPrice", false, "original_price");
        public final static Property CurrentPrice = new Property(14, String.class, "currentPrice", false, "current_price");
        public final static Property Summary = new Property(15, String.class, "summary", false, "summary");
        public final static Property Publisher = new Property(16, String.class, "publisher", false, "publisher");
        public final static Property Copyright = new Property(17, String.class, "copyright", false, "copyright");
        public final static Property RegTag = new Property(18, String.class, "regTag", false, "reg_tag");
        /**
         * RegReason, ordinal 19, is the last column: read at offset + 19 and bound at slot 20; a
         * new column would take ordinal 20.
         */
        public final static Property RegReason = new Property(19, String.class, "regReason", false, "reg_reason");
    }


    /**
     * Builds the DAO from its config alone, without a session.
     */
    public BookInfoEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO bound to the DaoSession that owns it.
     */
    public BookInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookInfoEntity entity) {
        // The statement is reused across rows and null fields are skipped rather than bound, so
        // without clearing, a null field would keep the previous row's value instead of becoming
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so the insert leaves the row id to SQLite;
        // updateKeyAfterInsert then copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Each nullable String field is bound only when non-null; a skipped slot stays NULL after
        // clearBindings.
        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(2, docId);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(3, bookName);
        }

        String coverSmall = entity.getCoverSmall();
        if (coverSmall != null) {
            stmt.bindString(4, coverSmall);
        }

        String readImg = entity.getReadImg();
        if (readImg != null) {
            stmt.bindString(5, readImg);
        }

        String bookPath = entity.getBookPath();
        if (bookPath != null) {
            stmt.bindString(6, bookPath);
        }

        String header = entity.getHeader();
        if (header != null) {
            stmt.bindString(7, header);
        }
        // Slots 8 to 11 take the primitive ints canReadWhole, freePage, totalPage and publishType,
        // bound with no null check.
        stmt.bindLong(8, entity.getCanReadWhole());
        stmt.bindLong(9, entity.getFreePage());
        stmt.bindLong(10, entity.getTotalPage());
        stmt.bindLong(11, entity.getPublishType());

        // Slots 12 to 20 follow Properties ordinals 11 to 19 in the same order.
        String isbn = entity.getIsbn();
        if (isbn != null) {
            stmt.bindString(12, isbn);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(13, author);
        }

        String originalPrice = entity.getOriginalPrice();
        if (originalPrice != null) {
            stmt.bindString(14, originalPrice);
        }

        String currentPrice = entity.getCurrentPrice();
        if (currentPrice != null) {
            stmt.bindString(15, currentPrice);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(16, summary);
        }

        String publisher = entity.getPublisher();
        if (publisher != null) {
            stmt.bindString(17, publisher);
        }

        String copyright = entity.getCopyright();
        if (copyright != null) {
            stmt.bindString(18, copyright);
        }

        String regTag = entity.getRegTag();
        if (regTag != null) {
            stmt.bindString(19, regTag);
        }

        String regReason = entity.getRegReason();
        if (regReason != null) {
            stmt.bindString(20, regReason);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookInfoEntity entity) {
        // Same slot layout as the DatabaseStatement form above; greenDAO picks one form by the
        // statement type it holds, so both must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(2, docId);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(3, bookName);
        }

        String coverSmall = entity.getCoverSmall();
        if (coverSmall != null) {
            stmt.bindString(4, coverSmall);
        }

        String readImg = entity.getReadImg();
        if (readImg != null) {
            stmt.bindString(5, readImg);
        }

        String bookPath = entity.getBookPath();
        if (bookPath != null) {
            stmt.bindString(6, bookPath);
        }

        String header = entity.getHeader();
        if (header != null) {
            stmt.bindString(7, header);
        }
        stmt.bindLong(8, entity.getCanReadWhole());
        stmt.bindLong(9, entity.getFreePage());
        stmt.bindLong(10, entity.getTotalPage());
        stmt.bindLong(11, entity.getPublishType());

        String isbn = entity.getIsbn();
        if (isbn != null) {
            stmt.bindString(12, isbn);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(13, author);
        }

        String originalPrice = entity.getOriginalPrice();
        if (originalPrice != null) {
            stmt.bindString(14, originalPrice);
        }

        String currentPrice = entity.getCurrentPrice();
        if (currentPrice != null) {
            stmt.bindString(15, currentPrice);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(16, summary);
        }

        String publisher = entity.getPublisher();
        if (publisher != null) {
            stmt.bindString(17, publisher);
        }

        String copyright = entity.getCopyright();
        if (copyright != null) {
            stmt.bindString(18, copyright);
        }

        String regTag = entity.getRegTag();
        if (regTag != null) {
            stmt.bindString(19, regTag);
        }

        String regReason = entity.getRegReason();
        if (regReason != null) {
            stmt.bindString(20, regReason);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; it is non-zero when other
        // columns come first, as in joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookInfoEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow Properties order and must match BookInfoEntity's constructor parameter
        // order; with offset 0, author comes from column 12 and regReason from column 19. Each
        // String or id column maps SQL NULL to null.
        BookInfoEntity entity = new BookInfoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // docId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coverSmall
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // readImg
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bookPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // header
            cursor.getInt(offset + 7), // canReadWhole
            cursor.getInt(offset + 8), // freePage
            cursor.getInt(offset + 9), // totalPage
            cursor.getInt(offset + 10), // publishType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // isbn
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // author
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // originalPrice
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // currentPrice
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // summary
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // publisher
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // copyright
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // regTag
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // regReason
        );
        return entity;
    }

    /**
     * Refills an existing entity in place rather than building a new one, using the same column
     * order as the constructor form.
     */
    @Override
    public void readEntity(Cursor cursor, BookInfoEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDocId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoverSmall(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReadImg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeader(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Int columns are read with no NULL check; Android's SQLite cursor returns 0 for a NULL
        // there.
        entity.setCanReadWhole(cursor.getInt(offset + 7));
        entity.setFreePage(cursor.getInt(offset + 8));
        entity.setTotalPage(cursor.getInt(offset + 9));
        entity.setPublishType(cursor.getInt(offset + 10));
        entity.setIsbn(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAuthor(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOriginalPrice(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCurrentPrice(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSummary(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPublisher(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCopyright(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRegTag(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRegReason(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    @Override
    protected final Long updateKeyAfterInsert(BookInfoEntity entity, long rowId) {
        // Copies the new row id into the entity, so a later update or delete of the same object
        // targets its row.
        entity.setId(rowId);
        // The returned value is the key greenDAO keeps for this entity from now on.
        return rowId;
    }

    @Override
    public Long getKey(BookInfoEntity entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookInfoEntity entity) {
        // Unlike getKey, entity must be non-null here; a null id marks an entity that has no row
        // id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows and refill entities through the in-place readEntity.
        return true;
    }

}

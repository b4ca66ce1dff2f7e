/*
 * Maps book metadata rows in bookshelf.db, one row per document id, and builds those rows from
 * three source shapes: a desk list detail, an offline book and a reader BookEntity. The from*
 * converters only build entities and never touch the database; callers pass the result to
 * insertBook, saveBook or insertIfAbsent. saveBook and insertIfAbsent both look the row up through
 * findByDocId first, so they depend on a docId matching at most one row.
 */
package eldara.business.bookshelf.db.dao;

import android.text.TextUtils;

import service.database.AbstractTable;

import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.db.model.BookInfoEntity;
import eldara.business.bookshelf.db.util.entity.BookDeskData;

public class BookInfoTable extends AbstractTable<BookInfoEntity, Long> {
    @Override
    protected Class getEntityClass() {
        // Returns the generated DAO class, not BookInfoEntity itself.
        return BookInfoEntityDao.class;
    }

    @Override
    protected String getDbName() {
        return "bookshelf.db";
    }

    /**
     * 写死了不判空 谨慎使用
     */
    public void insertBook(BookInfoEntity bookInfoEntity) {
        // Inserts without looking for an existing docId, so calling it twice for one book leaves
        // two rows, and findByDocId's unique() then sees more than one match.
        dao.insert(bookInfoEntity);
    }

    /**
     * 保证不可漏写
     */
    public void saveBook(BookInfoEntity bookInfoEntity) {
        // Upserts by docId. When a row exists, its id is copied onto the incoming entity so that
        // update rewrites that row instead of adding another; e.g. an existing row with id 7 for
        // docId "a" is rewritten in place with the new values. The caller's entity is changed too,
        // since it now carries id 7.
        BookInfoEntity existEntity = findByDocId(bookInfoEntity.getDocId());
        if (existEntity == null) {
            dao.insert(bookInfoEntity);
        } else {
            bookInfoEntity.setId(existEntity.getId());
            dao.update(bookInfoEntity);
        }
    }

    /**
     * 不存在则插入
     */
    public void insertIfAbsent(BookInfoEntity bookInfoEntity) {
        // Unlike saveBook, an existing row is left untouched and the new values are dropped.
        BookInfoEntity existEntity = findByDocId(bookInfoEntity.getDocId());
        if (existEntity == null) {
            insertBook(bookInfoEntity);
        }
    }

    public BookInfoEntity findByDocId(String docId) {
        // unique() yields null when no row matches, which saveBook and insertIfAbsent treat as
        // absent.
        return dao.queryBuilder().where(BookInfoEntityDao.Properties.DocId.eq(docId)).build().unique();
    }


    public BookInfoEntity fromBookDeskDetail(BookDeskData.BookDeskList.BookDeskDetail bookDeskDetail) {
        BookInfoEntity infoEntity = null;
        // Any exception while copying, such as one from a null bookDeskDetail, makes the method
        // return null rather than a half-filled entity, so callers must check for null.
        try {
            infoEntity = new BookInfoEntity();
            infoEntity.setDocId(bookDeskDetail.getDocId());
            infoEntity.setBookName(bookDeskDetail.getBookName());
            infoEntity.setCoverSmall(bookDeskDetail.getSmallCoverUrl());
            infoEntity.setReadImg(bookDeskDetail.getReadUrl());
            infoEntity.setSummary(bookDeskDetail.getSummary());
            infoEntity.setAuthor(bookDeskDetail.getAuthor());
        } catch (Exception e) {
            infoEntity = null;
        }
        return infoEntity;
    }

    public BookInfoEntity fromOfflineBook(OfflineBook offlineBook) {
        BookInfoEntity infoEntity = null;
        // Same null-on-exception rule as fromBookDeskDetail, with the same six fields copied.
        try {
            infoEntity = new BookInfoEntity();
            infoEntity.setDocId(offlineBook.getDocId());
            infoEntity.setBookName(offlineBook.getBookName());
            infoEntity.setCoverSmall(offlineBook.getSmallCoverUrl());
            infoEntity.setReadImg(offlineBook.getReadUrl());
            infoEntity.setSummary(offlineBook.getSummary());
            infoEntity.setAuthor(offlineBook.getAuthor());
        } catch (Exception e) {
            infoEntity = null;
        }
        return infoEntity;
    }

    public BookInfoEntity fromBookEntity(BookEntity bookEntity) {
        BookInfoEntity infoEntity = null;
            // Copies far more fields than the other converters, including path, header, page
            // counts and prices.
            try {
                infoEntity = new BookInfoEntity();
                infoEntity.setDocId(bookEntity.pmBookId);
                infoEntity.setBookName(bookEntity.pmBookName);
                infoEntity.setCoverSmall(bookEntity.pmBookSmallPic);
                infoEntity.setReadImg(bookEntity.pmCoverImageUrl);
                infoEntity.setBookPath(bookEntity.pmBookPath);
                infoEntity.setHeader(bookEntity.pmHeader);
                infoEntity.setCanReadWhole(bookEntity.pmCanReadWhole);
                infoEntity.setFreePage(bookEntity.pmBookFreePage);
                infoEntity.setTotalPage(bookEntity.pmBookPage);
                // An empty or null publish type leaves the entity's default. A non-numeric one
                // such as "x" throws NumberFormatException, which the catch turns into a null
                // result for the whole conversion.
                if(!TextUtils.isEmpty(bookEntity.pmBookPublishType)){
                    infoEntity.setPublishType(Integer.parseInt(bookEntity.pmBookPublishType));
                }
                infoEntity.setIsbn(bookEntity.pmISBN);
                infoEntity.setAuthor(bookEntity.pmBookAuthor);
                infoEntity.setOriginalPrice(bookEntity.pmBookOrignalPrice);
                infoEntity.setCurrentPrice(bookEntity.pmBookCurrentPrice);
                infoEntity.setSummary(bookEntity.pmBookSummary);
                infoEntity.setPublisher(bookEntity.pmPublisher);
                infoEntity.setCopyright(bookEntity.pmCopyright);
                infoEntity.setRegTag(bookEntity.pmRegTag);
                infoEntity.setRegReason(bookEntity.pmRegReason);
            } catch (Exception exception) {
                infoEntity = null;
            }

        return infoEntity;
    }

}

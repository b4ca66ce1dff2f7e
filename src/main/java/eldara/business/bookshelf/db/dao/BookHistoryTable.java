/*
 * Stores per-user reading progress in the book_history table of bookshelf.db: where a user stopped
 * in a doc, how far and when, the read type and an upload_success flag. Lookups key on the pair of
 * user id and doc id. saveBookHistory uses that lookup to choose between an insert and an update.
 * The newBookHistoryFrom... methods turn server desk details or BookEntity objects into unsaved
 * entities for the logged-in user. They replace a read type of 0 with 1, and return null if
 * conversion throws.
 */
package eldara.business.bookshelf.db.dao;

import java.util.List;

import service.database.AbstractTable;

import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.db.model.BookHistoryEntity;
import eldara.business.bookshelf.db.util.UserUtil;
import eldara.business.bookshelf.db.util.entity.BookDeskData;

/**
 * 书籍阅读记录服务操作类
 */
public class BookHistoryTable extends AbstractTable<BookHistoryEntity, Long> {

    @Override
    protected Class getEntityClass() {
        return BookHistoryEntityDao.class;
    }

    @Override
    protected String getDbName() {
        return "bookshelf.db";
    }

    /**
     * 增加阅读记录
     */
    public void addBookHistory(BookHistoryEntity entity) {
        dao.insert(entity);
    }

    /**
     * 修改阅读记录
     */
    public void updateBookHistory(BookHistoryEntity entity) {
        dao.update(entity);
    }

    /**
     * 删除阅读记录
     */
    public void deleteBookHistory(BookHistoryEntity entity) {
        dao.delete(entity);
    }

    /**
     * 更新或增加阅读记录
     */
    public void saveBookHistory(BookHistoryEntity entity, boolean compareProgress) {
        // An existing row is located by user and doc, not by the incoming entity's id, so callers
        // may pass an entity with no id.
        BookHistoryEntity localBookHistory = findBookHistory(entity.getUserId(), entity.getDocId());
        if (localBookHistory == null) {
            addBookHistory(entity);
        } else if (compareProgress) {
            if (entity.getReadTime() > localBookHistory.getReadTime()) {
                // Copying the local id makes the update target the existing row instead of failing
                // for lack of a key.
                entity.setId(localBookHistory.getId());
                updateBookHistory(entity);
            }
        } else {
            entity.setId(localBookHistory.getId());
            updateBookHistory(entity);
        }
    }

    /**
     * 删除阅读记录
     */
    public void removeBookHistory(String userId, String docId) {
        // Deletes in SQL without loading rows, and leaves any instances cached in greenDAO's
        // identity scope attached.
        dao.queryBuilder().where(BookHistoryEntityDao.Properties.userIdProperty.eq(userId),
                BookHistoryEntityDao.Properties.docIdProperty.eq(docId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 根据User_id和Doc_id查询
     *
     * @param userId 用户id
     * @param docId  文档id
     */
    public BookHistoryEntity findBookHistory(String userId, String docId) {
        // Null when there is no record. greenDAO's unique() throws if the pair matches more than
        // one row.
        return dao.queryBuilder().where(BookHistoryEntityDao.Properties.userIdProperty.eq(userId),
                BookHistoryEntityDao.Properties.docIdProperty.eq(docId)).build().unique();
    }

    /**
     * 根据user_id查询
     *
     * @param userId 用户id
     */
    public List<BookHistoryEntity> listBookHistories(String userId) {
        return dao.queryBuilder().where(BookHistoryEntityDao.Properties.userIdProperty.eq(userId)).build().list();
    }

    /**
     * 获取读到哪个章节,如果无阅读记录,返回空字符串
     */
    public String getReadPosition(String userId, String docId) {
        BookHistoryEntity bookHistoryEntity = findBookHistory(userId, docId);
        // A found record whose readPosition is null returns null, not the empty string.
        return bookHistoryEntity != null ? bookHistoryEntity.getReadPosition() : "";
    }

    /**
     * 获取阅读的类别,如果无阅读记录,返回1
     */
    public int getReadType(String userId, String docId) {
        BookHistoryEntity bookHistoryEntity = findBookHistory(userId, docId);
        return bookHistoryEntity != null ? bookHistoryEntity.getType() : 1;
    }

    /**
     * 查询upload_success为1的阅读记录
     */
    public List<BookHistoryEntity> listUnuploadedBookHistories(String userId) {
        // The flag is compared against "1", and this list is the set of rows resetUploadStatus
        // later sets to 0.
        return dao.queryBuilder().where(BookHistoryEntityDao.Properties.userIdProperty.eq(userId),
                BookHistoryEntityDao.Properties.uploadSuccessProperty.eq("1")).build().list();
    }

    /**
     * 将upload_success为1的阅读记录重置为0
     */
    public void resetUploadStatus(String userId) {
        // Only rows still at 1 are changed, so rows at other values keep them.
        String sql = "update book_history set upload_success = ? where user_id = ? and upload_success = 1";
        dao.getDatabase().execSQL(sql, new String[]{
                "0", userId
        });
    }

    /**
     * 从网络返回的实体转化成数据库实体
     */
    public BookHistoryEntity newBookHistoryFromDetail(BookDeskData.BookDeskList.BookDeskDetail bookDeskDetail) {
        BookHistoryEntity bookHistoryEntity = null;
        try {
            bookHistoryEntity = new BookHistoryEntity();
            bookHistoryEntity.setDocId(bookDeskDetail.getDocId());
            bookHistoryEntity.setUserId(UserUtil.getLoginUserName());
            bookHistoryEntity.setProgress(bookDeskDetail.getProgress());
            bookHistoryEntity.setReadTime(bookDeskDetail.getReadTime());
            bookHistoryEntity.setReadPosition(bookDeskDetail.getReadPosition());
            // Writes the default back into the caller's detail object before copying it, so the
            // detail's read type also changes from 0 to 1.
            if (bookDeskDetail.getReadType() == 0) {
                bookDeskDetail.setReadType(1);
            }
            bookHistoryEntity.setType(bookDeskDetail.getReadType());
        } catch (Exception e) {
            e.printStackTrace();
            bookHistoryEntity = null;
        }
        return bookHistoryEntity;
    }

    /**
     * 从实体书籍转化成数据库实体
     */
    public BookHistoryEntity newBookHistoryFromBook(BookEntity bookEntity) {
        BookHistoryEntity bookHistoryEntity = null;
        try {
            bookHistoryEntity = new BookHistoryEntity();
            bookHistoryEntity.setDocId(bookEntity.pmBookId);
            bookHistoryEntity.setUserId(UserUtil.getLoginUserName());
            // Double.parseDouble throws on a null or non-numeric percentage such as "abc", and the
            // whole conversion then returns null.
            bookHistoryEntity.setProgress(Double.parseDouble(bookEntity.pmBookReadPercentage));
            bookHistoryEntity.setReadPosition(bookEntity.pmBookReadPosition);
            bookHistoryEntity.setFinishRead(bookEntity.finishRead);
            bookHistoryEntity.setReadTime(bookEntity.readTime);
            // Like the detail conversion, this changes the caller's BookEntity, replacing a
            // readType of 0 with 1.
            if (bookEntity.readType == 0) {
                bookEntity.readType = 1;
            }
            bookHistoryEntity.setType(bookEntity.readType);
        } catch (Exception e) {
            e.printStackTrace();
            bookHistoryEntity = null;
        }
        return bookHistoryEntity;
    }
}

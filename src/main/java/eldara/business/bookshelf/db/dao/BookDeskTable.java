/*
 * Reads and writes per-user bookshelf rows in the book_desk table of bookshelf.db. Plain inserts,
 * updates, deletes and single-column queries go through the inherited dao. Joined views use raw
 * SQL that combines book_desk with book_info (title, author, covers, reg fields) and with
 * book_history (progress, position, read type) for the same user. Each cursor row is mapped by
 * column position into a BookDeskWrapper, OfflineBook or UpdateBookWrapper. Rows with state 3 are
 * kept apart: getOfflineBooks lists only those rows, while the count, search, detail and
 * docId-list queries leave them out. The newBookDeskFrom... factories build unsaved entities
 * stamped with the logged-in user, ready for addBookDesk or updateBookDesk.
 */
package eldara.business.bookshelf.db.dao;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import service.database.AbstractTable;

import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.db.model.BookDeskEntity;
import eldara.business.bookshelf.db.util.UserUtil;
import eldara.business.bookshelf.db.util.entity.BookDeskData;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;
import eldara.business.bookshelf.db.util.entity.UpdateBookWrapper;

/**
 * 书架记录服务操作类
 */
public class BookDeskTable extends AbstractTable<BookDeskEntity, Long> {

    @Override
    protected Class getEntityClass() {
        return BookDeskEntityDao.class;
    }

    @Override
    protected String getDbName() {
        // Same database name as BookHistoryTable, so the raw joins below can reach book_history in
        // the same file.
        return "bookshelf.db";
    }

    /**
     * 增加书架记录
     */
    public void addBookDesk(BookDeskEntity entity) {
        dao.insert(entity);
    }

    /**
     * 修改书架记录
     */
    public void updateBookDesk(BookDeskEntity entity) {
        dao.update(entity);
    }

    /**
     * 删除书架记录
     */
    public void deleteBookDesk(BookDeskEntity entity) {
        dao.delete(entity);
    }

    /**
     * 根据User_id和Doc_id查询
     *
     * @param userId 用户id
     * @param docId  文档id
     */
    public BookDeskEntity findBookDesk(String userId, String docId) {
        // Returns null when no row matches; greenDAO's unique() throws if more than one row
        // matches, so one desk row per user and doc is assumed.
        return dao.queryBuilder().where(BookDeskEntityDao.Properties.userIdProperty.eq(userId),
                BookDeskEntityDao.Properties.docIdProperty.eq(docId)).build().unique();
    }

    /**
     * 根据user_id查询
     *
     * @param userId 用户id
     * @return 该用户的书架记录
     */
    public List<BookDeskEntity> listBookDesks(String userId) {
        return dao.queryBuilder().where(BookDeskEntityDao.Properties.userIdProperty.eq(userId)).build().list();
    }

    /**
     * 查询书架数量(不含state为3的记录)
     *
     * @param userId 用户id
     * @return 书架记录数量
     */
    public long countBookDesks(String userId) {
        // Counts this user's rows whose state is anything other than 3, so the total matches what
        // searchBookDeskWrappers can page through.
        return dao.queryBuilder().where(BookDeskEntityDao.Properties.userIdProperty.eq(userId),
                BookDeskEntityDao.Properties.stateProperty.notEq("3")).count();
    }

    /**
     * 根据关键词查询书架记录
     *
     * @param offset  偏移量,用于分页
     * @param limit   每页偏移数量,每页条数
     * @param keyword 关键词
     */
    public List<BookDeskWrapper> searchBookDeskWrappers(String userId, int offset, int limit, String
            keyword) {
        // Left joins keep desk rows that have no book_info or book_history row, with those columns
        // NULL. With an empty keyword the pattern is "%%", which still drops rows whose book_name
        // and author are both NULL, because NULL LIKE gives no match. "limit ?, ?" is offset then
        // count: offset 20 and limit 10 return the 21st to 30th rows, newest order_time first.
        String sql = "select a.doc_id, b.book_name, b.cover_small, c.progress, b.author, c.read_position, b" +
                ".cover_img, c.read_time, b.reg_tag, b.reg_reason, c.type as read_type " +
                "from book_desk a " +
                " left join book_info b on a.doc_id = b.doc_id " +
                "left join book_history c on a.doc_id = c.doc_id and a.user_id = c.user_id " +
                "where a.user_id = ? and a.state != 3" +
                " and (b.book_name like ? or b.author like ? ) order by a.order_time desc limit ? , ?";
        // rawQuery runs before the try, so a failure here reaches the caller rather than the catch
        // below. The keyword is wrapped in % on both sides to match any substring of the title or
        // author.
        Cursor cursor = dao.getDatabase().rawQuery(sql, new String[]{userId, "%" + keyword + "%", "%" + keyword +
                "%", offset + "", limit + ""});
        List<BookDeskWrapper> bookDeskWrappers = null;
        try {
            // The list exists before any row is read, so an exception during iteration returns the
            // rows mapped so far, not null.
            bookDeskWrappers = new ArrayList<BookDeskWrapper>();
            while (cursor.moveToNext()) {
                BookDeskWrapper bookDeskWrapper = new BookDeskWrapper();
                // Indices follow the select list: 2 is cover_small (stored as coverUrl), 6 is
                // cover_img (stored as readUrl), and 10 is the aliased read_type. Adding or
                // reordering a selected column shifts every later index.
                bookDeskWrapper.docId = cursor.getString(0);
                bookDeskWrapper.bookName = cursor.getString(1);
                bookDeskWrapper.coverUrl = cursor.getString(2);
                bookDeskWrapper.progress = cursor.getDouble(3);
                bookDeskWrapper.author = cursor.getString(4);
                bookDeskWrapper.readPosition = cursor.getString(5);
                bookDeskWrapper.readUrl = cursor.getString(6);
                bookDeskWrapper.readTime = cursor.getLong(7);
                bookDeskWrapper.regTag = cursor.getString(8);
                bookDeskWrapper.regReason = cursor.getString(9);
                bookDeskWrapper.readType = cursor.getInt(10);
                bookDeskWrappers.add(bookDeskWrapper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookDeskWrappers;
    }

    /**
     * 根据doc_id查询书籍详细信息
     *
     * @param userId 用户id
     * @param docId  文档id
     */
    public BookDeskWrapper getBookDeskWrapper(String userId, String docId) {
        // Same select and joins as the search, filtered to one doc instead of a keyword, and state
        // 3 rows are still excluded.
        String sql = "select a.doc_id, b.book_name, b.cover_small, c.progress, b.author, c.read_position, b" +
                ".cover_img, c.read_time, b.reg_tag, b.reg_reason, c.type as read_type " +
                "from book_desk a " +
                " left join book_info b on a.doc_id = b.doc_id " +
                "left join book_history c on a.doc_id = c.doc_id and a.user_id = c.user_id " +
                "where a.user_id = ? and a.state != 3" +
                " and a.doc_id = ?";
        Cursor cursor = null;
        BookDeskWrapper bookDeskWrapper = null;
        try {
            cursor = dao.getDatabase().rawQuery(sql, new String[]{userId, docId});
            // The wrapper is created before the row check, so a doc that is missing or has state 3
            // yields a wrapper with empty fields. Null comes back only if rawQuery throws.
            bookDeskWrapper = new BookDeskWrapper();
            if (cursor.moveToFirst()) {
                bookDeskWrapper = new BookDeskWrapper();
                bookDeskWrapper.docId = cursor.getString(0);
                bookDeskWrapper.bookName = cursor.getString(1);
                bookDeskWrapper.coverUrl = cursor.getString(2);
                bookDeskWrapper.progress = cursor.getDouble(3);
                bookDeskWrapper.author = cursor.getString(4);
                bookDeskWrapper.readPosition = cursor.getString(5);
                bookDeskWrapper.readUrl = cursor.getString(6);
                bookDeskWrapper.readTime = cursor.getLong(7);
                bookDeskWrapper.regTag = cursor.getString(8);
                bookDeskWrapper.regReason = cursor.getString(9);
                bookDeskWrapper.readType = cursor.getInt(10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookDeskWrapper;
    }

    /**
     * 分页查询state为3的书架记录
     *
     * @param offset  偏移量,用于分页
     * @param limit   每页偏移数量,每页条数
     */
    public List<OfflineBook> getOfflineBooks(String userId, int offset, int limit) {
        // Selects only state 3 rows, and reads no progress or cover_img, unlike the desk queries.
        // Same offset-then-count paging as the search.
        String sql = "select a.doc_id, b.book_name, b.cover_small, b.author, a.state, c.read_position, c.type as " +
                "read_type " +
                "from book_desk a " +
                "left join book_info b on a.doc_id = b.doc_id " +
                "left join book_history c on a.doc_id = c.doc_id and a.user_id = c.user_id " +
                "where a.user_id = ? and a.state = 3 " +
                "order by a.order_time desc limit ? , ?";
        // Like the search, rawQuery sits outside the try, so query errors propagate.
        Cursor cursor = dao.getDatabase().rawQuery(sql, new String[]{userId, offset + "", limit + ""});
        List<OfflineBook> offlineBooks = null;
        try {
            offlineBooks = new ArrayList<OfflineBook>();
            while (cursor.moveToNext()) {
                OfflineBook offlineBook = new OfflineBook();
                offlineBook.setDocId(cursor.getString(0));
                offlineBook.setBookName(cursor.getString(1));
                offlineBook.setSmallCoverUrl(cursor.getString(2));
                offlineBook.setAuthor(cursor.getString(3));
                offlineBook.setStatus(cursor.getInt(4));
                offlineBook.setReadPosition(cursor.getString(5));
                offlineBook.setReadType(cursor.getInt(6));
                offlineBooks.add(offlineBook);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return offlineBooks;
    }

    /**
     * 获取书架中最近的前50条docId,以"|"分隔;查询出错时返回null
     */
    public String getRecentDocIdsText(String userId) {
        // "limit 0,50" keeps the 50 most recent rows by order_time, excluding state 3.
        String sql = "select a.doc_id from book_desk a where a.user_id = ? and a.state != 3 order by a.order_time " +
                "desc limit 0,50";
        String docIds = null;
        // Each doc_id is followed by "|", then the last separator is cut: ids a and b build "a|b|"
        // and become "a|b".
        StringBuffer docIdsText = new StringBuffer();
        Cursor cursor = null;
        try {
            cursor = dao.getDatabase().rawQuery(sql, new String[]{
                    userId
            });
            while (cursor.moveToNext()) {
                docIdsText.append(cursor.getString(0));
                docIdsText.append("|");
            }
            if (docIdsText.length() > 0) {
                docIdsText.deleteCharAt(docIdsText.length() - 1);
            }
            // No rows give an empty string. docIds is assigned only after the loop finishes, so
            // any exception leaves it null.
            docIds = docIdsText.toString();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return docIds;
    }

    /**
     * 获取书架中书籍的docId,按修改时间倒序
     *
     * @param userId 用户id
     * @return docId列表
     */
    public List<String> getDocIds(String userId) {
        // Orders by modify_time, not order_time as the other desk queries do.
        String sql = "select a.doc_id from book_desk a where a.user_id = ? and a.state != 3 order by a.modify_time " +
                "desc";
        List<String> docIds = null;
        Cursor cursor = null;
        try {
            cursor = dao.getDatabase().rawQuery(sql, new String[]{
                    userId
            });
            // A failed rawQuery returns null. A failure partway through the rows returns the ids
            // read so far.
            docIds = new ArrayList<String>();
            while (cursor.moveToNext()) {
                docIds.add(cursor.getString(0));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return docIds;
    }

    /**
     * 修改bookDesk中的版本号
     *
     * @param userId  用户id
     * @param docId   文档id
     * @param version 书籍版本号
     */
    public void updateVersion(String userId, String docId, int version) {
        String sql = "update book_desk set version = ? where user_id = ? and doc_id = ?";
        // The version is bound as text. When no row matches the user and doc, nothing changes and
        // no error is raised.
        dao.getDatabase().execSQL(sql, new String[]{version + "", userId, docId});
    }

    /**
     * 连表查询书籍的版本号、书名和封面
     */
    public UpdateBookWrapper getUpdateBookWrapper(String userId, String docId) {
        // Has no state filter, so state 3 rows are found too. Without a book_info row, the name
        // and cover come back NULL.
        String sql = "select a.doc_id, a.version, b.book_name, b.cover_small from book_desk a " +
                "left join book_info b on a.doc_id = b.doc_id where a.user_id = ? and a.doc_id = ?";
        Cursor cursor = dao.getDatabase().rawQuery(sql, new String[]{userId, docId});
        UpdateBookWrapper updateBookWrapper = null;
        try {
            // Returns null when no row matches, unlike getBookDeskWrapper.
            if (cursor.moveToFirst()) {
                updateBookWrapper = new UpdateBookWrapper();
                updateBookWrapper.setDocId(cursor.getString(0));
                updateBookWrapper.setVersion(cursor.getInt(1));
                updateBookWrapper.setBookName(cursor.getString(2));
                updateBookWrapper.setCoverUrl(cursor.getString(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateBookWrapper;
    }

    /**
     * 将书籍实体类转化成数据库实体类
     */
    public BookDeskEntity newBookDeskFromBook(BookEntity book) {
        BookDeskEntity bookDeskEntity = null;
        try {
            // createTime, modifyTime and orderTime all come from the single currentTimeMillis
            // call, so a new row sorts first in the order_time and modify_time queries.
            bookDeskEntity = new BookDeskEntity();
            bookDeskEntity.setUserId(UserUtil.getLoginUserName());
            bookDeskEntity.setDocId(book.pmBookId);
            bookDeskEntity.setCreateTime(System.currentTimeMillis());
            // The inner try keeps a bad version from discarding the whole entity: a value such as
            // "1.2" fails parseInt and leaves the version unset, and the entity is still returned.
            try {
                if (!TextUtils.isEmpty(book.pmNewestVersion)) {
                    bookDeskEntity.setVersion(Integer.parseInt(book.pmNewestVersion));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bookDeskEntity.setModifyTime(bookDeskEntity.getCreateTime());
            // State 1 marks a normal desk entry, as opposed to state 3, which the offline queries
            // select.
            bookDeskEntity.setState(1);
            bookDeskEntity.setOrderTime(bookDeskEntity.getCreateTime());
        } catch (Exception e) {
            bookDeskEntity = null;
        }
        return bookDeskEntity;
    }

    /**
     * 将离线实体类转化成数据库实体类
     */
    public BookDeskEntity newBookDeskFromOffline(OfflineBook offlineBook) {
        BookDeskEntity bookDeskEntity = null;
        try {
            // Same timestamps and state 1 as newBookDeskFromBook, but the version comes straight
            // from the offline book with no parsing.
            bookDeskEntity = new BookDeskEntity();
            bookDeskEntity.setUserId(UserUtil.getLoginUserName());
            bookDeskEntity.setDocId(offlineBook.getDocId());
            bookDeskEntity.setCreateTime(System.currentTimeMillis());
            bookDeskEntity.setVersion(offlineBook.getBookVersion());
            bookDeskEntity.setModifyTime(bookDeskEntity.getCreateTime());
            bookDeskEntity.setState(1);
            bookDeskEntity.setOrderTime(bookDeskEntity.getCreateTime());
        } catch (Exception e) {
            bookDeskEntity = null;
        }
        return bookDeskEntity;
    }

    /**
     * 从网络更新的bean实体类转换成数据库实体类(添加为书架书籍)
     */
    public BookDeskEntity newBookDeskFromDetail(BookDeskData.BookDeskList.BookDeskDetail bookDeskDetail) {
        BookDeskEntity bookDeskEntity = null;
        try {
            bookDeskEntity = new BookDeskEntity();
            bookDeskEntity.setUserId(UserUtil.getLoginUserName());
            bookDeskEntity.setDocId(bookDeskDetail.getDocId());
            // Times and state are copied from the server record, so a detail whose status is 3
            // becomes an offline row.
            bookDeskEntity.setCreateTime(bookDeskDetail.getCreateTime());
            bookDeskEntity.setFolderId(bookDeskDetail.getFolderId());
            bookDeskEntity.setVersion(bookDeskDetail.getBookVersion());
            bookDeskEntity.setModifyTime(bookDeskDetail.getModifyTime());
            bookDeskEntity.setState(bookDeskDetail.getStatus());
            // orderTime is the later of modifyTime and readTime: a modifyTime of 1000 and a
            // readTime of 2000 give 2000, so a recently read book sorts ahead of one only edited.
            bookDeskEntity.setOrderTime(bookDeskDetail.getModifyTime() > bookDeskDetail.getReadTime() ? bookDeskDetail
                    .getModifyTime() : bookDeskDetail.getReadTime());
        } catch (Exception e) {
            bookDeskEntity = null;
        }
        return bookDeskEntity;
    }
}

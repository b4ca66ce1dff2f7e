/*
 * Table helper for recorded book actions in bookshelf.db, working through the dao inherited from
 * AbstractTable. It inserts single actions, reads a user's actions oldest first, and deletes
 * either by user or by user and document. It also builds unsaved action entities for the logged-in
 * user from a BookEntity or an OfflineBook.
 */
package eldara.business.bookshelf.db.dao;

import java.util.List;

import service.database.AbstractTable;

import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.db.model.BookActionEntity;
import eldara.business.bookshelf.db.util.UserUtil;

public class BookActionTable extends AbstractTable<BookActionEntity, Long> {

    /**
     * Action type codes: add to desk, remove from desk, set top. Nothing in this class sets an
     * entity's type from them.
     */
    public static int TYPE_ADD_TO_DESK = 1;
    public static int TYPE_REMOVE_FROM_DESK = 2;
    public static int TYPE_SET_TOP = 3;

    @Override
    protected Class getEntityClass() {
        return BookActionEntityDao.class;
    }


    @Override
    protected String getDbName() {
        return "bookshelf.db";
    }


    /**
     * Inserts the entity as given; BookActionEntityDao writes the new row id back into it.
     */
    public void insertAction(final BookActionEntity entity){
        dao.insert(entity);
    }

    /**
     * Both conditions must match, and pmbId is compared with the doc_id column. Rows are deleted
     * in SQL without detaching already-loaded entities from the session.
     */
    public void deleteByUserAndDoc(String userId, String pmbId){
        dao.queryBuilder()
                .where(BookActionEntityDao.Properties.userIdProperty.eq(userId),
                        BookActionEntityDao.Properties.docIdProperty.eq(pmbId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Ascending actionTime gives oldest first: actions at 20 and 10 come back as 10, then 20.
     */
    public List<BookActionEntity> queryByUser(String userId){
        return dao.queryBuilder()
                .where(BookActionEntityDao.Properties.userIdProperty.eq(userId))
                .orderAsc(BookActionEntityDao.Properties.actionTimeProperty)
                .build()
                .list();
    }

    public void deleteByUser(String userId){
        dao.queryBuilder()
                .where(BookActionEntityDao.Properties.userIdProperty.eq(userId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Any exception, including one from a null entity, yields null, so callers must check the
     * result. actionTime is in seconds, so 12,345 ms becomes 12. The entity is not inserted here.
     */
    public BookActionEntity createFromBook(BookEntity entity){
        BookActionEntity action = null;
        try{
            action = new BookActionEntity();
            action.setUserId(UserUtil.getLoginUserName());
            action.setDocId(entity.pmBookId);
            action.setActionTime(System.currentTimeMillis()/1000);
        }catch (Exception e){
            action = null;
        }
        return action;
    }

    /**
     * Same steps as createFromBook, taking the document id from the OfflineBook's getDocId.
     */
    public BookActionEntity createFromOfflineBook(OfflineBook book){
        BookActionEntity action = null;
        try{
            action = new BookActionEntity();
            action.setUserId(UserUtil.getLoginUserName());
            action.setDocId(book.getDocId());
            action.setActionTime(System.currentTimeMillis()/1000);
        }catch (Exception e){
            action = null;
        }
        return action;
    }
}

/*
 * Gives each table subclass a DAO and an async session from the named database's DaoSession when
 * the subclass is constructed. If DBManager returns no database or no session, both fields stay
 * null.
 */
package service.database;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.async.AsyncSession;

public abstract class AbstractTable<T, K> {

    protected DBManager.DB db;

    protected AbstractDao<T, K> dao;

    protected AsyncSession asyncSession;

    @SuppressWarnings("unchecked")
    public AbstractTable() {
        db = DBManager.getInstance().getDb(getDbName());

        if (db != null && db.daoSession != null) {
            dao = (AbstractDao<T, K>) db.daoSession.obtainDao(getEntityClass());
            asyncSession = db.daoSession.startAsyncSession();
        }
    }

    /**
     * The returned class is passed to DaoSession.obtainDao, which builds it through a (DaoConfig,
     * DaoSession) constructor.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected abstract Class getEntityClass();

    protected abstract String getDbName();
}

/*
 * Builds greenDAO sessions over a plain SQLiteDatabase without a fixed DAO list. DaoSession adds
 * DAO configs one at a time through registerDaoConfig when a DAO class is first requested. Both
 * newSession overloads delegate to the DaoSession factories below.
 */
package service.database;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoMaster extends AbstractDaoMaster {

    @Override
    public AbstractDaoSession newSession() {
        return newDaoSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return newDaoSessionWithScope(type);
    }

    public DaoMaster(SQLiteDatabase db, int schemaVersion) {
        super(new StandardDatabase(db), schemaVersion);
    }

    public DaoConfig registerDaoConfig(Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig daoConfig = new DaoConfig(db, daoClass);
        daoConfigMap.put(daoClass, daoConfig);

        return daoConfig;
    }

    /**
     * Sessions from newSession() use IdentityScopeType.None, so entities are not cached by key
     * within the session.
     */
    public DaoSession newDaoSession() {
        return new DaoSession(db, IdentityScopeType.None, this);
    }

    public DaoSession newDaoSessionWithScope(IdentityScopeType identityScopeType) {
        return new DaoSession(db, identityScopeType, this);
    }
}

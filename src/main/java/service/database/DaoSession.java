/*
 * Hands out DAOs on demand. obtainDao returns a DAO already registered with the session. Otherwise
 * it registers a config with the owning DaoMaster, applies the session's identity scope type, and
 * builds the DAO by reflection.
 */
package service.database;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final IdentityScopeType identityScopeType;
    private final DaoMaster daoMaster;

    public DaoSession(Database db, IdentityScopeType identityScopeType,
                      DaoMaster daoMaster) {
        super(db);
        this.identityScopeType = identityScopeType;
        this.daoMaster = daoMaster;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized AbstractDao<?, ?> obtainDao(Class<? extends AbstractDao<?, ?>> clazz) {
        AbstractDao dao;
        try {
            dao = super.getDao(clazz);
        } catch (Exception e) {
            try {
                DaoConfig daoConfig = daoMaster.registerDaoConfig(clazz);
                daoConfig.initIdentityScope(identityScopeType);
                dao = (AbstractDao) clazz.getDeclaredConstructor(DaoConfig.class, DaoSession.class)
                        .newInstance(daoConfig, DaoSession.this);
                registerDao(clazz, dao);
            } catch (Exception e2) {
                e2.printStackTrace();
                dao = null;
            }
        }
        return dao;
    }
}

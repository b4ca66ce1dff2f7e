/*
 * Keeps a registry from database name to database. registerDb records which SQLiteOpenHelper class
 * backs a name. On first use, getDb opens that helper by reflection, wraps the database in a
 * DaoMaster and DaoSession, and caches the result. A name must be registered before it is asked
 * for; an unregistered name yields null.
 */
package service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import component.crab.CrabStatistics;
import component.toolkit.utils.App;
import component.toolkit.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理数据库的注册、动态生成DaoMaster/DaoSession等操作
 */
public class DBManager {
    private Map<String, DB> dbMap = new HashMap<>();

    private static class Holder {
        private static DBManager instance = new DBManager();
    }

    public static DBManager getInstance() {
        return Holder.instance;
    }

    private DBManager() {
    }

    /**
     * A second registration under a name already present is ignored, so the first helper class
     * name wins.
     */
    public void registerDb(String dbname, String openDbHelperClassname) {
        DB mDB = dbMap.get(dbname);
        if (mDB == null) {
            mDB = new DB();
            mDB.helperClassName = openDbHelperClassname;
            dbMap.put(dbname, mDB);
        }
    }

    public synchronized DB getDb(String dbname) {
        DB mDB = dbMap.get(dbname);
        // A registered entry without a daoMaster is opened here. If opening throws, the unopened
        // entry is returned with a null daoSession, and the next call tries again.
        if (mDB == null || mDB.daoMaster == null) {
            if (mDB == null) {
                return null;
            }

            try {
                DaoMaster dbMaster;
                DaoSession daoSession;
                SQLiteOpenHelper helper;
                SQLiteDatabase db;
                Class<?> mClass = Class.forName(mDB.helperClassName);

                // Helpers that implement OpenHelperable come from their static
                // getInstance(Context) and open the database themselves. Other helpers need a
                // public no-argument constructor and are opened writable.
                if (OpenHelperable.class.isAssignableFrom(mClass)) {
                    OpenHelperable helperable = (OpenHelperable) (helper = (SQLiteOpenHelper) mClass
                            .getMethod("getInstance", Context.class)
                            .invoke(null, App.getInstance().app.getApplicationContext()));
                    db = helperable.openDatabase();
                } else {
                    helper = (SQLiteOpenHelper) mClass.newInstance();
                    db = helper.getWritableDatabase();
                }
                // The schema version handed to greenDAO is whatever version the opened database
                // already reports.
                dbMaster = new DaoMaster(db, db.getVersion());
                daoSession = dbMaster.newDaoSession();

                mDB = new DB();
                mDB.daoMaster = dbMaster;
                mDB.daoSession = daoSession;
                mDB.openHelper = helper;

                dbMap.put(dbname, mDB);
            } catch (Exception e) {
                LogUtils.e("DBManager", e.getMessage());
                CrabStatistics.uploadException(e);
            }
        }

        return mDB;
    }

    public class DB {
        public DaoMaster daoMaster;
        public DaoSession daoSession;
        public SQLiteOpenHelper openHelper;
        public String helperClassName;
    }

}

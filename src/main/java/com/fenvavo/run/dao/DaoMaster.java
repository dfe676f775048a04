/*
 * Defines the database schema at version 20 for fifteen DAO classes. Static helpers create or drop
 * each table in a fixed order, and the OpenHelper subclasses plug those helpers into Android's
 * SQLiteOpenHelper lifecycle. A DaoMaster instance registers every DAO class so that newSession
 * can hand their configs to a DaoSession. Open the database through an OpenHelper first, wrap it
 * in DaoMaster, then call newSession to get DAO access.
 */
package com.fenvavo.run.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 20): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version; raising it makes Android call onUpgrade
     * on existing databases, which in DevOpenHelper deletes every stored row.
     */
    public static final int SCHEMA_VERSION = 20;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false each CREATE has no IF NOT EXISTS, so SQLite throws if the table
        // already exists. Adding an entity means adding its line here, in dropAllTables and in the
        // constructor.
        SportDataDao.createTable(db, ifNotExists);
        MileStonePointDao.createTable(db, ifNotExists);
        PointDao.createTable(db, ifNotExists);
        SummaryDao.createTable(db, ifNotExists);
        MarkPointDao.createTable(db, ifNotExists);
        MonthStatsDao.createTable(db, ifNotExists);
        DayStatsDao.createTable(db, ifNotExists);
        TimeStampDao.createTable(db, ifNotExists);
        UserConfigDao.createTable(db, ifNotExists);
        PersonalMatchDao.createTable(db, ifNotExists);
        KSGroupDao.createTable(db, ifNotExists);
        KSUserInfoDao.createTable(db, ifNotExists);
        UserTrainPlanDetailDao.createTable(db, ifNotExists);
        UserTrainPlanCategoryDetailDao.createTable(db, ifNotExists);
        TreadmillDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SportDataDao.dropTable(db, ifExists);
        MileStonePointDao.dropTable(db, ifExists);
        PointDao.dropTable(db, ifExists);
        SummaryDao.dropTable(db, ifExists);
        MarkPointDao.dropTable(db, ifExists);
        MonthStatsDao.dropTable(db, ifExists);
        DayStatsDao.dropTable(db, ifExists);
        TimeStampDao.dropTable(db, ifExists);
        UserConfigDao.dropTable(db, ifExists);
        PersonalMatchDao.dropTable(db, ifExists);
        KSGroupDao.dropTable(db, ifExists);
        KSUserInfoDao.dropTable(db, ifExists);
        UserTrainPlanDetailDao.dropTable(db, ifExists);
        UserTrainPlanCategoryDetailDao.dropTable(db, ifExists);
        TreadmillDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because onUpgrade is left to subclasses; Android calls onCreate only for a database
     * file that has no version yet.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passing true adds IF EXISTS, so a table absent from the old schema does not abort
            // the drop; onCreate then rebuilds every table empty, so going from version 19 to 20
            // loses all data.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registration builds that DAO's DaoConfig from the open db into the inherited
     * daoConfigMap; DaoSession looks up every DAO class in that map.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SportDataDao.class);
        registerDaoClass(MileStonePointDao.class);
        registerDaoClass(PointDao.class);
        registerDaoClass(SummaryDao.class);
        registerDaoClass(MarkPointDao.class);
        registerDaoClass(MonthStatsDao.class);
        registerDaoClass(DayStatsDao.class);
        registerDaoClass(TimeStampDao.class);
        registerDaoClass(UserConfigDao.class);
        registerDaoClass(PersonalMatchDao.class);
        registerDaoClass(KSGroupDao.class);
        registerDaoClass(KSUserInfoDao.class);
        registerDaoClass(UserTrainPlanDetailDao.class);
        registerDaoClass(UserTrainPlanCategoryDetailDao.class);
        registerDaoClass(TreadmillDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default session uses a session-wide identity scope, so loading the same key twice in
        // one session yields the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets callers choose another IdentityScopeType, such as None to skip entity caching.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

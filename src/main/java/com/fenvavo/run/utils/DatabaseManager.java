/*
 * Opens and hands out the per-account greenDAO database, naming the file after the logged-in
 * account's ksid unless setDB_NAME gave another name first. Two paths fill the same fields. open,
 * checkDBStatus and getDaoSession go through a kept SchemaOpenHelper, while getSession and
 * getMaster open through openDatabase with a fresh helper. Both store the handle in database and
 * share one cached DaoSession. close clears these together with the helper and the name, so the
 * next call derives them again. SchemaOpenHelper migrates an older file by replaying numbered
 * schema steps one version at a time.
 */
package com.fenvavo.run.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.dao.DaoMaster;
import com.fenvavo.run.dao.DaoSession;

import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

/**
 * 数据库管理类
 */
public class DatabaseManager {

    private static final String TAG = DatabaseManager.class.getSimpleName();
    /**
     * File name of the database. It stays null until setDB_NAME or the first open, and close
     * resets it to null so a later open picks up whichever account is current then.
     */
    private String dbName;
    /**
     * Handle shared by every path here; it is null before the first open and after close.
     */
    private SQLiteDatabase database = null;
    /**
     * Helper kept by initHelper and reused by checkDBStatus and open; openDatabase builds its own
     * instead.
     */
    private DaoMaster.OpenHelper helper;
    /**
     * One shared session, created lazily by getDaoSession, getSession or open, and cleared and
     * discarded by close.
     */
    private DaoSession session = null;
    /**
     * Context that initHelper passes to the helper; open and getDaoSession set it, and close
     * clears it only when a session existed.
     */
    private Context context;

    /**
     * Builds a new SchemaOpenHelper on every call, so creation or migration runs here if the file
     * needs it, then returns a readable or writable handle. Any Exception or Error is logged and
     * swallowed, so the result is null on failure and callers must check it.
     */
    private synchronized SQLiteDatabase openDatabase(Context context, String dbName, boolean readOnly) {
        SQLiteDatabase database = null;
        try {
            Logger.e(TAG, "getDB(" + dbName + ",readonly=" + (readOnly ? "true" : "false") + ")");
            SQLiteOpenHelper helper = new SchemaOpenHelper(context, dbName, null);
            if (readOnly)
                database = helper.getReadableDatabase();
            else
                database = helper.getWritableDatabase();
        } catch (Exception e) {
            // Only the message is logged; the stack trace is dropped and null is returned below.
            Log2.e(TAG, e.getMessage());
        } catch (Error e) {
            Log2.e(TAG, e.getMessage());
        }
        return database;
    }

    /**
     * Opens the database once through openDatabase, caches the handle in the field, then wraps it
     * in a new DaoMaster on each call. A failed open surfaces here as IllegalStateException rather
     * than as a null master.
     */
    private DaoMaster getMaster(Context cxt) {
        Logger.e(TAG, "master");
        if (this.database == null) {
            if (dbName == null) {
                // Same default as initHelper: the logged-in account's ksid, so each account gets
                // its own file.
                dbName = AppContext.getInstance().getAuthAccount().getKsid();
            }
            this.database = openDatabase(cxt, dbName, false);
        }
        if (this.database == null) {
            throw new IllegalStateException("Could not open database " + dbName);
        }
        // Only the handle is cached; a DaoMaster is built fresh every time.
        return new DaoMaster(this.database);
    }

    /**
     * Adds step-by-step migrations on top of DaoMaster.OpenHelper; a new file gets its tables
     * through the base class instead.
     */
    private class SchemaOpenHelper extends DaoMaster.OpenHelper {
        public SchemaOpenHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
            Logger.e(TAG, "name : " + name);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The version in this log text is a literal, not read from the helper.
            Logger.i(TAG, "Create DB-Schema (version " + Integer.toString(20) + ")");
            // A new file gets its tables from DaoMaster.OpenHelper and does not pass through
            // applyVersionStep.
            super.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Logger.i(TAG, "Update DB-Schema to version: " + Integer.toString(oldVersion) + "->" + Integer.toString(newVersion));

            // Replays each step after the stored version, up to and including the target, in
            // order, because later steps assume the earlier ones ran. For example, going from old
            // 17 to new 20 runs steps 18, 19 and 20. A step with no case does nothing.
            for (int step = oldVersion + 1; step <= newVersion; step++)
                applyVersionStep(db, step);
        }

        /**
         * Each case moves the schema from step - 1 to step. A table is either extended with ALTER
         * TABLE ADD, which leaves existing rows NULL in the new column, or rebuilt. A rebuild
         * renames the table to a temporary name, creates the new shape, copies the rows across and
         * drops the temporary table. Each step drops its temporary table before it ends, so the
         * next rebuild can reuse the name.
         */
        private void applyVersionStep(SQLiteDatabase db, int step) {
            switch (step) {
                case 2: //upgrade 1 to 2 in case step==2,3...
                    // add TOTALENERGY column to DAY_STATS table
                    db.execSQL("ALTER TABLE DAY_STATS ADD \"TOTALENERGY\" TEXT");
                    break;
                case 3:
                    // rebuild DAY_STATS table
                    db.execSQL("ALTER TABLE DAY_STATS RENAME TO tmp");
                    // The copy below names TOTALENERGY, so this step depends on step 2 having
                    // added it.
                    db.execSQL("CREATE TABLE \"DAY_STATS\" (\"DAYSTATS_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"STARTTIME\" TEXT,\"DAY\" TEXT,\"DISTANCE\" TEXT,\"PACE\" TEXT,\"TIME\" TEXT,\"TYPE\" TEXT,\"TOTALENERGY\" TEXT,\"DETAILID\" INTEGER,\"LOCALID\" INTEGER)");
                    db.execSQL("INSERT INTO DAY_STATS(DAYSTATS_ID, STARTTIME, DAY,DISTANCE,PACE ,TIME ,TYPE,TOTALENERGY,DETAILID,LOCALID)  "
                            + " SELECT DAYSTATS_ID, STARTTIME, DAY,DISTANCE,PACE ,TIME ,TYPE,TOTALENERGY,DETAILID,LOCALID  " + " FROM tmp");
                    db.execSQL("DROP TABLE tmp");
                    break;
                case 4:
                    //里程碑数据库表
                    // MILE_STONE_POINT
                    db.execSQL("ALTER TABLE MILE_STONE_POINT RENAME TO tmp1");
                    // Step 4 recreates the table with a plain INTEGER PRIMARY KEY; step 6 later
                    // rebuilds it again with AUTOINCREMENT.
                    db.execSQL("CREATE TABLE \"MILE_STONE_POINT\" (\"ID\" INTEGER PRIMARY KEY ,\"KM\" INTEGER,\"LAT\" REAL,\"LNG\" REAL,\"TIME\" INTEGER,\"DUR\" INTEGER,\"SP\" REAL,\"LOCAL_ID\" INTEGER);");
                    db.execSQL("INSERT INTO MILE_STONE_POINT(ID, KM, LAT,LNG,TIME,DUR,SP,LOCAL_ID)  "
                            + " SELECT ID, KM, LAT,LNG,TIME,DUR,SP,LOCAL_ID  " + " FROM tmp1");
                    db.execSQL("DROP TABLE tmp1");
                    //摘要表
                    // SUMMARY
                    db.execSQL("ALTER TABLE SUMMARY RENAME TO tmp");
                    db.execSQL("CREATE TABLE \"SUMMARY\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"AVGBPM\" INTEGER,\"LAT\" REAL,\"LNG\" REAL,\"DATE\" TEXT,\"MODEL\" TEXT,\"TUUID\" TEXT,"
                            + "\"TYPE\" TEXT,\"PACE\" TEXT,\"MODE\" INTEGER,\"KSID\" TEXT,\"POINTS\" INTEGER,\"TIME\" INTEGER,\"STEPS\" INTEGER,\"STEPF\" INTEGER,\"ENERGY\" REAL,\"CLIMB\" REAL,\"DIST\" REAL,"
                            + "\"VER\" TEXT,\"MAXSP\" REAL,\"MINSP\" REAL,\"SP\" REAL,\"LOCAL_ID\" INTEGER);");
                    // The old SERIAL column is copied into the new MODEL column; every other value
                    // keeps its own column name.
                    db.execSQL("INSERT INTO SUMMARY(ID, AVGBPM, LAT,LNG,DATE,MODEL,TUUID,TYPE,PACE,MODE,KSID,POINTS,TIME,STEPS,STEPF,ENERGY,CLIMB,DIST,VER,MAXSP,MINSP,SP,LOCAL_ID)  "
                            + " SELECT ID, AVGBPM, LAT,LNG,DATE ,SERIAL ,TUUID,TYPE,PACE,MODE,KSID,POINTS,TIME,STEPS,STEPF,ENERGY,CLIMB,DIST,VER,MAXSP,MINSP,SP,LOCAL_ID  " + " FROM tmp");
                    db.execSQL("DROP TABLE tmp");
                    break;
                case 5://增加地理位置字段
                    // SUMMARY
                    db.execSQL("ALTER TABLE SUMMARY ADD \"POS\" TEXT");
                    break;
                case 6:
                    //里程碑数据库表
                    // MILE_STONE_POINT
                    db.execSQL("ALTER TABLE MILE_STONE_POINT RENAME TO tmp1");
                    // Same columns as in step 4, now with AUTOINCREMENT on ID; existing IDs are
                    // copied unchanged.
                    db.execSQL("CREATE TABLE \"MILE_STONE_POINT\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"KM\" INTEGER,\"LAT\" REAL,\"LNG\" REAL,\"TIME\" INTEGER,\"DUR\" INTEGER,\"SP\" REAL,\"LOCAL_ID\" INTEGER);");
                    db.execSQL("INSERT INTO MILE_STONE_POINT(ID, KM, LAT,LNG,TIME,DUR,SP,LOCAL_ID)  "
                            + " SELECT ID, KM, LAT,LNG,TIME,DUR,SP,LOCAL_ID  " + " FROM tmp1");
                    db.execSQL("DROP TABLE tmp1");
                    // POINT
                    db.execSQL("ALTER TABLE POINT RENAME TO tmp");
                    db.execSQL("CREATE TABLE \"POINT\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"LAT\" REAL,\"LNG\" REAL,\"ALT\" REAL,\"PREALT\" REAL,"
                            + "\"STATE\" INTEGER,\"PRETIME\" REAL,\"BPM\" INTEGER,\"PREDIST\" REAL,\"PREENERGY\" REAL,\"PRESP\" REAL,\"TIME\" REAL,\"DIST\" REAL,"
                            + "\"STEPS\" INTEGER,\"PRESTEPS\" INTEGER,\"PRESTEPF\" INTEGER,\"LOCAL_ID\" INTEGER);");
                    db.execSQL("INSERT INTO POINT(ID, LAT, LNG,ALT,PREALT,STATE,PRETIME,BPM,PREDIST,PREENERGY,PRESP,TIME,DIST,STEPS,PRESTEPS,PRESTEPF,LOCAL_ID)  "
                            + " SELECT ID,LAT,LNG,ALT,PREALT,STATE,PRETIME,BPM,PREDIST,PREENERGY,PRESP,TIME,DIST,STEPS,PRESTEPS,PRESTEPF,LOCAL_ID  " + " FROM tmp");
                    db.execSQL("DROP TABLE tmp");
                    break;
                case 7:
                    // SUMMARY
                    db.execSQL("ALTER TABLE SUMMARY ADD \"_COMMIT\" INTEGER");
                    break;
                case 8:
                    // Added as REAL here; the step 11 rebuild declares APPVER as TEXT.
                    db.execSQL("ALTER TABLE SUMMARY ADD \"APPVER\" REAL");
                    break;
                case 9:
                    db.execSQL("CREATE TABLE \"TIME_STAMP\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"TIMESTAMP\" TEXT);");
                    break;
                case 10:
                    db.execSQL("CREATE TABLE \"USER_CONFIG\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"VOICE_TYPE\" TEXT,\"VOICE_RANGE\" TEXT,\"VOICE_CONTENT\" TEXT);");
                    break;
                case 11:
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"RECORD_SCORE\" TEXT");
                    db.execSQL("CREATE TABLE \"PERSONAL_MATCH\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"PAGE\" INTEGER,\"CONTENT\" TEXT);");
                    db.execSQL("CREATE TABLE \"KSGROUP\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"PAGE\" INTEGER,\"GROUPID\" TEXT,\"GROUPNAME\" TEXT,\"AVATAR\" TEXT,\"PROVINCE\" TEXT,\"CITY\" TEXT,"
                            + "\"NUMS\" TEXT,\"KS_ID\" TEXT,\"DISTANCE\" TEXT,\"INTRODUCTION\" TEXT,\"CREATETIME\" TEXT,\"JOINCHECK\" TEXT,\"TYPE\" TEXT,\"GROUP_KIND\" TEXT,\"GROUP_NEAR\" TEXT);");
                    db.execSQL("CREATE TABLE \"KSUSER_INFO\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                            + "\"PAGE\" INTEGER,\"RANGE\" TEXT,\"AGOTIME\" TEXT,\"KSID\" TEXT,\"FANS_NUM\" TEXT,\"FOLLOW_NUM\" TEXT,\"BIRTHDAY\" TEXT,\"GENDER\" TEXT,\"PROVINCE\" TEXT,\"AVATAR\" TEXT,"
                            + "\"CITY\" TEXT,\"HEIGHT\" TEXT,\"WEIGHT\" TEXT,\"MY_SLOGAN\" TEXT,\"USERID\" TEXT,\"STATUS\" TEXT,\"RANK\" TEXT,\"DISTANCE\" TEXT,\"AVG\" TEXT,\"TYPE\" TEXT,\"BLACK\" TEXT,"
                            + "\"NICKNAME\" TEXT,\"USER_KIND\" TEXT,\"USER_NEAR\" TEXT);");
                    // SUMMARY
                    db.execSQL("ALTER TABLE SUMMARY RENAME TO tmp");
                    // The rebuild declares PACE as INTEGER and APPVER as TEXT, and adds HM and FM.
                    // The columns added by steps 5, 7 and 8 (POS, _COMMIT and APPVER) are carried
                    // over.
                    db.execSQL("CREATE TABLE \"SUMMARY\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"AVGBPM\" INTEGER,\"LAT\" REAL,\"LNG\" REAL,\"DATE\" TEXT,\"MODEL\" TEXT,\"TUUID\" TEXT,"
                            + "\"TYPE\" TEXT,\"PACE\" INTEGER,\"MODE\" INTEGER,\"KSID\" TEXT,\"POINTS\" INTEGER,\"TIME\" INTEGER,\"STEPS\" INTEGER,\"STEPF\" INTEGER,\"ENERGY\" REAL,\"CLIMB\" REAL,"
                            + "\"DIST\" REAL,\"VER\" TEXT,\"MAXSP\" REAL,\"MINSP\" REAL,\"SP\" REAL,\"POS\" TEXT,\"_COMMIT\" INTEGER,\"APPVER\" TEXT,\"HM\" INTEGER,\"FM\" INTEGER,\"LOCAL_ID\" INTEGER);");
                    // HM and FM are left out of the copy, so every migrated row gets NULL in them.
                    db.execSQL("INSERT INTO SUMMARY(ID, AVGBPM, LAT,LNG,DATE,MODEL,TUUID,TYPE,PACE,MODE,KSID,POINTS,TIME,STEPS,STEPF,ENERGY,CLIMB,DIST,VER,MAXSP,MINSP,SP,POS,_COMMIT,APPVER,LOCAL_ID)  "
                            + " SELECT ID, AVGBPM, LAT,LNG,DATE,MODEL,TUUID,TYPE,PACE,MODE,KSID,POINTS,TIME,STEPS,STEPF,ENERGY,CLIMB,DIST,VER,MAXSP,MINSP,SP,POS,_COMMIT,APPVER,LOCAL_ID  " + " FROM tmp");
                    db.execSQL("DROP TABLE tmp");
                    break;
                case 12:
                    // KSGROUP is created in step 11, which the ordered loop has already run for
                    // any stored version below 12.
                    db.execSQL("ALTER TABLE KSGROUP ADD \"PLACE\" TEXT");
                    db.execSQL("ALTER TABLE KSGROUP ADD \"LATITUDE\" TEXT");
                    db.execSQL("ALTER TABLE KSGROUP ADD \"LONGITUDE\" TEXT");
                    break;
                case 13:
                    db.execSQL("CREATE TABLE \"USER_TRAIN_PLAN_DETAIL\" (\"PLAN_DETAIL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"TRAIN_DATE\" TEXT,\"DETAIL_DESC\""
                            + " TEXT,\"DETAIL_DAY_TIP\" TEXT,\"DETAIL_STATUS\" INTEGER,\"PLAN_DAY\" TEXT,\"PLAN_ID\" INTEGER);");
                    db.execSQL("CREATE TABLE \"USER_TRAIN_PLAN_CATEGORY_DETAIL\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"USER_PLAN_ID\" INTEGER,\"PLAN_NAME\""
                            + " TEXT,\"START_DATE_LINE\" TEXT,\"END_DATE_LINE\" TEXT,\"PLAN_STATUS\" INTEGER,\"PLAN_ID\" INTEGER);");
                    db.execSQL("ALTER TABLE KSGROUP ADD \"ADDRESS\" TEXT");
                    break;
                case 14:// 用户配置表 新增 动画number（ANIM_SEASON） 字段
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"ANIM_SEASON\" TEXT");
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"PUSH_FANS\" TEXT");
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"PUSH_GROUP\" TEXT");
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"PUSH_ACTIVITY\" TEXT");
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"PUSH_PLAN\" TEXT");
                    break;
                case 15:
                    // 速度挡位与坡度挡位
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"SPEED0\" INTEGER");
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"SPEED1\" INTEGER");
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"SPEED2\" INTEGER");
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"INCLINE0\" INTEGER");
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"INCLINE1\" INTEGER");
                    db.execSQL("ALTER TABLE USER_CONFIG ADD \"INCLINE2\" INTEGER");
                    break;
                case 16:// 添加备注好友功能
                    db.execSQL("ALTER TABLE KSUSER_INFO ADD \"ALIAS\" TEXT");
                    db.execSQL("ALTER TABLE KSGROUP ADD \"ALIAS\" TEXT");
                    break;
                case 17:// 添加跑步机表
                    db.execSQL("CREATE TABLE \"TREADMILL\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"NAME\" TEXT,\"MAC\""
                            + " TEXT,\"EDIT_NAME\" TEXT,\"CONNECT_TYPE\" TEXT,\"CONNECT_COUNT\" INTEGER,\"RETRY_COUNT\" INTEGER);");
                    break;
                case 18:
                    // KSUSER_INFO 添加关注/粉丝可见性 private
                    db.execSQL("ALTER TABLE KSUSER_INFO ADD \"VISIBLE\" TEXT");
                    break;
                case 19:
                    //添加里程碑与标记点
                    // 里程碑数据库表
                    // MILE_STONE_POINT 添加 fm sm hr climb energy
                    db.execSQL("ALTER TABLE MILE_STONE_POINT ADD \"STEPS\" INTEGER");
                    db.execSQL("ALTER TABLE MILE_STONE_POINT ADD \"STEPF\" INTEGER");
                    db.execSQL("ALTER TABLE MILE_STONE_POINT ADD \"AVGBPM\" INTEGER");
                    db.execSQL("ALTER TABLE MILE_STONE_POINT ADD \"CLIMB\" REAL");
                    db.execSQL("ALTER TABLE MILE_STONE_POINT ADD \"ENERGY\" REAL");
                    // MARK_POINT
                    db.execSQL("CREATE TABLE \"MARK_POINT\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"KM\" REAL,\"LAT\" REAL,\"LNG\" REAL,\"TIME\" INTEGER,\"DUR\" INTEGER,\"SP\" REAL,"
                            + "\"STEPS\" INTEGER,\"STEPF\" INTEGER,\"AVGBPM\" INTEGER,\"CLIMB\" REAL,\"ENERGY\" REAL,\"TYPE\" INTEGER,\"LOCAL_ID\" INTEGER);");
                    // SUMMARY 添加gpsToTime
                    db.execSQL("ALTER TABLE SUMMARY ADD \"GPSTIME\" TEXT");
                    break;
                case 20:
                    // SUMMARY 添加 EXTRA
                    db.execSQL("ALTER TABLE SUMMARY ADD \"EXTRA\" TEXT");
                default:
                    break;
            }
        }
    }

    /**
     * Builds the kept helper once, deriving the name from the logged-in account if none was set.
     * It passes the context field, which open and getDaoSession assign before calling here.
     * Building the helper does not open the file; that happens at getWritableDatabase.
     */
    private void initHelper() {
        if (helper == null) {
            dbName = (dbName == null) ? AppContext.getInstance().getAuthAccount().getKsid() : dbName;
            Logger.e(TAG, dbName);
            helper = new SchemaOpenHelper(context, dbName, null);
        }
    }

    /**
     * Reopens through the kept helper when there is no handle or the handle was closed, then
     * reports whether the handle is open. getWritableDatabase is not wrapped in a try, so a
     * failure to open throws out of here rather than returning false.
     */
    public boolean checkDBStatus() {

        if (database == null || !database.isOpen()) {
            initHelper();
            Logger.e(TAG, "helper == null : " + (helper == null));
            database = helper.getWritableDatabase();
        }

        if (!database.isOpen()) {
            Logger.e(TAG, "database open fail.");
            return false;
        }
        return true;
    }

    /**
     * Tears down in order: session, then database, then helper, and finally the name. Clearing the
     * name means the next open or getDaoSession derives it again from whichever account is then
     * logged in.
     */
    public void close() {
        if (this.session != null) {
            // The context is dropped only in this branch, so it survives close when no session had
            // been created.
            context = null;
            this.session.clear();
            this.session = null;
            Logger.e(TAG, "close session");
        }
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
            this.database = null;
            Logger.e(TAG, "close db");
        }
        if (this.helper != null) {
            helper.close();
            this.helper = null;
        }
        if (dbName != null) {
            this.dbName = null;
        }
    }

    /**
     * Synchronized entry point. It records the context for initHelper, makes sure the handle is
     * open, and lazily creates the shared session on it. It returns null only when checkDBStatus
     * reports false; an exception thrown while opening propagates.
     */
    public synchronized DaoSession getDaoSession(Context cxt) {
        context = cxt;
        DaoSession daoSession = null;
        if (checkDBStatus()) {
            if (this.session == null) {
                // The session created here is reused by later calls until close discards it or
                // open replaces it.
                this.session = new DaoMaster(this.database).newSession();
            }
            daoSession = this.session;
        }
        return daoSession;
    }

    /**
     * Returns the current handle, which is null before any open and after close.
     */
    public SQLiteDatabase getDb() {
        return database;
    }

    /**
     * With forceNew it hands out a new session that is not stored, so close does not clear it.
     * Otherwise it creates the shared session on first use and returns it. Both branches go
     * through getMaster, which throws if the database cannot be opened.
     */
    public DaoSession getSession(Context cxt, boolean forceNew) {
        DaoSession daoSession = null;
        if (forceNew) {
            daoSession = getMaster(cxt).newSession();
        } else {
            if (this.session == null) {
                this.session = getMaster(cxt).newSession();
            }
            daoSession = this.session;
        }
        return daoSession;
    }

    /**
     * Opens a writable handle for the given name through openDatabase without touching the fields,
     * so close leaves it open, and it is null on failure. The parameter shadows the dbName field.
     */
    public SQLiteDatabase get_db(Context cxt, String dbName) {
        return openDatabase(cxt, dbName, false);
    }

    /**
     * Unlike getDaoSession, this always builds a new session and replaces the stored one, and it
     * does not check that the handle is open.
     */
    public void open(Context cxt) {
        context = cxt;
        Logger.e(TAG, "open: " + dbName);
        initHelper();
        Logger.e(TAG, "helper == null : " + (helper == null));
        this.database = helper.getWritableDatabase();
        this.session = new DaoMaster(database).newSession();
    }

    /**
     * Must come before the first open, because initHelper and getMaster read the name only while
     * no helper or handle exists yet; close later resets it to null.
     */
    public void setDB_NAME(String db_name) {
        dbName = db_name;
    }

}

/*
 * Maps UserTrainPlanCategoryDetail to a seven-column SQLite table through greenDAO's AbstractDao,
 * keyed by the Long id. createTable and dropTable manage the schema. For writes, bindValues turns
 * an entity into statement parameters; readKey and both forms of readEntity turn cursor rows back
 * into entities. All of these rely on one shared column order, fixed by the ordinals in
 * Properties, so a column that is added or moved must change every one of them together. After an
 * insert, the base class calls updateKeyAfterInsert so the entity carries its new row id.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_TRAIN_PLAN_CATEGORY_DETAIL".
 */
public class UserTrainPlanCategoryDetailDao extends AbstractDao<UserTrainPlanCategoryDetail, Long> {

    public static final String TABLENAME = "USER_TRAIN_PLAN_CATEGORY_DETAIL";

    /**
     * Properties of entity UserTrainPlanCategoryDetail. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property User_plan_id = new Property(1, Long.class, "user_plan_id", false, "USER_PLAN_ID");
        public final static Property Plan_name = new Property(2, String.class, "plan_name", false, "PLAN_NAME");
        public final static Property Start_date_line = new Property(3, String.class, "start_date_line", false, "START_DATE_LINE");
        public final static Property End_date_line = new Property(4, String.class, "end_date_line", false, "END_DATE_LINE");
        public final static Property Plan_status = new Property(5, Integer.class, "plan_status", false, "PLAN_STATUS");
        public final static Property Plan_id = new Property(6, Long.class, "plan_id", false, "PLAN_ID");
    }

    /**
     * Constructor without a session; the one below also passes the DaoSession to the base class.
     */
    public UserTrainPlanCategoryDetailDao(DaoConfig config) {
        super(config);
    }

    public UserTrainPlanCategoryDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_TRAIN_PLAN_CATEGORY_DETAIL\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_PLAN_ID\" INTEGER," + // 1: user_plan_id
                "\"PLAN_NAME\" TEXT," + // 2: plan_name
                "\"START_DATE_LINE\" TEXT," + // 3: start_date_line
                "\"END_DATE_LINE\" TEXT," + // 4: end_date_line
                "\"PLAN_STATUS\" INTEGER," + // 5: plan_status
                "\"PLAN_ID\" INTEGER);"); // 6: plan_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_TRAIN_PLAN_CATEGORY_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserTrainPlanCategoryDetail entity) {
        // Clearing first means that a field left unbound below ends up NULL rather than keeping a
        // value bound by an earlier use of the statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so it is NULL and SQLite's AUTOINCREMENT picks the key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long user_plan_id = entity.getUser_plan_id();
        if (user_plan_id != null) {
            stmt.bindLong(2, user_plan_id);
        }
        String plan_name = entity.getPlan_name();
        if (plan_name != null) {
            stmt.bindString(3, plan_name);
        }
        String start_date_line = entity.getStart_date_line();
        if (start_date_line != null) {
            stmt.bindString(4, start_date_line);
        }
        String end_date_line = entity.getEnd_date_line();
        if (end_date_line != null) {
            stmt.bindString(5, end_date_line);
        }
        Integer plan_status = entity.getPlan_status();
        if (plan_status != null) {
            // The Integer status is widened to long because SQLiteStatement has no int binder.
            stmt.bindLong(6, plan_status);
        }
        Long plan_id = entity.getPlan_id();
        if (plan_id != null) {
            stmt.bindLong(7, plan_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at column offset+0; offset lets this entity's columns start after other
        // columns in the same row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserTrainPlanCategoryDetail readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps a SQL NULL as Java null, since Cursor's numeric getters cannot
        // return null.
        UserTrainPlanCategoryDetail entity = new UserTrainPlanCategoryDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // user_plan_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // plan_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // start_date_line
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // end_date_line
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // plan_status
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // plan_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserTrainPlanCategoryDetail entity, int offset) {
        // Refills an existing entity in place from the same column positions, overwriting every
        // field, including with nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_plan_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPlan_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStart_date_line(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEnd_date_line(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlan_status(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPlan_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }

    @Override
    protected Long updateKeyAfterInsert(UserTrainPlanCategoryDetail entity, long rowId) {
        // The rowId SQLite assigned on insert becomes the entity id, so later updates and deletes
        // can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserTrainPlanCategoryDetail entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that this entity can be updated in place.
        return true;
    }

}

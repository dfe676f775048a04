/*
 * Maps UserTrainPlanDetail to the SQLite table USER_TRAIN_PLAN_DETAIL through greenDAO. Each
 * Property ordinal (0 to 6) fixes a column position, and three parts of this class must agree on
 * it. createTable declares the columns in that order, bindValues binds each at ordinal plus one,
 * and readEntity reads each at offset plus ordinal. PLAN_DETAIL_ID is the autoincrement key, and
 * the new row id is written back into the entity after an insert. Adding or reordering a column
 * means changing all of these together.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UserTrainPlanDetailDao extends AbstractDao<UserTrainPlanDetail, Long> {
    public static final String TABLENAME = "USER_TRAIN_PLAN_DETAIL";

    public static class Properties {
        /**
         * The first argument is the column's position. The boolean marks the primary key, and the
         * last argument is the SQL column name.
         */
        public static final Property Plan_detail_id = new Property(0, Long.class, "plan_detail_id", true, "PLAN_DETAIL_ID");
        public static final Property Train_date = new Property(1, String.class, "train_date", false, "TRAIN_DATE");
        public static final Property Detail_desc = new Property(2, String.class, "detail_desc", false, "DETAIL_DESC");
        public static final Property Detail_day_tip = new Property(3, String.class, "detail_day_tip", false, "DETAIL_DAY_TIP");
        public static final Property Detail_status = new Property(4, Integer.class, "detail_status", false, "DETAIL_STATUS");
        public static final Property Plan_day = new Property(5, String.class, "plan_day", false, "PLAN_DAY");
        public static final Property Plan_id = new Property(6, Long.class, "plan_id", false, "PLAN_ID");
    }

    public UserTrainPlanDetailDao(DaoConfig config) {
        super(config);
    }

    public UserTrainPlanDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Declaring the column INTEGER PRIMARY KEY makes PLAN_DETAIL_ID an alias for SQLite's
        // rowid. An insert that binds no id therefore gets a fresh value, and AUTOINCREMENT keeps
        // ids from deleted rows from being handed out again.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USER_TRAIN_PLAN_DETAIL\" (\"PLAN_DETAIL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"TRAIN_DATE\" TEXT,\"DETAIL_DESC\" TEXT,\"DETAIL_DAY_TIP\" TEXT,\"DETAIL_STATUS\" INTEGER,\"PLAN_DAY\" TEXT,\"PLAN_ID\" INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_TRAIN_PLAN_DETAIL\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserTrainPlanDetail entity) {
        // A compiled statement keeps its bindings between executions. Null fields are skipped
        // below rather than bound, so clearing first makes each skipped slot go in as NULL instead
        // of the previous entity's value.
        stmt.clearBindings();
        Long plan_detail_id = entity.getPlan_detail_id();
        if (plan_detail_id != null) {
            // SQLite binding indices start at 1, so each index here is the property ordinal plus
            // one.
            stmt.bindLong(1, plan_detail_id.longValue());
        }
        String train_date = entity.getTrain_date();
        if (train_date != null) {
            stmt.bindString(2, train_date);
        }
        String detail_desc = entity.getDetail_desc();
        if (detail_desc != null) {
            stmt.bindString(3, detail_desc);
        }
        String detail_day_tip = entity.getDetail_day_tip();
        if (detail_day_tip != null) {
            stmt.bindString(4, detail_day_tip);
        }
        Integer detail_status = entity.getDetail_status();
        // getDetail_status never returns null, so this check always passes. An unset status is
        // therefore stored as 0, never as NULL.
        if (detail_status != null) {
            stmt.bindLong(5, detail_status.intValue());
        }
        String plan_day = entity.getPlan_day();
        if (plan_day != null) {
            stmt.bindString(6, plan_day);
        }
        Long plan_id = entity.getPlan_id();
        if (plan_id != null) {
            stmt.bindLong(7, plan_id.longValue());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is the cursor index where this entity's first column sits. This lets the same
        // code read rows whose columns start later in a wider cursor.
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    public UserTrainPlanDetail readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null argument. A NULL status still reads as 0 afterwards
        // because of the getter. The checked flag is not among the columns, so it stays false.
        UserTrainPlanDetail entity = new UserTrainPlanDetail(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : Integer.valueOf(cursor.getInt(offset + 4)), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), !cursor.isNull(offset + 6) ? Long.valueOf(cursor.getLong(offset + 6)) : null);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserTrainPlanDetail entity, int offset) {
        // This refreshes an existing instance in place, using the same offsets as the constructor
        // path. It leaves checked as it was.
        entity.setPlan_detail_id(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        entity.setTrain_date(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDetail_desc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDetail_day_tip(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetail_status(cursor.isNull(offset + 4) ? null : Integer.valueOf(cursor.getInt(offset + 4)));
        entity.setPlan_day(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlan_id(cursor.isNull(offset + 6) ? null : Long.valueOf(cursor.getLong(offset + 6)));
    }

    @Override
    protected Long updateKeyAfterInsert(UserTrainPlanDetail entity, long rowId) {
        // Example: an entity inserted with a null id whose new row gets rowId 42 now holds id 42.
        // That 42 is also returned as the key.
        entity.setPlan_detail_id(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(UserTrainPlanDetail entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getPlan_detail_id();
        }
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Maps MonthStats objects to the MONTH_STATS SQLite table for greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues turns an entity into statement parameters, and
 * readKey and the readEntity pair rebuild entities from cursor rows. All of them use the column
 * order given by the ordinals in Properties, with MONTHSTATS_ID as the key. Because bindValues
 * reads through the entity's getters, their fallback values are what get written.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MONTH_STATS".
 */
public class MonthStatsDao extends AbstractDao<MonthStats, Long> {

    public static final String TABLENAME = "MONTH_STATS";

    /**
     * Properties of entity MonthStats. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        /**
         * The key is named MONTHSTATS_ID rather than ID; getKey and updateKeyAfterInsert use its
         * own getter and setter.
         */
        public final static Property Monthstats_id = new Property(0, Long.class, "monthstats_id", true, "MONTHSTATS_ID");
        public final static Property Year = new Property(1, String.class, "year", false, "YEAR");
        public final static Property Month = new Property(2, String.class, "month", false, "MONTH");
        public final static Property Distance = new Property(3, String.class, "distance", false, "DISTANCE");
        public final static Property Target = new Property(4, String.class, "target", false, "TARGET");
        public final static Property Recordid = new Property(5, String.class, "recordid", false, "RECORDID");
    }

    public MonthStatsDao(DaoConfig config) {
        super(config);
    }

    public MonthStatsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except the key is TEXT, so distance and target are stored as strings.
        db.execSQL("CREATE TABLE " + constraint + "\"MONTH_STATS\" (" + //
                "\"MONTHSTATS_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: monthstats_id
                "\"YEAR\" TEXT," + // 1: year
                "\"MONTH\" TEXT," + // 2: month
                "\"DISTANCE\" TEXT," + // 3: distance
                "\"TARGET\" TEXT," + // 4: target
                "\"RECORDID\" TEXT);"); // 5: recordid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MONTH_STATS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MonthStats entity) {
        // Clears the previous entity's values from the reused statement so null fields bind as
        // NULL.
        stmt.clearBindings();
        Long monthstats_id = entity.getMonthstats_id();
        if (monthstats_id != null) {
            stmt.bindLong(1, monthstats_id);
        }
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(2, year);
        }
        String month = entity.getMonth();
        if (month != null) {
            stmt.bindString(3, month);
        }
        // getDistance never returns null, so this branch always binds: an entity with no distance
        // is saved as "0". Likewise, an unset target below is saved as "-1", and reading such a
        // row back gives those strings rather than null.
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(4, distance);
        }
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(5, target);
        }
        String recordid = entity.getRecordid();
        if (recordid != null) {
            stmt.bindString(6, recordid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset+0, where offset is this table's first column in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MonthStats readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps a NULL cell as null instead of the 0 that getLong would give.
        MonthStats entity = new MonthStats( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // monthstats_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // year
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // month
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // distance
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // target
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // recordid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MonthStats entity, int offset) {
        entity.setMonthstats_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMonth(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL cell leaves distance null here, but getDistance still reports "0" for it.
        entity.setDistance(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTarget(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecordid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }

    @Override
    protected Long updateKeyAfterInsert(MonthStats entity, long rowId) {
        // Copies the row id that AUTOINCREMENT assigned into the entity, so later updates and
        // deletes find this row.
        entity.setMonthstats_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MonthStats entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getMonthstats_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

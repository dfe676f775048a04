/*
 * Maps DayStats rows to and from the DAY_STATS SQLite table through greenDAO's AbstractDao, keyed
 * by a Long auto-increment id. Column position is the shared contract. The Properties ordinals,
 * the column order in createTable, the 1-based bind indices in bindValues and the cursor offsets
 * in both readEntity methods must all agree, so adding or reordering a column means editing all
 * four together. On insert every field is bound, SQLite assigns the key when it is null, and the
 * new row id is then written back into the entity through updateKeyAfterInsert.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DAY_STATS".
*/
public class DayStatsDao extends AbstractDao<DayStats, Long> {

    /**
     * Must match the quoted table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "DAY_STATS";

    /**
     * Properties of entity DayStats.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's zero-based position, which is also the cursor offset
         * readEntity uses and one less than the bind index in bindValues; only this property has
         * the primary-key flag set to true.
         */
        public final static Property Daystats_id = new Property(0, Long.class, "daystats_id", true, "DAYSTATS_ID");
        public final static Property Starttime = new Property(1, String.class, "starttime", false, "STARTTIME");
        public final static Property Day = new Property(2, String.class, "day", false, "DAY");
        public final static Property Distance = new Property(3, String.class, "distance", false, "DISTANCE");
        public final static Property Pace = new Property(4, String.class, "pace", false, "PACE");
        public final static Property Time = new Property(5, String.class, "time", false, "TIME");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property Totalenergy = new Property(7, String.class, "totalenergy", false, "TOTALENERGY");
        public final static Property Detailid = new Property(8, Integer.class, "detailid", false, "DETAILID");
        public final static Property Localid = new Property(9, Long.class, "localid", false, "LOCALID");
    };


    public DayStatsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant that also hands the owning DaoSession to the base class.
     */
    public DayStatsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false the statement has no guard, so running it against a database
        // that already has the table makes execSQL throw instead of doing nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY makes the key the SQLite rowid and keeps freed
        // ids from being reused; every other column is nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"DAY_STATS\" (" + //
                "\"DAYSTATS_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: daystats_id
                "\"STARTTIME\" TEXT," + // 1: starttime
                "\"DAY\" TEXT," + // 2: day
                "\"DISTANCE\" TEXT," + // 3: distance
                "\"PACE\" TEXT," + // 4: pace
                "\"TIME\" TEXT," + // 5: time
                "\"TYPE\" TEXT," + // 6: type
                "\"TOTALENERGY\" TEXT," + // 7: totalenergy
                "\"DETAILID\" INTEGER," + // 8: detailid
                "\"LOCALID\" INTEGER);"); // 9: localid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAY_STATS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DayStats entity) {
        // A compiled statement can be reused across entities, so bindings are cleared first; a
        // null field then leaves its slot unbound and is stored as SQL NULL instead of inheriting
        // the previous entity's value.
        stmt.clearBindings();
 
        Long daystats_id = entity.getDaystats_id();
        if (daystats_id != null) {
            // A null id skips this bind, so the key column gets NULL and SQLite picks the next id
            // on insert.
            stmt.bindLong(1, daystats_id);
        }
 
        String starttime = entity.getStarttime();
        if (starttime != null) {
            stmt.bindString(2, starttime);
        }
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(3, day);
        }
 
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(4, distance);
        }
 
        String pace = entity.getPace();
        if (pace != null) {
            stmt.bindString(5, pace);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        String totalenergy = entity.getTotalenergy();
        if (totalenergy != null) {
            stmt.bindString(8, totalenergy);
        }
 
        Integer detailid = entity.getDetailid();
        if (detailid != null) {
            // detailid is an Integer bound through bindLong into an INTEGER column; readEntity
            // reads it back with getInt.
            stmt.bindLong(9, detailid);
        }
 
        Long localid = entity.getLocalid();
        if (localid != null) {
            stmt.bindLong(10, localid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; a NULL there yields null without calling
        // getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DayStats entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getDaystats_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that rows of this table may be updated in place, not only inserted and deleted.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public DayStats readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so with offset 0 the
        // key is column 0 and localid column 9, while with offset 5 they shift to 5 and 14; each
        // NULL column becomes a null field.
        DayStats entity = new DayStats( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // daystats_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // starttime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // day
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // distance
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pace
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // totalenergy
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // detailid
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // localid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DayStats entity, int offset) {
        // Overwrites every field of an existing instance, setting fields to null where the column
        // is NULL, so no earlier value survives the refresh.
        entity.setDaystats_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStarttime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDay(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDistance(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPace(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTotalenergy(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDetailid(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLocalid(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DayStats entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id is the key itself, so storing rowId
        // in daystats_id makes the entity match its new row; a later bindValues then binds this id
        // instead of leaving it NULL.
        entity.setDaystats_id(rowId);
        return rowId;
    }
}

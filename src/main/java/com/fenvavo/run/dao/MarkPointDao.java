/*
 * Maps MarkPoint objects to rows of the MARK_POINT SQLite table for greenDAO's AbstractDao, which
 * calls these hooks while inserting, updating and loading. createTable and dropTable manage the
 * schema. bindValues writes an entity's fourteen values into a prepared statement, and readKey and
 * the two readEntity methods read them back from a cursor. All of them depend on one column order,
 * the ordinals in Properties, so adding or moving a column means changing every one of them
 * together. The ID column is the key, which updateKeyAfterInsert and getKey tie to the entity.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MARK_POINT".
 */
public class MarkPointDao extends AbstractDao<MarkPoint, Long> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "MARK_POINT";

    /**
     * Properties of entity MarkPoint. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        /**
         * Id is the only property whose primary-key flag, the fourth argument, is true; readKey
         * and getKey both work from this column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Km = new Property(1, Double.class, "km", false, "KM");
        public final static Property Lat = new Property(2, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(3, Double.class, "lng", false, "LNG");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
        public final static Property Dur = new Property(5, Long.class, "dur", false, "DUR");
        public final static Property Sp = new Property(6, Double.class, "sp", false, "SP");
        public final static Property Steps = new Property(7, Integer.class, "steps", false, "STEPS");
        public final static Property Stepf = new Property(8, Integer.class, "stepf", false, "STEPF");
        public final static Property Avgbpm = new Property(9, Integer.class, "avgbpm", false, "AVGBPM");
        public final static Property Climb = new Property(10, Double.class, "climb", false, "CLIMB");
        /**
         * Energy is a Float on the entity but sits in a REAL column: bindValues widens it with
         * bindDouble and readEntity narrows it back with getFloat.
         */
        public final static Property Energy = new Property(11, Float.class, "energy", false, "ENERGY");
        public final static Property Type = new Property(12, Integer.class, "type", false, "TYPE");
        /**
         * Local_id is last here, at ordinal 13, while MileStonePointDao puts its LOCAL_ID at 7;
         * each DAO indexes only its own order.
         */
        public final static Property Local_id = new Property(13, Long.class, "local_id", false, "LOCAL_ID");
    }

    public MarkPointDao(DaoConfig config) {
        super(config);
    }

    public MarkPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it against
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MARK_POINT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KM\" REAL," + // 1: km
                "\"LAT\" REAL," + // 2: lat
                "\"LNG\" REAL," + // 3: lng
                "\"TIME\" INTEGER," + // 4: time
                "\"DUR\" INTEGER," + // 5: dur
                "\"SP\" REAL," + // 6: sp
                "\"STEPS\" INTEGER," + // 7: steps
                "\"STEPF\" INTEGER," + // 8: stepf
                "\"AVGBPM\" INTEGER," + // 9: avgbpm
                "\"CLIMB\" REAL," + // 10: climb
                "\"ENERGY\" REAL," + // 11: energy
                "\"TYPE\" INTEGER," + // 12: type
                "\"LOCAL_ID\" INTEGER);"); // 13: local_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MARK_POINT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MarkPoint entity) {
        // The statement is reused across entities, so without clearing first, a field that is null
        // now would keep the previous entity's value; an unbound parameter is NULL in SQLite.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters start at 1, so each index is the property ordinal plus one; a null
            // id leaves ID as NULL and AUTOINCREMENT picks the next row id.
            stmt.bindLong(1, id);
        }
        Double km = entity.getKm();
        if (km != null) {
            stmt.bindDouble(2, km);
        }
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(3, lat);
        }
        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(4, lng);
        }
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(5, time);
        }
        Long dur = entity.getDur();
        if (dur != null) {
            stmt.bindLong(6, dur);
        }
        Double sp = entity.getSp();
        if (sp != null) {
            stmt.bindDouble(7, sp);
        }
        Integer steps = entity.getSteps();
        if (steps != null) {
            stmt.bindLong(8, steps);
        }
        Integer stepf = entity.getStepf();
        if (stepf != null) {
            stmt.bindLong(9, stepf);
        }
        Integer avgbpm = entity.getAvgbpm();
        if (avgbpm != null) {
            stmt.bindLong(10, avgbpm);
        }
        Double climb = entity.getClimb();
        if (climb != null) {
            stmt.bindDouble(11, climb);
        }
        Float energy = entity.getEnergy();
        if (energy != null) {
            // A Float passed to bindDouble is widened, so a value such as 1.1f is stored as its
            // exact float value rather than as the double 1.1.
            stmt.bindDouble(12, energy);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(13, type);
        }
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(14, local_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, so the same reader also works
        // when the columns start later than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MarkPoint readEntity(Cursor cursor, int offset) {
        // isNull is checked before every read because getLong or getDouble would turn a NULL cell
        // into 0 and lose the difference between unset and zero.
        MarkPoint entity = new MarkPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // km
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // lat
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // lng
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // dur
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // sp
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // steps
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // stepf
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // avgbpm
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // climb
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // energy
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // type
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // local_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MarkPoint entity, int offset) {
        // Fills an existing object in place using the same column mapping as the constructor form
        // above; the two must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKm(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLat(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setLng(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDur(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSp(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setSteps(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setStepf(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAvgbpm(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setClimb(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setEnergy(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setLocal_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }

    @Override
    protected Long updateKeyAfterInsert(MarkPoint entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it in the entity lets later update or
        // delete calls find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MarkPoint entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run update() on rows of this table.
        return true;
    }

}

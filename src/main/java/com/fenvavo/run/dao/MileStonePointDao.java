/*
 * Maps MileStonePoint objects to the MILE_STONE_POINT SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes the thirteen values into a
 * prepared statement, and readKey and the readEntity pair read them back from a cursor. All of
 * them rely on the ordinals in Properties, where LOCAL_ID sits at 7, between SP and STEPS.
 * _querySportData_Mps loads every point whose LOCAL_ID equals a given value. It builds its query
 * once, caches it in a field and reuses it for later calls, so all callers share that query state.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "MILE_STONE_POINT".
 */
public class MileStonePointDao extends AbstractDao<MileStonePoint, Long> {

    public static final String TABLENAME = "MILE_STONE_POINT";

    /**
     * Properties of entity MileStonePoint. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * KM is an INTEGER column here, unlike MarkPoint's REAL KM, so bindValues uses bindLong
         * and readEntity uses getInt for it.
         */
        public final static Property Km = new Property(1, Integer.class, "km", false, "KM");
        public final static Property Lat = new Property(2, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(3, Double.class, "lng", false, "LNG");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
        public final static Property Dur = new Property(5, Long.class, "dur", false, "DUR");
        public final static Property Sp = new Property(6, Double.class, "sp", false, "SP");
        /**
         * LOCAL_ID, at ordinal 7, is the column _querySportData_Mps filters on; its bind index is
         * therefore 8.
         */
        public final static Property Local_id = new Property(7, Long.class, "local_id", false, "LOCAL_ID");
        public final static Property Steps = new Property(8, Integer.class, "steps", false, "STEPS");
        public final static Property Stepf = new Property(9, Integer.class, "stepf", false, "STEPF");
        public final static Property Avgbpm = new Property(10, Integer.class, "avgbpm", false, "AVGBPM");
        public final static Property Climb = new Property(11, Double.class, "climb", false, "CLIMB");
        public final static Property Energy = new Property(12, Float.class, "energy", false, "ENERGY");
    }

    /**
     * Built lazily inside _querySportData_Mps and kept for the DAO's lifetime, so the SQL is
     * prepared only once.
     */
    private Query<MileStonePoint> sportData_MpsQuery;

    public MileStonePointDao(DaoConfig config) {
        super(config);
    }

    public MileStonePointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MILE_STONE_POINT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KM\" INTEGER," + // 1: km
                "\"LAT\" REAL," + // 2: lat
                "\"LNG\" REAL," + // 3: lng
                "\"TIME\" INTEGER," + // 4: time
                "\"DUR\" INTEGER," + // 5: dur
                "\"SP\" REAL," + // 6: sp
                "\"LOCAL_ID\" INTEGER," + // 7: local_id
                "\"STEPS\" INTEGER," + // 8: steps
                "\"STEPF\" INTEGER," + // 9: stepf
                "\"AVGBPM\" INTEGER," + // 10: avgbpm
                "\"CLIMB\" REAL," + // 11: climb
                "\"ENERGY\" REAL);"); // 12: energy
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MILE_STONE_POINT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MileStonePoint entity) {
        // Clears the bindings left by the previous entity on this reused statement, so each null
        // field below stays NULL instead of keeping an old value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Indexes are the ordinal plus one because SQLite parameters start at 1; a null id
            // lets AUTOINCREMENT assign the key.
            stmt.bindLong(1, id);
        }
        Integer km = entity.getKm();
        if (km != null) {
            stmt.bindLong(2, km);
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
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            // Index 8 matches LOCAL_ID at ordinal 7; this differs from MarkPointDao's index 14 for
            // the same field name.
            stmt.bindLong(8, local_id);
        }
        Integer steps = entity.getSteps();
        if (steps != null) {
            stmt.bindLong(9, steps);
        }
        Integer stepf = entity.getStepf();
        if (stepf != null) {
            stmt.bindLong(10, stepf);
        }
        Integer avgbpm = entity.getAvgbpm();
        if (avgbpm != null) {
            stmt.bindLong(11, avgbpm);
        }
        Double climb = entity.getClimb();
        if (climb != null) {
            stmt.bindDouble(12, climb);
        }
        Float energy = entity.getEnergy();
        if (energy != null) {
            // Float energy is widened to a double for the REAL column and narrowed again by
            // getFloat when read.
            stmt.bindDouble(13, energy);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset+0, where offset is the first column of this table in
        // the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MileStonePoint readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps NULL cells as null rather than the 0 that getInt or getLong
        // would give, so unset and zero stay distinct.
        MileStonePoint entity = new MileStonePoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // km
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // lat
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // lng
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // dur
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // sp
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // local_id
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // steps
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // stepf
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // avgbpm
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // climb
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12) // energy
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MileStonePoint entity, int offset) {
        // Fills an existing object in place with the same mapping as the constructor form above;
        // keep the two in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKm(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLat(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setLng(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDur(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSp(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setLocal_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSteps(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setStepf(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setAvgbpm(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setClimb(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setEnergy(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
     }

    @Override
    protected Long updateKeyAfterInsert(MileStonePoint entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so later updates and deletes target
        // this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MileStonePoint entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to update rows of this table in place.
        return true;
    }

    /** Internal query to resolve the "mps" to-many relationship of SportData. */
    public List<MileStonePoint> _querySportData_Mps(Long local_id) {
        // The lock covers only the one-time build, so two threads cannot both create and assign
        // the cached query; running it happens outside the lock.
        synchronized (this) {
            if (sportData_MpsQuery == null) {
                QueryBuilder<MileStonePoint> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; setParameter replaces it with the real
                // local_id on each call.
                queryBuilder.where(Properties.Local_id.eq(null));
                sportData_MpsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy bound to the calling thread, so setting its parameter does
        // not affect the same query running on another thread.
        Query<MileStonePoint> query = sportData_MpsQuery.forCurrentThread();
        query.setParameter(0, local_id);
        // Runs the query and returns all matching rows; no orderBy is set, so the row order is not
        // specified.
        return query.list();
    }

}

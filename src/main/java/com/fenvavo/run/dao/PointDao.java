/*
 * Maps Point to the SQLite table POINT through greenDAO's AbstractDao, which calls bindValues to
 * fill insert and update statements and readEntity to turn cursor rows back into Points.
 * Properties, createTable, bindValues and both readEntity methods share one fixed column order:
 * property ordinal n is cursor column offset+n and statement index n+1. The key is the ID column,
 * filled from the SQLite row id after insert. A lazily built, cached query lists the Points whose
 * LOCAL_ID equals a given value.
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
 * DAO for table "POINT".
*/
public class PointDao extends AbstractDao<Point, Long> {

    /**
     * createTable and dropTable quote the table name literally rather than reading this constant,
     * so renaming means changing all three.
     */
    public static final String TABLENAME = "POINT";

    /**
     * Properties of entity Point.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal must equal the column's position in createTable: Lat at 1 is read from
         * cursor column offset+1 and bound at statement index 2. Only Id is marked as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Lat = new Property(1, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(2, Double.class, "lng", false, "LNG");
        public final static Property Alt = new Property(3, Double.class, "alt", false, "ALT");
        public final static Property Prealt = new Property(4, Double.class, "prealt", false, "PREALT");
        public final static Property State = new Property(5, Integer.class, "state", false, "STATE");
        public final static Property Pretime = new Property(6, Float.class, "pretime", false, "PRETIME");
        public final static Property Bpm = new Property(7, Integer.class, "bpm", false, "BPM");
        public final static Property Predist = new Property(8, Float.class, "predist", false, "PREDIST");
        public final static Property Preenergy = new Property(9, Float.class, "preenergy", false, "PREENERGY");
        public final static Property Presp = new Property(10, Float.class, "presp", false, "PRESP");
        public final static Property Time = new Property(11, Float.class, "time", false, "TIME");
        public final static Property Dist = new Property(12, Float.class, "dist", false, "DIST");
        public final static Property Steps = new Property(13, Integer.class, "steps", false, "STEPS");
        public final static Property Presteps = new Property(14, Integer.class, "presteps", false, "PRESTEPS");
        public final static Property Prestepf = new Property(15, Integer.class, "prestepf", false, "PRESTEPF");
        /**
         * There is no Property for sensor, so that field of Point is never stored or read here.
         */
        public final static Property Local_id = new Property(16, Long.class, "local_id", false, "LOCAL_ID");
    }

    /**
     * Built on first use and then reused by every call of _querySportData_Points.
     */
    private Query<Point> sportData_PointsQuery;

    public PointDao(DaoConfig config) {
        super(config);
    }
    
    public PointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "POINT", so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID uses AUTOINCREMENT, so SQLite hands out increasing row ids that are not reused after
        // deletion; a Point inserted with a null id receives one. Float and Double fields are
        // declared REAL, and Integer and Long fields INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"POINT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LAT\" REAL," + // 1: lat
                "\"LNG\" REAL," + // 2: lng
                "\"ALT\" REAL," + // 3: alt
                "\"PREALT\" REAL," + // 4: prealt
                "\"STATE\" INTEGER," + // 5: state
                "\"PRETIME\" REAL," + // 6: pretime
                "\"BPM\" INTEGER," + // 7: bpm
                "\"PREDIST\" REAL," + // 8: predist
                "\"PREENERGY\" REAL," + // 9: preenergy
                "\"PRESP\" REAL," + // 10: presp
                "\"TIME\" REAL," + // 11: time
                "\"DIST\" REAL," + // 12: dist
                "\"STEPS\" INTEGER," + // 13: steps
                "\"PRESTEPS\" INTEGER," + // 14: presteps
                "\"PRESTEPF\" INTEGER," + // 15: prestepf
                "\"LOCAL_ID\" INTEGER);"); // 16: local_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists turns a missing table into a no-op rather than an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POINT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Point entity) {
        // Statements are reused between calls, so old bindings are cleared first. A null field is
        // then simply skipped and its parameter binds as NULL. For example, a Point with id null
        // and lat 1.5 leaves index 1 NULL, letting SQLite assign ID, and binds 1.5 at index 2.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(2, lat);
        }
 
        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(3, lng);
        }
 
        Double alt = entity.getAlt();
        if (alt != null) {
            stmt.bindDouble(4, alt);
        }
 
        Double prealt = entity.getPrealt();
        if (prealt != null) {
            stmt.bindDouble(5, prealt);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            // Integer values are widened to long for bindLong, and Float values to double for
            // bindDouble, matching the INTEGER and REAL column types.
            stmt.bindLong(6, state);
        }
 
        Float pretime = entity.getPretime();
        if (pretime != null) {
            stmt.bindDouble(7, pretime);
        }
 
        Integer bpm = entity.getBpm();
        if (bpm != null) {
            stmt.bindLong(8, bpm);
        }
 
        Float predist = entity.getPredist();
        if (predist != null) {
            stmt.bindDouble(9, predist);
        }
 
        Float preenergy = entity.getPreenergy();
        if (preenergy != null) {
            stmt.bindDouble(10, preenergy);
        }
 
        // getPresp never returns null, so this check always passes and PRESP is written as 0.0
        // when the field is null.
        Float presp = entity.getPresp();
        if (presp != null) {
            stmt.bindDouble(11, presp);
        }
 
        Float time = entity.getTime();
        if (time != null) {
            stmt.bindDouble(12, time);
        }
 
        Float dist = entity.getDist();
        if (dist != null) {
            stmt.bindDouble(13, dist);
        }
 
        Integer steps = entity.getSteps();
        if (steps != null) {
            stmt.bindLong(14, steps);
        }
 
        Integer presteps = entity.getPresteps();
        if (presteps != null) {
            stmt.bindLong(15, presteps);
        }
 
        Integer prestepf = entity.getPrestepf();
        if (prestepf != null) {
            stmt.bindLong(16, prestepf);
        }
 
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(17, local_id);
        }
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block. The offset lets the same code read
        // from a cursor where Point columns start later, as in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Point readEntity(Cursor cursor, int offset) {
        // Builds a new Point through the full constructor, so SQL NULLs become null fields instead
        // of zeros. With offset 3, LAT is taken from cursor column 4. sensor is left at 0.
        Point entity = new Point( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // lat
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // lng
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // alt
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // prealt
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // state
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // pretime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // bpm
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // predist
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // preenergy
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // presp
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // time
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // dist
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // steps
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // presteps
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // prestepf
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // local_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Point entity, int offset) {
        // Refills an existing Point in place with the same column mapping; sensor keeps its
        // current value because it has no column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLat(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLng(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setAlt(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setPrealt(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPretime(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setBpm(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setPredist(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setPreenergy(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setPresp(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setTime(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setDist(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        entity.setSteps(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setPresteps(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setPrestepf(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setLocal_id(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Point entity, long rowId) {
        // Writes the SQLite row id back into the entity, so a Point inserted with a null id
        // carries its generated key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Point entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements for Points, matched by ID.
        return true;
    }
    
    /** Internal query for the points with the given local id. */
    public List<Point> _querySportData_Points(Long local_id) {
        // Synchronizing on the DAO keeps two threads from both building the query at once, so it
        // is built at most once.
        synchronized (this) {
            if (sportData_PointsQuery == null) {
                QueryBuilder<Point> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Local_id.eq(null));
                sportData_PointsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting parameter 0
        // to local_id here does not disturb another thread using the same cached query.
        Query<Point> query = sportData_PointsQuery.forCurrentThread();
        query.setParameter(0, local_id);
        // list() runs the query and loads every matching row into a Point through readEntity.
        return query.list();
    }

}

/*
 * Maps Summary objects to the SUMMARY table for greenDAO. Properties gives each of the thirty
 * columns an ordinal, and createTable, bindValues and both readEntity methods follow it. Adding a
 * column therefore means changing all four in step, together with Summary's thirty-argument
 * constructor. An insert leaves ID unbound when it is null so that SQLite's AUTOINCREMENT picks
 * it, and updateKeyAfterInsert copies the new row id back. LOCAL_ID is an ordinary column that
 * ties a summary to its SportData row, and queries such as SportData.getSummaryFromLocal filter on
 * it through Properties.Local_id.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SUMMARY".
 */
public class SummaryDao extends AbstractDao<Summary, Long> {

    public static final String TABLENAME = "SUMMARY";

    /**
     * Properties of entity Summary. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key. Every other property, including Local_id, has no
         * uniqueness enforced.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Avgbpm = new Property(1, Integer.class, "avgbpm", false, "AVGBPM");
        public final static Property Lat = new Property(2, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(3, Double.class, "lng", false, "LNG");
        public final static Property Date = new Property(4, String.class, "date", false, "DATE");
        public final static Property Model = new Property(5, String.class, "model", false, "MODEL");
        public final static Property Tuuid = new Property(6, String.class, "tuuid", false, "TUUID");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property Pace = new Property(8, Integer.class, "pace", false, "PACE");
        public final static Property Mode = new Property(9, Integer.class, "mode", false, "MODE");
        public final static Property Ksid = new Property(10, String.class, "ksid", false, "KSID");
        public final static Property Points = new Property(11, Integer.class, "points", false, "POINTS");
        public final static Property Time = new Property(12, Integer.class, "time", false, "TIME");
        public final static Property Steps = new Property(13, Integer.class, "steps", false, "STEPS");
        public final static Property Stepf = new Property(14, Integer.class, "stepf", false, "STEPF");
        public final static Property Energy = new Property(15, Double.class, "energy", false, "ENERGY");
        public final static Property Climb = new Property(16, Double.class, "climb", false, "CLIMB");
        public final static Property Dist = new Property(17, Float.class, "dist", false, "DIST");
        public final static Property Ver = new Property(18, String.class, "ver", false, "VER");
        public final static Property Maxsp = new Property(19, Double.class, "maxsp", false, "MAXSP");
        public final static Property Minsp = new Property(20, Double.class, "minsp", false, "MINSP");
        public final static Property Sp = new Property(21, Double.class, "sp", false, "SP");
        public final static Property Pos = new Property(22, String.class, "pos", false, "POS");
        /**
         * A Boolean property stored in an INTEGER column, since SQLite has no boolean type.
         */
        public final static Property _commit = new Property(23, Boolean.class, "_commit", false, "_COMMIT");
        public final static Property Appver = new Property(24, String.class, "appver", false, "APPVER");
        public final static Property Hm = new Property(25, Long.class, "hm", false, "HM");
        public final static Property Fm = new Property(26, Long.class, "fm", false, "FM");
        /**
         * Not a key, so several summaries can share one local_id. This is why
         * SportData.getSummaryFromLocal takes only the first match with limit(1).
         */
        public final static Property Local_id = new Property(27, Long.class, "local_id", false, "LOCAL_ID");
        public final static Property Gpstime = new Property(28, String.class, "gpstime", false, "GPSTIME");
        public final static Property Extra = new Property(29, String.class, "extra", false, "EXTRA");
    }

    public SummaryDao(DaoConfig config) {
        super(config);
    }

    /**
     * Unlike SportDataDao, this DAO does not keep the session, because Summary has no relation
     * getters that need one.
     */
    public SummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, execSQL throws when SUMMARY already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column types follow the Java types: Integer, Long and Boolean become INTEGER, Double and
        // Float become REAL, and String becomes TEXT. No constraint is declared except the primary
        // key.
        db.execSQL("CREATE TABLE " + constraint + "\"SUMMARY\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AVGBPM\" INTEGER," + // 1: avgbpm
                "\"LAT\" REAL," + // 2: lat
                "\"LNG\" REAL," + // 3: lng
                "\"DATE\" TEXT," + // 4: date
                "\"MODEL\" TEXT," + // 5: model
                "\"TUUID\" TEXT," + // 6: tuuid
                "\"TYPE\" TEXT," + // 7: type
                "\"PACE\" INTEGER," + // 8: pace
                "\"MODE\" INTEGER," + // 9: mode
                "\"KSID\" TEXT," + // 10: ksid
                "\"POINTS\" INTEGER," + // 11: points
                "\"TIME\" INTEGER," + // 12: time
                "\"STEPS\" INTEGER," + // 13: steps
                "\"STEPF\" INTEGER," + // 14: stepf
                "\"ENERGY\" REAL," + // 15: energy
                "\"CLIMB\" REAL," + // 16: climb
                "\"DIST\" REAL," + // 17: dist
                "\"VER\" TEXT," + // 18: ver
                "\"MAXSP\" REAL," + // 19: maxsp
                "\"MINSP\" REAL," + // 20: minsp
                "\"SP\" REAL," + // 21: sp
                "\"POS\" TEXT," + // 22: pos
                "\"_COMMIT\" INTEGER," + // 23: _commit
                "\"APPVER\" TEXT," + // 24: appver
                "\"HM\" INTEGER," + // 25: hm
                "\"FM\" INTEGER," + // 26: fm
                "\"LOCAL_ID\" INTEGER," + // 27: local_id
                "\"GPSTIME\" TEXT," + // 28: gpstime
                "\"EXTRA\" TEXT);"); // 29: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUMMARY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Summary entity) {
        // The compiled statement may be reused for the next entity. Clearing it first is what
        // turns every null field skipped below into NULL instead of leaving the previous entity's
        // value bound.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // The parameter index is the Properties ordinal plus one, because SQLiteStatement
            // numbers parameters from 1. A null id stays unbound, so AUTOINCREMENT assigns the
            // next key. A set id makes insertOrReplace replace the row with that id.
            stmt.bindLong(1, id);
        }
        Integer avgbpm = entity.getAvgbpm();
        if (avgbpm != null) {
            // Integer fields are bound with bindLong, a widening conversion that loses nothing.
            stmt.bindLong(2, avgbpm);
        }
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(3, lat);
        }
        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(4, lng);
        }
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(5, date);
        }
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(6, model);
        }
        String tuuid = entity.getTuuid();
        if (tuuid != null) {
            stmt.bindString(7, tuuid);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
        Integer pace = entity.getPace();
        if (pace != null) {
            stmt.bindLong(9, pace);
        }
        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(10, mode);
        }
        String ksid = entity.getKsid();
        if (ksid != null) {
            stmt.bindString(11, ksid);
        }
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(12, points);
        }
        Integer time = entity.getTime();
        if (time != null) {
            stmt.bindLong(13, time);
        }
        Integer steps = entity.getSteps();
        if (steps != null) {
            stmt.bindLong(14, steps);
        }
        Integer stepf = entity.getStepf();
        if (stepf != null) {
            stmt.bindLong(15, stepf);
        }
        Double energy = entity.getEnergy();
        if (energy != null) {
            // Double fields are bound directly as REAL values.
            stmt.bindDouble(16, energy);
        }
        Double climb = entity.getClimb();
        if (climb != null) {
            stmt.bindDouble(17, climb);
        }
        Float dist = entity.getDist();
        if (dist != null) {
            // The Float is widened to double, so 3.2f is bound as 3.200000047683716. getFloat
            // narrows it back to 3.2f on read, so the value round-trips exactly.
            stmt.bindDouble(18, dist);
        }
        String ver = entity.getVer();
        if (ver != null) {
            stmt.bindString(19, ver);
        }
        Double maxsp = entity.getMaxsp();
        if (maxsp != null) {
            stmt.bindDouble(20, maxsp);
        }
        Double minsp = entity.getMinsp();
        if (minsp != null) {
            stmt.bindDouble(21, minsp);
        }
        Double sp = entity.getSp();
        if (sp != null) {
            stmt.bindDouble(22, sp);
        }
        String pos = entity.getPos();
        if (pos != null) {
            stmt.bindString(23, pos);
        }
        Boolean _commit = entity.get_commit();
        if (_commit != null) {
            // true is stored as 1 and false as 0. readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(24, _commit ? 1L: 0L);
        }
        String appver = entity.getAppver();
        if (appver != null) {
            stmt.bindString(25, appver);
        }
        Long hm = entity.getHm();
        if (hm != null) {
            stmt.bindLong(26, hm);
        }
        Long fm = entity.getFm();
        if (fm != null) {
            stmt.bindLong(27, fm);
        }
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            // A null local_id leaves LOCAL_ID as NULL, so the row matches no SportData key.
            stmt.bindLong(28, local_id);
        }
        String gpstime = entity.getGpstime();
        if (gpstime != null) {
            stmt.bindString(29, gpstime);
        }
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(30, extra);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // ID is this entity's first column, hence offset + 0. The offset is where this entity's
        // columns start in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Summary readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL comes back as null rather than as
        // whatever getInt or getDouble return for it. The arguments must follow the constructor's
        // parameter order. Swapping two columns of the same type, such as maxsp and minsp, would
        // still compile and would silently exchange their values.
        Summary entity = new Summary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // avgbpm
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // lat
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // lng
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // model
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // tuuid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // pace
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // mode
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ksid
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // points
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // time
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // steps
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // stepf
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // energy
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // climb
            cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17), // dist
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // ver
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // maxsp
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // minsp
            cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21), // sp
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // pos
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // _commit
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // appver
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // hm
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // fm
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // local_id
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // gpstime
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // extra
        );
        // totalBpm is not read here, so it starts at 0.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Summary entity, int offset) {
        // Refills an existing object, setting every column field, including those that come back
        // null. totalBpm keeps whatever the object already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAvgbpm(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLat(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setLng(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setModel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTuuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // The conditional has type Integer, since it mixes null with an int, so this call resolves
        // to the Integer overload of setPace and not the String one.
        entity.setPace(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setMode(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setKsid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPoints(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setTime(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setSteps(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setStepf(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setEnergy(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setClimb(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        // getFloat narrows the stored double back to the Float that bindValues widened.
        entity.setDist(cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17));
        entity.setVer(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMaxsp(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setMinsp(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setSp(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setPos(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // getShort(...) != 0 yields a boolean, which the conditional boxes together with null into
        // a Boolean.
        entity.set_commit(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setAppver(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setHm(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setFm(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setLocal_id(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setGpstime(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setExtra(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }

    @Override
    protected Long updateKeyAfterInsert(Summary entity, long rowId) {
        // Makes the generated key visible on the object straight after the insert, so
        // Summary.newInstance can return it with its id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Summary entity) {
        if(entity != null) {
            // Returns null for a null entity instead of throwing. An entity that has not yet been
            // inserted also returns null, since its id is unset.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that it may set fields on the entity, such as the key
        // in updateKeyAfterInsert.
        return true;
    }

}

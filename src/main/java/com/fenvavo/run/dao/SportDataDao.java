/*
 * Maps SportData objects to the SPORT_DATA table for greenDAO. createTable and dropTable manage
 * the schema, and bindValues writes an entity's fields into an insert or update statement. readKey
 * and the two readEntity methods rebuild entities from a cursor row. The LOCAL_ID key is picked by
 * SQLite when it is left unbound, and is copied back into the entity after the insert. Each entity
 * the DAO attaches receives the DAO's session, so SportData's lazy relation getters can run their
 * queries.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SPORT_DATA".
 */
public class SportDataDao extends AbstractDao<SportData, Long> {

    public static final String TABLENAME = "SPORT_DATA";

    /**
     * Properties of entity SportData. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        public final static Property Local_id = new Property(0, Long.class, "local_id", true, "LOCAL_ID");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
    }

    /**
     * Kept only so attachEntity can pass it on. It stays null when the one-argument constructor is
     * used, and entities attached then throw DaoException from their relation getters.
     */
    private DaoSession daoSession;

    public SportDataDao(DaoConfig config) {
        super(config);
    }

    public SportDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, execSQL throws when SPORT_DATA already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPORT_DATA\" (" + //
                "\"LOCAL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: local_id
                "\"DATE\" TEXT);"); // 1: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPORT_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SportData entity) {
        // The statement may be reused, so clearing it first leaves any field skipped below as NULL
        // rather than the previous entity's value. An unbound LOCAL_ID lets AUTOINCREMENT choose
        // the key.
        stmt.clearBindings();
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(1, local_id);
        }
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
    }

    @Override
    protected void attachEntity(SportData entity) {
        super.attachEntity(entity);
        // Without this step, the entity's getPoints, getMps and summary methods would find no
        // session and throw.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // LOCAL_ID is the first column of this entity, hence offset + 0. The offset is where this
        // entity's columns start in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SportData readEntity(Cursor cursor, int offset) {
        SportData entity = new SportData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // local_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SportData entity, int offset) {
        entity.setLocal_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected Long updateKeyAfterInsert(SportData entity, long rowId) {
        // Writes the generated key back into the entity, so Summary.newInstance can read
        // getLocal_id straight after the insert.
        entity.setLocal_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SportData entity) {
        if(entity != null) {
            return entity.getLocal_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

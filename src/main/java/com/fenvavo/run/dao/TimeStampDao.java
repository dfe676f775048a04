/*
 * Maps TimeStamp objects to the two-column TIME_STAMP SQLite table through greenDAO's AbstractDao,
 * which calls these hooks whenever it inserts, loads or updates rows. The CREATE TABLE text, the
 * Properties ordinals, the cursor offsets in readEntity and the bind positions in bindValues must
 * all follow one column order. Adding or moving a column therefore means changing all four
 * together. Ids are assigned by SQLite on insert and written back into the entity, so an entity
 * with a null id is treated as new.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TIME_STAMP".
 */
public class TimeStampDao extends AbstractDao<TimeStamp, Long> {

    public static final String TABLENAME = "TIME_STAMP";

    /**
     * Properties of entity TimeStamp. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Timestamp = new Property(1, String.class, "timestamp", false, "TIMESTAMP");
    }

    public TimeStampDao(DaoConfig config) {
        super(config);
    }

    public TimeStampDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row. The timestamp column is
        // plain TEXT, so no format is enforced in the database.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_STAMP\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" TEXT);"); // 1: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_STAMP\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TimeStamp entity) {
        // The statement is reused from call to call, so bindings are cleared first. A null field
        // below is then left unbound and saved as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so an insert lets SQLite choose the next key; for example, with
        // ids 1 and 2 used, the new row gets 3.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(2, timestamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TimeStamp readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor. It is 0 for a plain query
        // and larger when the columns follow other data in a joined row.
        TimeStamp entity = new TimeStamp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // timestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TimeStamp entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected Long updateKeyAfterInsert(TimeStamp entity, long rowId) {
        // ID is declared INTEGER PRIMARY KEY, so the rowid SQLite returns is the id itself.
        // Storing it lets later update and delete calls find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TimeStamp entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO write the new key into the entity after insert and refresh
        // the entity in place.
        return true;
    }

}

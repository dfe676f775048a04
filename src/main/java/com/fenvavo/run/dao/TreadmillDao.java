/*
 * Maps Treadmill objects to the seven-column TREADMILL SQLite table through greenDAO's
 * AbstractDao, which calls these hooks on insert, load and update. The CREATE TABLE text, the
 * Properties ordinals, the readEntity offsets and the bindValues positions all use the same column
 * order: id, name, mac, edit_name, connect_type, connect_count, retry_count. A schema change must
 * update all four in step. The key is SQLite's rowid, copied into the entity after each insert.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TREADMILL".
 */
public class TreadmillDao extends AbstractDao<Treadmill, Long> {

    public static final String TABLENAME = "TREADMILL";

    /**
     * Properties of entity Treadmill. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. Only Id is the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Mac = new Property(2, String.class, "mac", false, "MAC");
        public final static Property Edit_name = new Property(3, String.class, "edit_name", false, "EDIT_NAME");
        public final static Property Connect_type = new Property(4, String.class, "connect_type", false, "CONNECT_TYPE");
        public final static Property Connect_count = new Property(5, Integer.class, "connect_count", false, "CONNECT_COUNT");
        public final static Property Retry_count = new Property(6, Integer.class, "retry_count", false, "RETRY_COUNT");
    }

    public TreadmillDao(DaoConfig config) {
        super(config);
    }

    public TreadmillDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except ID is nullable. The two counts are INTEGER and map to Java Integer,
        // not Long.
        db.execSQL("CREATE TABLE " + constraint + "\"TREADMILL\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"MAC\" TEXT," + // 2: mac
                "\"EDIT_NAME\" TEXT," + // 3: edit_name
                "\"CONNECT_TYPE\" TEXT," + // 4: connect_type
                "\"CONNECT_COUNT\" INTEGER," + // 5: connect_count
                "\"RETRY_COUNT\" INTEGER);"); // 6: retry_count
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TREADMILL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Treadmill entity) {
        // Clearing first is needed because greenDAO reuses the statement. Fields skipped below as
        // null go in as NULL instead of the last entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so an insert gets a new AUTOINCREMENT key from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(3, mac);
        }
        String edit_name = entity.getEdit_name();
        if (edit_name != null) {
            stmt.bindString(4, edit_name);
        }
        String connect_type = entity.getConnect_type();
        if (connect_type != null) {
            stmt.bindString(5, connect_type);
        }
        // getConnect_count turns null into 0, so this check always passes and an unset count is
        // stored as 0, not NULL. For example, a new Treadmill saved with no counts set writes 0
        // and 0.
        Integer connect_count = entity.getConnect_count();
        if (connect_count != null) {
            // The Integer is unboxed and widened to long for binding, and it comes back through
            // getInt in readEntity.
            stmt.bindLong(6, connect_count);
        }
        Integer retry_count = entity.getRetry_count();
        if (retry_count != null) {
            stmt.bindLong(7, retry_count);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Treadmill readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor, so the same code serves
        // plain queries (offset 0) and joined rows. A NULL column becomes a null field. The count
        // getters then read such a field as 0.
        Treadmill entity = new Treadmill( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mac
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // edit_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // connect_type
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // connect_count
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // retry_count
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Treadmill entity, int offset) {
        // Fills an existing object in place, for example when greenDAO refreshes an entity it
        // already holds. Every field is overwritten, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMac(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEdit_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConnect_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConnect_count(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRetry_count(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }

    @Override
    protected Long updateKeyAfterInsert(Treadmill entity, long rowId) {
        // ID is INTEGER PRIMARY KEY, so the rowid from the insert is the id. Writing it back makes
        // the entity updatable and deletable by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Treadmill entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO set the key after insert and refresh the entity in place.
        return true;
    }

}

/*
 * Maps PersonalMatch objects to the PERSONAL_MATCH SQLite table for greenDAO's AbstractDao.
 * bindValues, readKey and the readEntity pair share one column order (ID, PAGE, CONTENT), and
 * createTable and dropTable manage the schema. The ID column is the key, which
 * updateKeyAfterInsert and getKey tie to the entity.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PERSONAL_MATCH".
 */
public class PersonalMatchDao extends AbstractDao<PersonalMatch, Long> {

    public static final String TABLENAME = "PERSONAL_MATCH";

    /**
     * Properties of entity PersonalMatch. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Nothing here makes PAGE unique, so the table can hold several rows with the same page
         * number.
         */
        public final static Property Page = new Property(1, Integer.class, "page", false, "PAGE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
    }

    public PersonalMatchDao(DaoConfig config) {
        super(config);
    }

    public PersonalMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CONTENT is TEXT, so a whole page's content sits in one cell.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSONAL_MATCH\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PAGE\" INTEGER," + // 1: page
                "\"CONTENT\" TEXT);"); // 2: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSONAL_MATCH\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PersonalMatch entity) {
        // Clears the bindings left on the reused statement, so a null page or content binds as
        // NULL rather than the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Indexes are the ordinal plus one; a null id lets AUTOINCREMENT assign the key.
            stmt.bindLong(1, id);
        }
        Integer page = entity.getPage();
        if (page != null) {
            stmt.bindLong(2, page);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column offset+0, where offset is this table's first column in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PersonalMatch readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL cells as null, so a missing page stays null instead of
        // becoming 0.
        PersonalMatch entity = new PersonalMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // page
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PersonalMatch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPage(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(PersonalMatch entity, long rowId) {
        // Stores the id SQLite assigned so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PersonalMatch entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update rows of this table in place.
        return true;
    }

}

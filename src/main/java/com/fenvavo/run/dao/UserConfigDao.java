/*
 * Maps UserConfig objects to the sixteen-column USER_CONFIG SQLite table through greenDAO's
 * AbstractDao, which calls these hooks on insert, load and update. The column order (id, four
 * voice and score texts, the season, four push switches, then speed0..2 and incline0..2) must
 * match across the CREATE TABLE text, the Properties ordinals, the readEntity offsets and the
 * bindValues positions. Values are read through UserConfig's getters when saving, so the defaults
 * those getters supply end up in the database. Loading copies raw column values, with NULL kept as
 * null.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_CONFIG".
 */
public class UserConfigDao extends AbstractDao<UserConfig, Long> {

    public static final String TABLENAME = "USER_CONFIG";

    /**
     * Properties of entity UserConfig. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. Only Id is the key. The ordinal plus one is the bind position, so Speed0 at
         * ordinal 10 binds at 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Voice_type = new Property(1, String.class, "voice_type", false, "VOICE_TYPE");
        public final static Property Voice_range = new Property(2, String.class, "voice_range", false, "VOICE_RANGE");
        public final static Property Voice_content = new Property(3, String.class, "voice_content", false, "VOICE_CONTENT");
        public final static Property Record_score = new Property(4, String.class, "record_score", false, "RECORD_SCORE");
        public final static Property Anim_season = new Property(5, String.class, "anim_season", false, "ANIM_SEASON");
        public final static Property Push_fans = new Property(6, String.class, "push_fans", false, "PUSH_FANS");
        public final static Property Push_group = new Property(7, String.class, "push_group", false, "PUSH_GROUP");
        public final static Property Push_activity = new Property(8, String.class, "push_activity", false, "PUSH_ACTIVITY");
        public final static Property Push_plan = new Property(9, String.class, "push_plan", false, "PUSH_PLAN");
        public final static Property Speed0 = new Property(10, Integer.class, "speed0", false, "SPEED0");
        public final static Property Speed1 = new Property(11, Integer.class, "speed1", false, "SPEED1");
        public final static Property Speed2 = new Property(12, Integer.class, "speed2", false, "SPEED2");
        public final static Property Incline0 = new Property(13, Integer.class, "incline0", false, "INCLINE0");
        public final static Property Incline1 = new Property(14, Integer.class, "incline1", false, "INCLINE1");
        public final static Property Incline2 = new Property(15, Integer.class, "incline2", false, "INCLINE2");
    }

    public UserConfigDao(DaoConfig config) {
        super(config);
    }

    public UserConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All settings columns are nullable. The speed and incline presets are INTEGER columns
        // read back as Java Integer.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_CONFIG\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VOICE_TYPE\" TEXT," + // 1: voice_type
                "\"VOICE_RANGE\" TEXT," + // 2: voice_range
                "\"VOICE_CONTENT\" TEXT," + // 3: voice_content
                "\"RECORD_SCORE\" TEXT," + // 4: record_score
                "\"ANIM_SEASON\" TEXT," + // 5: anim_season
                "\"PUSH_FANS\" TEXT," + // 6: push_fans
                "\"PUSH_GROUP\" TEXT," + // 7: push_group
                "\"PUSH_ACTIVITY\" TEXT," + // 8: push_activity
                "\"PUSH_PLAN\" TEXT," + // 9: push_plan
                "\"SPEED0\" INTEGER," + // 10: speed0
                "\"SPEED1\" INTEGER," + // 11: speed1
                "\"SPEED2\" INTEGER," + // 12: speed2
                "\"INCLINE0\" INTEGER," + // 13: incline0
                "\"INCLINE1\" INTEGER," + // 14: incline1
                "\"INCLINE2\" INTEGER);"); // 15: incline2
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserConfig entity) {
        // The statement is reused between entities, so bindings are cleared first. Any field left
        // unbound below is then stored as NULL, not carried over from the previous row.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the next AUTOINCREMENT key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // voice_type and record_score have no getter default, so these two are the only text
        // columns that can be saved as NULL.
        String voice_type = entity.getVoice_type();
        if (voice_type != null) {
            stmt.bindString(2, voice_type);
        }
        // getVoice_range never returns null, so this check always passes; an unset range is saved
        // as "1_1". The same holds for voice_content ("1_1_1_1"), anim_season ("Summer") and the
        // four push switches ("1").
        String voice_range = entity.getVoice_range();
        if (voice_range != null) {
            stmt.bindString(3, voice_range);
        }
        String voice_content = entity.getVoice_content();
        if (voice_content != null) {
            stmt.bindString(4, voice_content);
        }
        String record_score = entity.getRecord_score();
        if (record_score != null) {
            stmt.bindString(5, record_score);
        }
        String anim_season = entity.getAnim_season();
        if (anim_season != null) {
            stmt.bindString(6, anim_season);
        }
        String push_fans = entity.getPush_fans();
        if (push_fans != null) {
            stmt.bindString(7, push_fans);
        }
        String push_group = entity.getPush_group();
        if (push_group != null) {
            stmt.bindString(8, push_group);
        }
        String push_activity = entity.getPush_activity();
        if (push_activity != null) {
            stmt.bindString(9, push_activity);
        }
        String push_plan = entity.getPush_plan();
        if (push_plan != null) {
            stmt.bindString(10, push_plan);
        }
        // The speed and incline getters also never return null. A new UserConfig saved with
        // nothing set writes 60, 80, 100 for the speeds and 2, 4, 6 for the inclines.
        Integer speed0 = entity.getSpeed0();
        if (speed0 != null) {
            // Each Integer is unboxed and widened to long for binding, and getInt reads it back in
            // readEntity.
            stmt.bindLong(11, speed0);
        }
        Integer speed1 = entity.getSpeed1();
        if (speed1 != null) {
            stmt.bindLong(12, speed1);
        }
        Integer speed2 = entity.getSpeed2();
        if (speed2 != null) {
            stmt.bindLong(13, speed2);
        }
        Integer incline0 = entity.getIncline0();
        if (incline0 != null) {
            stmt.bindLong(14, incline0);
        }
        Integer incline1 = entity.getIncline1();
        if (incline1 != null) {
            stmt.bindLong(15, incline1);
        }
        Integer incline2 = entity.getIncline2();
        if (incline2 != null) {
            stmt.bindLong(16, incline2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserConfig readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor, which lets the same code
        // read plain queries (offset 0) or joined rows. A NULL column becomes a null field, which
        // the getters then turn into their defaults.
        UserConfig entity = new UserConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // voice_type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // voice_range
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // voice_content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // record_score
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // anim_season
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // push_fans
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // push_group
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // push_activity
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // push_plan
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // speed0
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // speed1
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // speed2
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // incline0
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // incline1
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // incline2
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserConfig entity, int offset) {
        // Refreshes an existing object in place. Every field is overwritten, so a NULL column
        // resets that field to null, and its getter goes back to the default.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVoice_type(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVoice_range(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVoice_content(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRecord_score(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAnim_season(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPush_fans(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPush_group(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPush_activity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPush_plan(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSpeed0(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSpeed1(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSpeed2(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setIncline0(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setIncline1(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setIncline2(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }

    @Override
    protected Long updateKeyAfterInsert(UserConfig entity, long rowId) {
        // ID is INTEGER PRIMARY KEY, so the rowid returned by the insert is the id. Storing it
        // lets later updates and deletes target this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserConfig entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO put the new key into the entity after insert and refresh it
        // in place.
        return true;
    }

}

/*
 * Maps KSGroup objects to rows of the SQLite table KSGROUP for greenDAO's AbstractDao, which calls
 * these hooks during its inserts, loads and updates. All methods share one contract, the column
 * position. createTable lays out 21 columns, bindValues fills them by one-based parameter index,
 * and both readEntity forms read them back at the cursor offset plus the ordinal, so these parts
 * must change together. The table has to exist before the base class runs any statement.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "KSGROUP".
 */
public class KSGroupDao extends AbstractDao<KSGroup, Long> {

    /**
     * The CREATE and DROP statements below repeat this name as a quoted literal instead of reading
     * this constant, so a rename has to touch all three.
     */
    public static final String TABLENAME = "KSGROUP";

    /**
     * Properties of entity KSGroup. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        /**
         * The only property whose primary-key flag (fourth argument) is true; its column is
         * INTEGER PRIMARY KEY, so its value is the SQLite row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Page is the only column besides ID declared INTEGER; it is written with bindLong (the
         * Integer widened to long) and read back with getInt.
         */
        public final static Property Page = new Property(1, Integer.class, "page", false, "PAGE");
        public final static Property Groupid = new Property(2, String.class, "groupid", false, "GROUPID");
        public final static Property Groupname = new Property(3, String.class, "groupname", false, "GROUPNAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Province = new Property(5, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(6, String.class, "city", false, "CITY");
        public final static Property Nums = new Property(7, String.class, "nums", false, "NUMS");
        public final static Property Ks_id = new Property(8, String.class, "ks_id", false, "KS_ID");
        /**
         * Distance, like latitude and longitude, is a String in a TEXT column, so SQL comparisons
         * and ORDER BY on it are textual: "10" sorts before "9".
         */
        public final static Property Distance = new Property(9, String.class, "distance", false, "DISTANCE");
        public final static Property Introduction = new Property(10, String.class, "introduction", false, "INTRODUCTION");
        public final static Property Createtime = new Property(11, String.class, "createtime", false, "CREATETIME");
        public final static Property Joincheck = new Property(12, String.class, "joincheck", false, "JOINCHECK");
        public final static Property Type = new Property(13, String.class, "type", false, "TYPE");
        public final static Property Place = new Property(14, String.class, "place", false, "PLACE");
        public final static Property Address = new Property(15, String.class, "address", false, "ADDRESS");
        public final static Property Latitude = new Property(16, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(17, String.class, "longitude", false, "LONGITUDE");
        public final static Property Group_kind = new Property(18, String.class, "group_kind", false, "GROUP_KIND");
        public final static Property Group_near = new Property(19, String.class, "group_near", false, "GROUP_NEAR");
        public final static Property Alias = new Property(20, String.class, "alias", false, "ALIAS");
    }

    /**
     * Both constructors only pass their arguments to the base class; the second also gives it the
     * owning DaoSession.
     */
    public KSGroupDao(DaoConfig config) {
        super(config);
    }

    public KSGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table exists; without it, SQLite
        // raises an error if KSGROUP is already there, so false suits only a database known to
        // lack the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows; the numbered trailing
        // comments give each column's ordinal, which must equal its place in this list.
        db.execSQL("CREATE TABLE " + constraint + "\"KSGROUP\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PAGE\" INTEGER," + // 1: page
                "\"GROUPID\" TEXT," + // 2: groupid
                "\"GROUPNAME\" TEXT," + // 3: groupname
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"PROVINCE\" TEXT," + // 5: province
                "\"CITY\" TEXT," + // 6: city
                "\"NUMS\" TEXT," + // 7: nums
                "\"KS_ID\" TEXT," + // 8: ks_id
                "\"DISTANCE\" TEXT," + // 9: distance
                "\"INTRODUCTION\" TEXT," + // 10: introduction
                "\"CREATETIME\" TEXT," + // 11: createtime
                "\"JOINCHECK\" TEXT," + // 12: joincheck
                "\"TYPE\" TEXT," + // 13: type
                "\"PLACE\" TEXT," + // 14: place
                "\"ADDRESS\" TEXT," + // 15: address
                "\"LATITUDE\" TEXT," + // 16: latitude
                "\"LONGITUDE\" TEXT," + // 17: longitude
                "\"GROUP_KIND\" TEXT," + // 18: group_kind
                "\"GROUP_NEAR\" TEXT," + // 19: group_near
                "\"ALIAS\" TEXT);"); // 20: alias
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, execSQL throws SQLException when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KSGROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, KSGroup entity) {
        // The statement may be reused for many entities; clearing first makes every parameter
        // skipped below for a null field NULL, not the value left from the previous entity.
        stmt.clearBindings();
        // A null id leaves parameter 1 NULL, so SQLite assigns a new row id on insert; a non-null
        // id is written as given and must not collide with an existing row on a plain insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter indexes are the ordinal plus one: page has ordinal 1 and binds at index 2.
        Integer page = entity.getPage();
        if (page != null) {
            stmt.bindLong(2, page);
        }
        // Strings are bound unchanged, so an empty string is stored as empty text, which is not
        // the same as the NULL a null field gets.
        String groupid = entity.getGroupid();
        if (groupid != null) {
            stmt.bindString(3, groupid);
        }
        String groupname = entity.getGroupname();
        if (groupname != null) {
            stmt.bindString(4, groupname);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(6, province);
        }
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }
        String nums = entity.getNums();
        if (nums != null) {
            stmt.bindString(8, nums);
        }
        String ks_id = entity.getKs_id();
        if (ks_id != null) {
            stmt.bindString(9, ks_id);
        }
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(10, distance);
        }
        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(11, introduction);
        }
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(12, createtime);
        }
        String joincheck = entity.getJoincheck();
        if (joincheck != null) {
            stmt.bindString(13, joincheck);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(14, type);
        }
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(15, place);
        }
        // Example: address has ordinal 15, so it binds at index 16, is the column marked 15 in
        // createTable and is read at offset + 15.
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(16, address);
        }
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(17, latitude);
        }
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(18, longitude);
        }
        String group_kind = entity.getGroup_kind();
        if (group_kind != null) {
            stmt.bindString(19, group_kind);
        }
        String group_near = entity.getGroup_near();
        if (group_near != null) {
            stmt.bindString(20, group_near);
        }
        // Alias is the last column, ordinal 20, so the statement has 21 parameters; a new column
        // needs its own bind after this one.
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(21, alias);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column at the given offset; the isNull check makes a NULL id come back
        // as a null key instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public KSGroup readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor, whose parameter order must match
        // ordinals 0 to 20. The offset is where this entity's columns start in the row: 0 for a
        // plain select of this table, more when other columns come first. The isNull checks keep
        // NULL columns as null, so a row written from an entity with null fields reads back with
        // the same nulls.
        KSGroup entity = new KSGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // page
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // province
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // city
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nums
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ks_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // distance
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // introduction
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // createtime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // joincheck
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // type
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // place
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // address
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // latitude
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // longitude
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // group_kind
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // group_near
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // alias
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KSGroup entity, int offset) {
        // Refills an existing instance through its setters, with the same offsets and null
        // handling as the constructor path; the reference stays the same while every field, id
        // included, is overwritten from the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPage(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setGroupid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProvince(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCity(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNums(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setKs_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDistance(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIntroduction(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreatetime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setJoincheck(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPlace(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAddress(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLatitude(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLongitude(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setGroup_kind(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setGroup_near(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAlias(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }

    @Override
    protected Long updateKeyAfterInsert(KSGroup entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes of that object reach
        // its row; for an entity inserted with its own id, rowId equals that id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(KSGroup entity) {
        // A null entity and an entity that has never been inserted, and so has no id, both give a
        // null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True, matching what this DAO does: it changes KSGroup instances in place with setId
        // after insert and with every setter in the three-argument readEntity.
        return true;
    }

}

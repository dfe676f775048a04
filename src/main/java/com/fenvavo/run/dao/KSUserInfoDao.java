/*
 * Maps KSUserInfo objects to rows of the SQLite table KSUSER_INFO for greenDAO's AbstractDao,
 * which calls these hooks during its inserts, loads and updates. Everything rests on column
 * position. createTable lays out 27 columns with ordinals 0 to 26, bindValues writes them at the
 * ordinal plus one, and both readEntity forms read them at the cursor offset plus the ordinal, so
 * a change to one part needs the same change in the others. ID is the only key and is the SQLite
 * row id, copied back into the entity after each insert.
 */
package com.fenvavo.run.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "KSUSER_INFO".
 */
public class KSUserInfoDao extends AbstractDao<KSUserInfo, Long> {

    /**
     * The CREATE and DROP statements below spell this name out as a quoted literal rather than
     * using this constant, so all three must stay identical.
     */
    public static final String TABLENAME = "KSUSER_INFO";

    /**
     * Properties of entity KSUserInfo. The ordinal is the column's place in createTable, in
     * readEntity (offset + ordinal) and, plus one, in bindValues.
     */
    public static class Properties {
        /**
         * The only property marked as primary key (fourth argument true); its INTEGER PRIMARY KEY
         * column makes the value the SQLite row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Page is the only other INTEGER column; it is written with bindLong (the Integer widened
         * to long) and read back with getInt.
         */
        public final static Property Page = new Property(1, Integer.class, "page", false, "PAGE");
        public final static Property Range = new Property(2, String.class, "range", false, "RANGE");
        public final static Property Agotime = new Property(3, String.class, "agotime", false, "AGOTIME");
        public final static Property Ksid = new Property(4, String.class, "ksid", false, "KSID");
        /**
         * Java names in camelCase map to upper-case column names with underscores: fansNum becomes
         * FANS_NUM and followNum becomes FOLLOW_NUM. Queries through these Property objects use
         * the column name.
         */
        public final static Property FansNum = new Property(5, String.class, "fansNum", false, "FANS_NUM");
        public final static Property FollowNum = new Property(6, String.class, "followNum", false, "FOLLOW_NUM");
        /**
         * Birthday is kept as free text; nothing here parses or checks its format, so any string,
         * an empty one included, is stored as given.
         */
        public final static Property Birthday = new Property(7, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Gender = new Property(8, String.class, "gender", false, "GENDER");
        public final static Property Province = new Property(9, String.class, "province", false, "PROVINCE");
        public final static Property Avatar = new Property(10, String.class, "avatar", false, "AVATAR");
        public final static Property City = new Property(11, String.class, "city", false, "CITY");
        /**
         * Height and weight are Strings in TEXT columns, so SQL comparisons are textual: "100"
         * sorts before "65", and numeric filters on them need a cast in the query.
         */
        public final static Property Height = new Property(12, String.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(13, String.class, "weight", false, "WEIGHT");
        public final static Property My_slogan = new Property(14, String.class, "my_slogan", false, "MY_SLOGAN");
        public final static Property Userid = new Property(15, String.class, "userid", false, "USERID");
        public final static Property Status = new Property(16, String.class, "status", false, "STATUS");
        /**
         * Rank, distance and avg are also TEXT, with the same textual ordering, so ORDER BY on
         * rank gives "10" before "2".
         */
        public final static Property Rank = new Property(17, String.class, "rank", false, "RANK");
        public final static Property Distance = new Property(18, String.class, "distance", false, "DISTANCE");
        public final static Property Avg = new Property(19, String.class, "avg", false, "AVG");
        public final static Property Type = new Property(20, String.class, "type", false, "TYPE");
        public final static Property Black = new Property(21, String.class, "black", false, "BLACK");
        public final static Property Nickname = new Property(22, String.class, "nickname", false, "NICKNAME");
        public final static Property User_kind = new Property(23, String.class, "user_kind", false, "USER_KIND");
        public final static Property User_near = new Property(24, String.class, "user_near", false, "USER_NEAR");
        public final static Property Alias = new Property(25, String.class, "alias", false, "ALIAS");
        /**
         * Visible is the last property, ordinal 26, which sets the statement's parameter count at
         * 27 and the constructor's argument count at 27.
         */
        public final static Property Visible = new Property(26, String.class, "visible", false, "VISIBLE");
    }

    /**
     * Both constructors only pass their arguments to the base class; the second one also gives it
     * the owning DaoSession.
     */
    public KSUserInfoDao(DaoConfig config) {
        super(config);
    }

    public KSUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table exists; without it, SQLite
        // raises an error if KSUSER_INFO is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from handing out the ids of deleted rows again; the numbered
        // trailing comments give each column's ordinal and must match its place in this list.
        db.execSQL("CREATE TABLE " + constraint + "\"KSUSER_INFO\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PAGE\" INTEGER," + // 1: page
                "\"RANGE\" TEXT," + // 2: range
                "\"AGOTIME\" TEXT," + // 3: agotime
                "\"KSID\" TEXT," + // 4: ksid
                "\"FANS_NUM\" TEXT," + // 5: fansNum
                "\"FOLLOW_NUM\" TEXT," + // 6: followNum
                "\"BIRTHDAY\" TEXT," + // 7: birthday
                "\"GENDER\" TEXT," + // 8: gender
                "\"PROVINCE\" TEXT," + // 9: province
                "\"AVATAR\" TEXT," + // 10: avatar
                "\"CITY\" TEXT," + // 11: city
                "\"HEIGHT\" TEXT," + // 12: height
                "\"WEIGHT\" TEXT," + // 13: weight
                "\"MY_SLOGAN\" TEXT," + // 14: my_slogan
                "\"USERID\" TEXT," + // 15: userid
                "\"STATUS\" TEXT," + // 16: status
                "\"RANK\" TEXT," + // 17: rank
                "\"DISTANCE\" TEXT," + // 18: distance
                "\"AVG\" TEXT," + // 19: avg
                "\"TYPE\" TEXT," + // 20: type
                "\"BLACK\" TEXT," + // 21: black
                "\"NICKNAME\" TEXT," + // 22: nickname
                "\"USER_KIND\" TEXT," + // 23: user_kind
                "\"USER_NEAR\" TEXT," + // 24: user_near
                "\"ALIAS\" TEXT," + // 25: alias
                "\"VISIBLE\" TEXT);"); // 26: visible
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, execSQL throws SQLException when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KSUSER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, KSUserInfo entity) {
        // The statement may be reused for many entities; clearing first makes each parameter
        // skipped below for a null field NULL, not the previous entity's value.
        stmt.clearBindings();
        // A null id leaves parameter 1 NULL, so SQLite assigns a fresh row id on insert; a set id
        // is stored as is and must not collide with an existing row on a plain insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter indexes are the ordinal plus one and start at 1: page, ordinal 1, binds at
        // index 2.
        Integer page = entity.getPage();
        if (page != null) {
            stmt.bindLong(2, page);
        }
        String range = entity.getRange();
        if (range != null) {
            stmt.bindString(3, range);
        }
        String agotime = entity.getAgotime();
        if (agotime != null) {
            stmt.bindString(4, agotime);
        }
        String ksid = entity.getKsid();
        if (ksid != null) {
            stmt.bindString(5, ksid);
        }
        // Example: fansNum has ordinal 5, so it binds at index 6, is the column marked 5 in
        // createTable and is read at offset + 5.
        String fansNum = entity.getFansNum();
        if (fansNum != null) {
            stmt.bindString(6, fansNum);
        }
        String followNum = entity.getFollowNum();
        if (followNum != null) {
            stmt.bindString(7, followNum);
        }
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(8, birthday);
        }
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(9, gender);
        }
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(10, province);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(11, avatar);
        }
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(12, city);
        }
        // String fields are bound unchanged; an empty string is stored as empty text and reads
        // back as empty, while a null field is stored as NULL and reads back as null.
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(13, height);
        }
        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(14, weight);
        }
        String my_slogan = entity.getMy_slogan();
        if (my_slogan != null) {
            stmt.bindString(15, my_slogan);
        }
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(16, userid);
        }
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(17, status);
        }
        String rank = entity.getRank();
        if (rank != null) {
            stmt.bindString(18, rank);
        }
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(19, distance);
        }
        String avg = entity.getAvg();
        if (avg != null) {
            stmt.bindString(20, avg);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(21, type);
        }
        String black = entity.getBlack();
        if (black != null) {
            stmt.bindString(22, black);
        }
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(23, nickname);
        }
        String user_kind = entity.getUser_kind();
        if (user_kind != null) {
            stmt.bindString(24, user_kind);
        }
        String user_near = entity.getUser_near();
        if (user_near != null) {
            stmt.bindString(25, user_near);
        }
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(26, alias);
        }
        // Visible, ordinal 26, is the last bind at index 27; a new column needs its own bind after
        // this one and a matching position everywhere else.
        String visible = entity.getVisible();
        if (visible != null) {
            stmt.bindString(27, visible);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column at the given offset; the isNull check makes a NULL id come back
        // as a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public KSUserInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor, whose 27 parameters must follow
        // ordinals 0 to 26. The offset is where this entity's columns start in the row: 0 when the
        // cursor selects only this table, more when other columns come before it. The isNull
        // checks keep NULL columns as null, so nulls written by bindValues read back unchanged.
        KSUserInfo entity = new KSUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // page
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // range
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // agotime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ksid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fansNum
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // followNum
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // birthday
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gender
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // province
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // avatar
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // city
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // height
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // weight
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // my_slogan
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userid
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // status
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // rank
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // distance
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // avg
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // type
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // black
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // nickname
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // user_kind
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // user_near
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // alias
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // visible
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KSUserInfo entity, int offset) {
        // Overwrites an existing instance through its setters, with the same offsets and null
        // handling as the constructor path; the object keeps its identity while every field, id
        // included, takes the row's values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPage(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRange(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAgotime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKsid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFansNum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFollowNum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthday(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGender(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setProvince(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAvatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCity(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHeight(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWeight(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMy_slogan(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setStatus(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRank(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDistance(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAvg(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setType(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBlack(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setNickname(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUser_kind(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setUser_near(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setAlias(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setVisible(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }

    @Override
    protected Long updateKeyAfterInsert(KSUserInfo entity, long rowId) {
        // Stores the new row id in the entity so later updates and deletes of that object reach
        // its row; for an entity inserted with an explicit id, rowId equals that id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(KSUserInfo entity) {
        // A null entity and an entity not yet inserted, which has no id, both give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True, matching what this DAO does: it changes KSUserInfo instances in place with setId
        // after insert and with every setter in the three-argument readEntity.
        return true;
    }

}

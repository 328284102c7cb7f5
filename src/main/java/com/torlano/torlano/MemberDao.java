/*
 * Maps Member objects to rows of the "members" table for greenDAO: Properties names each field's
 * index and column, bindValues writes a Member into an insert or update statement, and the two
 * readEntity methods rebuild one from a cursor row. A property's index, its place in createTable,
 * its bind position (index + 1) and its cursor column (offset + index) must all agree, so adding
 * or moving a column means changing all four. Dates travel as epoch milliseconds in INTEGER
 * columns, and Java null maps to SQL NULL both ways.
 */
package com.torlano.torlano;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "members".
*/
public class MemberDao extends AbstractDao<Member, Long> {

    public static final String TABLENAME = "members";

    /**
     * Properties of entity Member.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Index 0 with the primary-key flag set: greenDAO uses this column as the key for loads,
         * updates and deletes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Nullable Integer rather than int, so an absent value stays distinct from 0 once read
         * back.
         */
        public final static Property Sex = new Property(1, Integer.class, "sex", false, "SEX");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property First_name = new Property(3, String.class, "first_name", false, "FIRST_NAME");
        public final static Property Last_name = new Property(4, String.class, "last_name", false, "LAST_NAME");
        /**
         * Date properties map to INTEGER columns rather than SQL date text; bindValues and
         * readEntity do the conversion.
         */
        public final static Property Date_of_birth = new Property(5, java.util.Date.class, "date_of_birth", false, "DATE_OF_BIRTH");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property Nl_torlano = new Property(7, Integer.class, "nl_torlano", false, "NL_TORLANO");
        public final static Property Is_guest = new Property(8, Integer.class, "is_guest", false, "IS_GUEST");
        public final static Property Creation_date = new Property(9, java.util.Date.class, "creation_date", false, "CREATION_DATE");
        public final static Property Modification_date = new Property(10, java.util.Date.class, "modification_date", false, "MODIFICATION_DATE");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property Last_synchro_date = new Property(12, java.util.Date.class, "last_synchro_date", false, "LAST_SYNCHRO_DATE");
        /**
         * Age through Weight are typed String, so their columns are TEXT and QueryBuilder
         * comparisons on them are textual: "9" sorts after "10".
         */
        public final static Property Age = new Property(13, String.class, "age", false, "AGE");
        public final static Property Nb_session = new Property(14, String.class, "nb_session", false, "NB_SESSION");
        public final static Property Session_hours = new Property(15, String.class, "session_hours", false, "SESSION_HOURS");
        public final static Property Tons = new Property(16, String.class, "tons", false, "TONS");
        public final static Property File_avatar = new Property(17, String.class, "file_avatar", false, "FILE_AVATAR");
        public final static Property Size = new Property(18, String.class, "size", false, "SIZE");
        public final static Property Weight = new Property(19, String.class, "weight", false, "WEIGHT");
        public final static Property Is_club_torlano_until = new Property(20, String.class, "is_club_torlano_until", false, "IS_CLUB_TORLANO_UNTIL");
        /**
         * Last index is 21, so a row has 22 columns and the last bind position is 22.
         */
        public final static Property Current_level_no = new Property(21, Integer.class, "current_level_no", false, "CURRENT_LEVEL_NO");
    };


    public MemberDao(DaoConfig config) {
        super(config);
    }
    
    public MemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // e.g. ifNotExists true gives "CREATE TABLE IF NOT EXISTS 'members' (...", which does
        // nothing when the table is already there; false makes SQLite fail in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with a NULL id gets a new
        // id, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'members' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'SEX' INTEGER," + // 1: sex
                "'PASSWORD' TEXT," + // 2: password
                "'FIRST_NAME' TEXT," + // 3: first_name
                "'LAST_NAME' TEXT," + // 4: last_name
                "'DATE_OF_BIRTH' INTEGER," + // 5: date_of_birth
                "'EMAIL' TEXT," + // 6: email
                "'NL_TORLANO' INTEGER," + // 7: nl_torlano
                "'IS_GUEST' INTEGER," + // 8: is_guest
                "'CREATION_DATE' INTEGER," + // 9: creation_date
                "'MODIFICATION_DATE' INTEGER," + // 10: modification_date
                "'STATUS' INTEGER," + // 11: status
                "'LAST_SYNCHRO_DATE' INTEGER," + // 12: last_synchro_date
                "'AGE' TEXT," + // 13: age
                "'NB_SESSION' TEXT," + // 14: nb_session
                "'SESSION_HOURS' TEXT," + // 15: session_hours
                "'TONS' TEXT," + // 16: tons
                "'FILE_AVATAR' TEXT," + // 17: file_avatar
                "'SIZE' TEXT," + // 18: size
                "'WEIGHT' TEXT," + // 19: weight
                "'IS_CLUB_TORLANO_UNTIL' TEXT," + // 20: is_club_torlano_until
                "'CURRENT_LEVEL_NO' INTEGER);"); // 21: current_level_no
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes SQLite throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'members'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Member entity) {
        // The statement is reused across entities and null fields are skipped below, so without
        // clearing a null field would keep the previous entity's value; cleared parameters bind as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Positions are 1-based, one above the property index; a null id leaves position 1
            // NULL so the database picks the id.
            stmt.bindLong(1, id);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            // SQLiteStatement has no int binder, so Integer fields unbox and widen to long here.
            stmt.bindLong(2, sex);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
 
        String first_name = entity.getFirst_name();
        if (first_name != null) {
            stmt.bindString(4, first_name);
        }
 
        String last_name = entity.getLast_name();
        if (last_name != null) {
            stmt.bindString(5, last_name);
        }
 
        java.util.Date date_of_birth = entity.getDate_of_birth();
        if (date_of_birth != null) {
            // getTime gives milliseconds since the epoch: a Date one day after it binds 86400000.
            stmt.bindLong(6, date_of_birth.getTime());
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
 
        Integer nl_torlano = entity.getNl_torlano();
        if (nl_torlano != null) {
            stmt.bindLong(8, nl_torlano);
        }
 
        Integer is_guest = entity.getIs_guest();
        if (is_guest != null) {
            stmt.bindLong(9, is_guest);
        }
 
        java.util.Date creation_date = entity.getCreation_date();
        if (creation_date != null) {
            // Same millisecond form as date_of_birth; readEntity turns it back with new
            // Date(long).
            stmt.bindLong(10, creation_date.getTime());
        }
 
        java.util.Date modification_date = entity.getModification_date();
        if (modification_date != null) {
            stmt.bindLong(11, modification_date.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        java.util.Date last_synchro_date = entity.getLast_synchro_date();
        if (last_synchro_date != null) {
            stmt.bindLong(13, last_synchro_date.getTime());
        }
 
        String age = entity.getAge();
        if (age != null) {
            // From here to position 21 every field is text, bound as given with no conversion.
            stmt.bindString(14, age);
        }
 
        String nb_session = entity.getNb_session();
        if (nb_session != null) {
            stmt.bindString(15, nb_session);
        }
 
        String session_hours = entity.getSession_hours();
        if (session_hours != null) {
            stmt.bindString(16, session_hours);
        }
 
        String tons = entity.getTons();
        if (tons != null) {
            stmt.bindString(17, tons);
        }
 
        String file_avatar = entity.getFile_avatar();
        if (file_avatar != null) {
            stmt.bindString(18, file_avatar);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(19, size);
        }
 
        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(20, weight);
        }
 
        String is_club_torlano_until = entity.getIs_club_torlano_until();
        if (is_club_torlano_until != null) {
            stmt.bindString(21, is_club_torlano_until);
        }
 
        Integer current_level_no = entity.getCurrent_level_no();
        if (current_level_no != null) {
            stmt.bindLong(22, current_level_no);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query and later
        // when the row is joined with other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Member readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; each isNull check turns SQL NULL into Java null, where
        // getInt or getLong alone would give 0.
        Member entity = new Member( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // sex
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // first_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // last_name
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // date_of_birth
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // email
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // nl_torlano
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // is_guest
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // creation_date
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // modification_date
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // last_synchro_date
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // age
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // nb_session
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // session_hours
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // tons
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // file_avatar
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // size
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // weight
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // is_club_torlano_until
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21) // current_level_no
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Member entity, int offset) {
        // Refills an existing object with the same mapping; every field is overwritten, a NULL
        // column setting it to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirst_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLast_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate_of_birth(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNl_torlano(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIs_guest(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCreation_date(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setModification_date(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLast_synchro_date(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setAge(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNb_session(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSession_hours(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTons(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setFile_avatar(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSize(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setWeight(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setIs_club_torlano_until(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCurrent_level_no(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Member entity, long rowId) {
        // The rowid SQLite gave the insert becomes the entity's id, so later updates and deletes
        // of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Member entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets greenDAO run updates on Member rows by key.
        return true;
    }
    
}

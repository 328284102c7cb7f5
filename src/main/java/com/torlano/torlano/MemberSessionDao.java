/*
 * Maps MemberSession objects to rows of one SQLite table through greenDAO's AbstractDao, which
 * calls the overrides here. bindValues fills an insert or update statement from the getters, the
 * two readEntity methods turn a cursor row back into an object, and readKey and getKey give the
 * Long ID that the base class keys its lookups on. The Properties ordinals tie these together:
 * ordinal n is cursor column offset + n and statement parameter n + 1, and createTable lists the
 * columns in that same order. Dates travel as epoch milliseconds in INTEGER columns. getMaxId is a
 * separate raw query for the largest stored ID.
 */
package com.torlano.torlano;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "member_sessions".
*/
public class MemberSessionDao extends AbstractDao<MemberSession, Long> {

    /**
     * The same name is written out again as a literal in createTable and dropTable, so a rename
     * has to change all three places.
     */
    public static final String TABLENAME = "member_sessions";

    /**
     * Properties of entity MemberSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument, true, marks ID as the primary key; its ordinal 0 is why readKey
         * reads the column at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Member_program_id = new Property(1, Integer.class, "member_program_id", false, "MEMBER_PROGRAM_ID");
        public final static Property Training_programmembersession_id = new Property(2, Integer.class, "training_programmembersession_id", false, "TRAINING_PROGRAMMEMBERSESSION_ID");
        /**
         * Typed as java.util.Date though the column is INTEGER; bindValues and readEntity convert
         * through getTime() and new Date(long).
         */
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
        public final static Property Session_no = new Property(4, Integer.class, "session_no", false, "SESSION_NO");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Category = new Property(7, String.class, "category", false, "CATEGORY");
        public final static Property Difficulty = new Property(8, Integer.class, "difficulty", false, "DIFFICULTY");
        /**
         * Uses the same millisecond storage as Date: the whole Date value is saved as a number,
         * not as "HH:mm:ss" text.
         */
        public final static Property Generated_duration = new Property(9, java.util.Date.class, "generated_duration", false, "GENERATED_DURATION");
        public final static Property Checked = new Property(10, Integer.class, "checked", false, "CHECKED");
        public final static Property Is_calibration = new Property(11, Integer.class, "is_calibration", false, "IS_CALIBRATION");
        public final static Property Calibration_index = new Property(12, String.class, "calibration_index", false, "CALIBRATION_INDEX");
        public final static Property Coach_advice_short = new Property(13, String.class, "coach_advice_short", false, "COACH_ADVICE_SHORT");
        public final static Property Coach_advice_long = new Property(14, String.class, "coach_advice_long", false, "COACH_ADVICE_LONG");
        /**
         * Last ordinal, 15, so statement parameter 16; this matches the sixteen columns declared
         * in createTable.
         */
        public final static Property Restriction = new Property(15, String.class, "restriction", false, "RESTRICTION");
    };


    /**
     * Both constructors only hand their arguments to AbstractDao; no state of this class is set up
     * here.
     */
    public MemberSessionDao(DaoConfig config) {
        super(config);
    }
    
    public MemberSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false and the table already present, execSQL throws
        // android.database.SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID declared as INTEGER PRIMARY KEY is SQLite's rowid, so a row inserted with a NULL ID
        // is given a fresh id by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'member_sessions' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'MEMBER_PROGRAM_ID' INTEGER," + // 1: member_program_id
                "'TRAINING_PROGRAMMEMBERSESSION_ID' INTEGER," + // 2: training_programmembersession_id
                "'DATE' INTEGER," + // 3: date
                "'SESSION_NO' INTEGER," + // 4: session_no
                "'TITLE' TEXT," + // 5: title
                "'DESCRIPTION' TEXT," + // 6: description
                "'CATEGORY' TEXT," + // 7: category
                "'DIFFICULTY' INTEGER," + // 8: difficulty
                "'GENERATED_DURATION' INTEGER," + // 9: generated_duration
                "'CHECKED' INTEGER," + // 10: checked
                "'IS_CALIBRATION' INTEGER," + // 11: is_calibration
                "'CALIBRATION_INDEX' TEXT," + // 12: calibration_index
                "'COACH_ADVICE_SHORT' TEXT," + // 13: coach_advice_short
                "'COACH_ADVICE_LONG' TEXT," + // 14: coach_advice_long
                "'RESTRICTION' TEXT);"); // 15: restriction
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes the table together with all its rows; with ifExists false, a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'member_sessions'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MemberSession entity) {
        // The statement is reused for each entity, so clearing first makes every field skipped
        // below go in as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound and goes in as NULL, so SQLite picks the row id, which
        // updateKeyAfterInsert then writes back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer member_program_id = entity.getMember_program_id();
        if (member_program_id != null) {
            // Integer fields are widened to long for binding; readEntity narrows them back with
            // getInt.
            stmt.bindLong(2, member_program_id);
        }
 
        Integer training_programmembersession_id = entity.getTraining_programmembersession_id();
        if (training_programmembersession_id != null) {
            stmt.bindLong(3, training_programmembersession_id);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds: a Date whose getTime() is 1000 goes in as 1000 and
            // comes back from readEntity as new Date(1000).
            stmt.bindLong(4, date.getTime());
        }
 
        Integer session_no = entity.getSession_no();
        if (session_no != null) {
            stmt.bindLong(5, session_no);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            // The parameter index is the Properties ordinal plus one, because SQLite parameters
            // count from 1: title is ordinal 5, so parameter 6.
            stmt.bindString(6, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(8, category);
        }
 
        Integer difficulty = entity.getDifficulty();
        if (difficulty != null) {
            stmt.bindLong(9, difficulty);
        }
 
        java.util.Date generated_duration = entity.getGenerated_duration();
        if (generated_duration != null) {
            // Same conversion as date; readEntity rebuilds a Date from the stored millisecond
            // count.
            stmt.bindLong(10, generated_duration.getTime());
        }
 
        Integer checked = entity.getChecked();
        if (checked != null) {
            stmt.bindLong(11, checked);
        }
 
        Integer is_calibration = entity.getIs_calibration();
        if (is_calibration != null) {
            stmt.bindLong(12, is_calibration);
        }
 
        String calibration_index = entity.getCalibration_index();
        if (calibration_index != null) {
            stmt.bindString(13, calibration_index);
        }
 
        String coach_advice_short = entity.getCoach_advice_short();
        if (coach_advice_short != null) {
            stmt.bindString(14, coach_advice_short);
        }
 
        String coach_advice_long = entity.getCoach_advice_long();
        if (coach_advice_long != null) {
            stmt.bindString(15, coach_advice_long);
        }
 
        String restriction = entity.getRestriction();
        if (restriction != null) {
            // Parameter 16 is the last; every bind index here has to stay in step with the
            // Properties ordinals and the createTable column order.
            stmt.bindString(16, restriction);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code reads a
        // plain row at offset 0 or a row that has other columns first; a NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MemberSession readEntity(Cursor cursor, int offset) {
        // Builds a new object through the sixteen-argument constructor, whose parameter order has
        // to match the ordinals; each NULL column becomes a null field rather than 0 or empty
        // text, and the exercise list and program stay null until MemberSession loads them on
        // demand.
        MemberSession entity = new MemberSession( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // member_program_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // training_programmembersession_id
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // date
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // session_no
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // category
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // difficulty
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // generated_duration
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // checked
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // is_calibration
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // calibration_index
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // coach_advice_short
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // coach_advice_long
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // restriction
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemberSession entity, int offset) {
        // Overwrites every column field of an existing object in place instead of creating one;
        // memberexercises and memberProgram are left as they were.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMember_program_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTraining_programmembersession_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSession_no(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategory(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDifficulty(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setGenerated_duration(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setChecked(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setIs_calibration(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCalibration_index(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCoach_advice_short(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCoach_advice_long(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRestriction(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MemberSession entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the insert's rowid is the ID: inserting with a null id
        // where the largest ID is 41 normally gives 42, which is set on the entity and returned as
        // its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MemberSession entity) {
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
        // True because MemberSession has a setId, so the key can be written back into the object.
        return true;
    }
    
    /**
     * Returns the largest ID as an int, or 0 for an empty table, by running raw SQL on the db
     * field inherited from AbstractDao.
     */
    public int getMaxId() {
        // MAX gives one row, holding NULL (read as 0) on an empty table.
        String selectQuery = "SELECT MAX(id) AS max_id FROM " + MemberSessionDao.TABLENAME;
        Cursor c = db.rawQuery(selectQuery, null);

        int res = 0;

        // MAX always yields exactly one row, so the loop body runs once: with IDs 3, 7 and 12
        // stored, res becomes 12.
        if (c.moveToFirst()) {
            do {
                res = c.getInt(0);
            } while (c.moveToNext());
        }
        // The cursor is closed after reading so that its resources are released.
        c.close();

        return res;
    }

}

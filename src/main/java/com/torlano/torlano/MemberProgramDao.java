/*
 * Maps MemberProgram objects to rows of the member_programs SQLite table for the greenDAO
 * framework. The Properties descriptors, the CREATE TABLE column list, the parameter indexes in
 * bindValues and the cursor offsets in both readEntity methods all follow one column order, so a
 * column added or moved has to be changed in all of them together. Writes go through bindValues,
 * reads go through readKey and readEntity, and after an insert updateKeyAfterInsert copies the
 * generated row ID back into the entity. Each Date field is stored as an INTEGER of milliseconds
 * since the epoch and rebuilt from that number on read.
 */
package com.torlano.torlano;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "member_programs".
*/
public class MemberProgramDao extends AbstractDao<MemberProgram, Long> {

    /**
     * Name of the table this DAO works on; createTable and dropTable spell the name out literally
     * as well, so a rename has to touch them too.
     */
    public static final String TABLENAME = "member_programs";

    /**
     * Properties of entity MemberProgram.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which equals the cursor offset used in
         * readEntity and is one less than the bind index in bindValues; for example Status is
         * ordinal 10, is bound at index 11 and is read from offset + 10. Only Id passes true as
         * the primary-key flag, and the last argument is the column name written in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Training_program_id = new Property(1, Integer.class, "training_program_id", false, "TRAINING_PROGRAM_ID");
        public final static Property Member_id = new Property(2, Integer.class, "member_id", false, "MEMBER_ID");
        public final static Property Training_programfeedback_id = new Property(3, Integer.class, "training_programfeedback_id", false, "TRAINING_PROGRAMFEEDBACK_ID");
        public final static Property Progress = new Property(4, Integer.class, "progress", false, "PROGRESS");
        public final static Property Start_date = new Property(5, java.util.Date.class, "start_date", false, "START_DATE");
        public final static Property End_date = new Property(6, java.util.Date.class, "end_date", false, "END_DATE");
        public final static Property Stop_date = new Property(7, java.util.Date.class, "stop_date", false, "STOP_DATE");
        public final static Property Creation_date = new Property(8, java.util.Date.class, "creation_date", false, "CREATION_DATE");
        public final static Property Modification_date = new Property(9, java.util.Date.class, "modification_date", false, "MODIFICATION_DATE");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        public final static Property Is_in_program_list = new Property(11, Integer.class, "is_in_program_list", false, "IS_IN_PROGRAM_LIST");
        public final static Property Member_session_calibration_modification_date = new Property(12, java.util.Date.class, "member_session_calibration_modification_date", false, "MEMBER_SESSION_CALIBRATION_MODIFICATION_DATE");
        public final static Property Progression = new Property(13, Integer.class, "progression", false, "PROGRESSION");
        public final static Property Purchase_date = new Property(14, java.util.Date.class, "purchase_date", false, "PURCHASE_DATE");
    };


    /**
     * Builds the DAO from its configuration alone, without a DaoSession.
     */
    public MemberProgramDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the DaoSession to AbstractDao along with the configuration.
     */
    public MemberProgramDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, running this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid; that
        // is what lets updateKeyAfterInsert treat the returned row ID as the entity's ID. Date
        // columns are INTEGER because bindValues stores the values of Date.getTime().
        db.execSQL("CREATE TABLE " + constraint + "'member_programs' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TRAINING_PROGRAM_ID' INTEGER," + // 1: training_program_id
                "'MEMBER_ID' INTEGER," + // 2: member_id
                "'TRAINING_PROGRAMFEEDBACK_ID' INTEGER," + // 3: training_programfeedback_id
                "'PROGRESS' INTEGER," + // 4: progress
                "'START_DATE' INTEGER," + // 5: start_date
                "'END_DATE' INTEGER," + // 6: end_date
                "'STOP_DATE' INTEGER," + // 7: stop_date
                "'CREATION_DATE' INTEGER," + // 8: creation_date
                "'MODIFICATION_DATE' INTEGER," + // 9: modification_date
                "'STATUS' INTEGER," + // 10: status
                "'IS_IN_PROGRAM_LIST' INTEGER," + // 11: is_in_program_list
                "'MEMBER_SESSION_CALIBRATION_MODIFICATION_DATE' INTEGER," + // 12: member_session_calibration_modification_date
                "'PROGRESSION' INTEGER," + // 13: progression
                "'PURCHASE_DATE' INTEGER);"); // 14: purchase_date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'member_programs'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MemberProgram entity) {
        // The compiled statement is reused across entities, so old bindings are cleared first; any
        // field that is null below is then left unbound and SQLite stores NULL rather than the
        // previous entity's value.
        stmt.clearBindings();
 
        // Bind indexes are 1-based while Property ordinals are 0-based, so ID goes to index 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer training_program_id = entity.getTraining_program_id();
        if (training_program_id != null) {
            stmt.bindLong(2, training_program_id);
        }
 
        Integer member_id = entity.getMember_id();
        if (member_id != null) {
            stmt.bindLong(3, member_id);
        }
 
        Integer training_programfeedback_id = entity.getTraining_programfeedback_id();
        if (training_programfeedback_id != null) {
            stmt.bindLong(4, training_programfeedback_id);
        }
 
        Integer progress = entity.getProgress();
        if (progress != null) {
            stmt.bindLong(5, progress);
        }
 
        // Dates are bound as epoch milliseconds from getTime(), matching the INTEGER column and
        // the new Date(long) that readEntity rebuilds.
        java.util.Date start_date = entity.getStart_date();
        if (start_date != null) {
            stmt.bindLong(6, start_date.getTime());
        }
 
        java.util.Date end_date = entity.getEnd_date();
        if (end_date != null) {
            stmt.bindLong(7, end_date.getTime());
        }
 
        java.util.Date stop_date = entity.getStop_date();
        if (stop_date != null) {
            stmt.bindLong(8, stop_date.getTime());
        }
 
        java.util.Date creation_date = entity.getCreation_date();
        if (creation_date != null) {
            stmt.bindLong(9, creation_date.getTime());
        }
 
        java.util.Date modification_date = entity.getModification_date();
        if (modification_date != null) {
            stmt.bindLong(10, modification_date.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Integer is_in_program_list = entity.getIs_in_program_list();
        if (is_in_program_list != null) {
            stmt.bindLong(12, is_in_program_list);
        }
 
        java.util.Date member_session_calibration_modification_date = entity.getMember_session_calibration_modification_date();
        if (member_session_calibration_modification_date != null) {
            stmt.bindLong(13, member_session_calibration_modification_date.getTime());
        }
 
        Integer progression = entity.getProgression();
        if (progression != null) {
            stmt.bindLong(14, progression);
        }
 
        java.util.Date purchase_date = entity.getPurchase_date();
        if (purchase_date != null) {
            stmt.bindLong(15, purchase_date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so the key sits at
        // offset + 0; a NULL ID gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MemberProgram readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity from the row, passing the constructor arguments in column order;
        // each NULL column becomes null rather than 0 or the epoch date, so for example a NULL
        // STATUS at offset + 10 leaves status null.
        MemberProgram entity = new MemberProgram( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // training_program_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // member_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // training_programfeedback_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // progress
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // start_date
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // end_date
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // stop_date
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // creation_date
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // modification_date
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // is_in_program_list
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // member_session_calibration_modification_date
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // progression
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)) // purchase_date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemberProgram entity, int offset) {
        // Refreshes an existing entity in place and overwrites every field, setting it to null
        // where the column is NULL, so no value from the entity's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTraining_program_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMember_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTraining_programfeedback_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setProgress(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStart_date(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setEnd_date(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setStop_date(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setCreation_date(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setModification_date(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setIs_in_program_list(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMember_session_calibration_modification_date(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setProgression(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setPurchase_date(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MemberProgram entity, long rowId) {
        // Because ID is the rowid alias, the rowid returned by the insert is the key; writing it
        // back lets an entity inserted with a null ID be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MemberProgram entity) {
        // A null entity gives a null key rather than throwing; a non-null entity that has no ID
        // yet also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Maps MemberExercise objects to and from rows of the member_exercises SQLite table for greenDAO's
 * AbstractDao, keyed by a Long id. Several places follow one column order, from id to
 * exercise_group: the Properties ordinals, the column order in createTable, the bind indexes in
 * bindValues and the cursor offsets in both readEntity methods. A column added or moved must
 * therefore be changed in all four places together. Dates are kept as INTEGER milliseconds, and
 * nulls pass through as SQL NULL both ways. getMaxId adds a raw query on the DAO's database for
 * the largest id.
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
 * DAO for table "member_exercises".
*/
public class MemberExerciseDao extends AbstractDao<MemberExercise, Long> {

    public static final String TABLENAME = "member_exercises";

    /**
     * Properties of entity MemberExercise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position. It matches the cursor offset in
         * readEntity and, plus one, the bind index in bindValues; true marks id as the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Member_session_id = new Property(1, Integer.class, "member_session_id", false, "MEMBER_SESSION_ID");
        public final static Property Training_exercise_id = new Property(2, Integer.class, "training_exercise_id", false, "TRAINING_EXERCISE_ID");
        public final static Property Rank = new Property(3, Integer.class, "rank", false, "RANK");
        public final static Property Creation_date = new Property(4, Date.class, "creation_date", false, "CREATION_DATE");
        public final static Property Modification_date = new Property(5, Date.class, "modification_date", false, "MODIFICATION_DATE");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property Nb_rounds = new Property(7, Integer.class, "nb_rounds", false, "NB_ROUNDS");
        public final static Property Exercise_group = new Property(8, String.class, "exercise_group", false, "EXERCISE_GROUP");
    };


    public MemberExerciseDao(DaoConfig config) {
        super(config);
    }
    
    public MemberExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'member_exercises' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'MEMBER_SESSION_ID' INTEGER," + // 1: member_session_id
                "'TRAINING_EXERCISE_ID' INTEGER," + // 2: training_exercise_id
                "'RANK' INTEGER," + // 3: rank
                "'CREATION_DATE' INTEGER," + // 4: creation_date
                "'MODIFICATION_DATE' INTEGER," + // 5: modification_date
                "'STATUS' INTEGER," + // 6: status
                "'NB_ROUNDS' INTEGER," + // 7: nb_rounds
                "'EXERCISE_GROUP' TEXT);"); // 8: exercise_group
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'member_exercises'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MemberExercise entity) {
        // The statement is reused across entities, so old bindings are cleared first. Any field
        // that is null below is then left unbound and written as NULL, not as the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one more than the Property ordinal, so id goes to
            // parameter 1 and exercise_group to parameter 9.
            stmt.bindLong(1, id);
        }
 
        Integer member_session_id = entity.getMember_session_id();
        if (member_session_id != null) {
            stmt.bindLong(2, member_session_id);
        }
 
        Integer training_exercise_id = entity.getTraining_exercise_id();
        if (training_exercise_id != null) {
            stmt.bindLong(3, training_exercise_id);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(4, rank);
        }
 
        java.util.Date creation_date = entity.getCreation_date();
        if (creation_date != null) {
            // Dates are stored as milliseconds since the epoch; a Date of 1000 ms becomes the
            // INTEGER 1000, which readEntity turns back into new Date(1000).
            stmt.bindLong(5, creation_date.getTime());
        }
 
        java.util.Date modification_date = entity.getModification_date();
        if (modification_date != null) {
            stmt.bindLong(6, modification_date.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        Integer nb_rounds = entity.getNb_rounds();
        if (nb_rounds != null) {
            stmt.bindLong(8, nb_rounds);
        }
 
        String exercise_group = entity.getExercise_group();
        if (exercise_group != null) {
            stmt.bindString(9, exercise_group);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the id is read from
        // offset + 0; a NULL id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MemberExercise readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity from columns offset through offset + 8 in Property order, and each
        // NULL column becomes a null field instead of a zero or empty value.
        MemberExercise entity = new MemberExercise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // member_session_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // training_exercise_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // rank
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // creation_date
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // modification_date
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // nb_rounds
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // exercise_group
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemberExercise entity, int offset) {
        // Uses the same mapping as the constructor form, but fills an existing entity in place and
        // overwrites every field, setting it to null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMember_session_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTraining_exercise_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRank(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCreation_date(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setModification_date(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNb_rounds(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setExercise_group(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MemberExercise entity, long rowId) {
        // After an insert, the row id SQLite assigned is copied into the entity, so the entity
        // carries its new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MemberExercise entity) {
        // A null entity gives a null key instead of throwing.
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
    
    /**
     * Reads the largest id with SELECT MAX(id) on this DAO's database. The aggregate yields a
     * single row, so the loop runs once and res takes its first column; res keeps its starting 0
     * if the cursor has no row.
     */
    public int getMaxId() {
        String selectQuery = "SELECT MAX(id) AS max_id FROM " + MemberExerciseDao.TABLENAME;
        Cursor c = db.rawQuery(selectQuery, null);
        
        int res = 0;
 
        if (c.moveToFirst()) {
            do {
                res = c.getInt(0);
            } while (c.moveToNext());
        }
        // The value is already copied into res, so the cursor can be closed before returning.
        c.close();
        
        return res;
    }

}

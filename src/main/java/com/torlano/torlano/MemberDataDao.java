/*
 * Maps MemberData objects to the four-column "member_datas" table for greenDAO in the same way as
 * MemberDao: property index, create order, bind position minus one and cursor offset line up for
 * id, member_exercise_id, type and value. getMaxId adds a raw query for the highest stored id.
 */
package com.torlano.torlano;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "member_datas".
*/
public class MemberDataDao extends AbstractDao<MemberData, Long> {

    public static final String TABLENAME = "member_datas";

    /**
     * Properties of entity MemberData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary key at index 0; the other three columns are plain values.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Typed Integer in Java, unlike the Long id, and bound with bindLong after unboxing.
         */
        public final static Property Member_exercise_id = new Property(1, Integer.class, "member_exercise_id", false, "MEMBER_EXERCISE_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
    };


    public MemberDataDao(DaoConfig config) {
        super(config);
    }
    
    public MemberDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // e.g. ifNotExists false on an existing table makes SQLite fail; true leaves the table as
        // it is.
        db.execSQL("CREATE TABLE " + constraint + "'member_datas' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'MEMBER_EXERCISE_ID' INTEGER," + // 1: member_exercise_id
                "'TYPE' TEXT," + // 2: type
                "'VALUE' TEXT);"); // 3: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'member_datas'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MemberData entity) {
        // Cleared so a null field binds NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are index + 1; a null id leaves SQLite to assign one on insert.
            stmt.bindLong(1, id);
        }
 
        Integer member_exercise_id = entity.getMember_exercise_id();
        if (member_exercise_id != null) {
            stmt.bindLong(2, member_exercise_id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key read at offset + 0; offset is where these columns start in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MemberData readEntity(Cursor cursor, int offset) {
        // isNull checks keep SQL NULL as Java null instead of reading 0.
        MemberData entity = new MemberData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // member_exercise_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemberData entity, int offset) {
        // Same mapping, written into an existing object; NULL columns set fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMember_exercise_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MemberData entity, long rowId) {
        // The rowid of the insert becomes the id, so the object maps to its new row from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MemberData entity) {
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
     * Returns the highest id in the table, and 0 when the table is empty.
     */
    public int getMaxId() {
        // MAX gives one row, holding NULL (read as 0) on an empty table.
        String selectQuery = "SELECT MAX(id) AS max_id FROM " + MemberDataDao.TABLENAME;
        // The query takes no arguments, so the selection-args array is null.
        Cursor c = db.rawQuery(selectQuery, null);

        int res = 0;

        // The loop body runs for the single row; res takes its column 0, max_id.
        if (c.moveToFirst()) {
            do {
                res = c.getInt(0);
            } while (c.moveToNext());
        }
        // Closed once the value is read, before returning.
        c.close();

        return res;
    }

}

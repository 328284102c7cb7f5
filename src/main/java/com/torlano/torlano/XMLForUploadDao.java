/*
 * Maps XMLForUpload to the SQLite table xml_for_uploads through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues writes an entity into statement
 * parameters 1 to 3. readKey and readEntity read cursor columns offset+0 to offset+2. The column
 * order must match in Properties, the CREATE TABLE text, bindValues and readEntity.
 */
package com.torlano.torlano;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "xml_for_uploads".
*/
public class XMLForUploadDao extends AbstractDao<XMLForUpload, Long> {

    public static final String TABLENAME = "xml_for_uploads";

    /**
     * Properties of entity XMLForUpload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets used in readEntity; the bind indexes in
         * bindValues are the same positions plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Membersession_id = new Property(1, Integer.class, "membersession_id", false, "MEMBERSESSION_ID");
        public final static Property Xml = new Property(2, String.class, "xml", false, "XML");
    };


    public XMLForUploadDao(DaoConfig config) {
        super(config);
    }
    
    public XMLForUploadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false and the table already present, SQLite rejects the statement and
        // execSQL throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'xml_for_uploads' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'MEMBERSESSION_ID' INTEGER," + // 1: membersession_id
                "'XML' TEXT);"); // 2: xml
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'xml_for_uploads'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, XMLForUpload entity) {
        // The statement is reused, and a null field is skipped rather than bound. Clearing first
        // makes that parameter NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the parameter NULL, so the INTEGER PRIMARY KEY column takes a new
            // rowid from SQLite.
            stmt.bindLong(1, id);
        }
 
        Integer membersession_id = entity.getMembersession_id();
        if (membersession_id != null) {
            stmt.bindLong(2, membersession_id);
        }
 
        String xml = entity.getXml();
        if (xml != null) {
            stmt.bindString(3, xml);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column at offset is read; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public XMLForUpload readEntity(Cursor cursor, int offset) {
        XMLForUpload entity = new XMLForUpload( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // membersession_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // xml
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, XMLForUpload entity, int offset) {
        // Overwrites every field of an existing entity in the same column order as the constructor
        // version.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMembersession_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setXml(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(XMLForUpload entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so the returned rowid is the ID value itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(XMLForUpload entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows by key.
        return true;
    }
    
}

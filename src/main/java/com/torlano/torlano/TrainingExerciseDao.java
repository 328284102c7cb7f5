/*
 * Stores TrainingExercise objects in one SQLite table through greenDAO's AbstractDao. bindValues
 * copies the getters into a statement, readEntity builds or refills an object from a cursor row,
 * and readKey and getKey expose the Long ID that the base class uses as key. The Properties
 * ordinals are the shared contract: they give both the cursor offset (offset + ordinal) and the
 * statement parameter (ordinal + 1), and createTable declares the 24 columns in that same order.
 * Dates become epoch milliseconds and masses_distribution a REAL. updateStatus changes a single
 * column by raw SQL without going through an entity.
 */
package com.torlano.torlano;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "training_exercises".
*/
public class TrainingExerciseDao extends AbstractDao<TrainingExercise, Long> {

    /**
     * The literal table name is repeated in createTable and dropTable, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "training_exercises";

    /**
     * Properties of entity TrainingExercise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Marked as primary key by the fourth argument; ordinal 0 is the column readKey reads at
         * offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Video = new Property(3, String.class, "video", false, "VIDEO");
        /**
         * Difficulty is text in this table, unlike the INTEGER difficulty column of
         * member_sessions.
         */
        public final static Property Difficulty = new Property(4, String.class, "difficulty", false, "DIFFICULTY");
        /**
         * MemberSession filters its exercise lists on this value; an exercise whose TYPE is NULL
         * is left out of those lists entirely.
         */
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Is_crossfit = new Property(6, Integer.class, "is_crossfit", false, "IS_CROSSFIT");
        public final static Property Equipment_level = new Property(7, String.class, "equipment_level", false, "EQUIPMENT_LEVEL");
        public final static Property Muscular_system = new Property(8, String.class, "muscular_system", false, "MUSCULAR_SYSTEM");
        public final static Property Basic = new Property(9, Integer.class, "basic", false, "BASIC");
        public final static Property File_thumbnail_1 = new Property(10, String.class, "file_thumbnail_1", false, "FILE_THUMBNAIL_1");
        public final static Property File_thumbnail_2 = new Property(11, String.class, "file_thumbnail_2", false, "FILE_THUMBNAIL_2");
        public final static Property File_anatomy = new Property(12, String.class, "file_anatomy", false, "FILE_ANATOMY");
        public final static Property File_icon = new Property(13, Integer.class, "file_icon", false, "FILE_ICON");
        public final static Property Member_id = new Property(14, Integer.class, "member_id", false, "MEMBER_ID");
        public final static Property Reference = new Property(15, Integer.class, "reference", false, "REFERENCE");
        public final static Property Slug = new Property(16, String.class, "slug", false, "SLUG");
        /**
         * Declared as Date but kept in an INTEGER column as milliseconds, like modification_date.
         */
        public final static Property Creation_date = new Property(17, java.util.Date.class, "creation_date", false, "CREATION_DATE");
        public final static Property Modification_date = new Property(18, java.util.Date.class, "modification_date", false, "MODIFICATION_DATE");
        public final static Property Status = new Property(19, Integer.class, "status", false, "STATUS");
        /**
         * The only Double property; it maps to a REAL column and is bound with bindDouble and read
         * with getDouble.
         */
        public final static Property Masses_distribution = new Property(20, Double.class, "masses_distribution", false, "MASSES_DISTRIBUTION");
        public final static Property Asymmetric_type = new Property(21, Integer.class, "asymmetric_type", false, "ASYMMETRIC_TYPE");
        public final static Property File_thumbnail_3 = new Property(22, String.class, "file_thumbnail_3", false, "FILE_THUMBNAIL_3");
        /**
         * Ordinal 23 is the last one, so it becomes statement parameter 24 and cursor column
         * offset + 23.
         */
        public final static Property File_thumbnail_4 = new Property(23, String.class, "file_thumbnail_4", false, "FILE_THUMBNAIL_4");
    };


    /**
     * Both constructors only pass their arguments on to AbstractDao.
     */
    public TrainingExerciseDao(DaoConfig config) {
        super(config);
    }
    
    public TrainingExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL throw
        // android.database.SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY is SQLite's rowid, so inserting a NULL ID lets SQLite assign
        // one; the column order below has to follow the ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'training_exercises' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'DESCRIPTION' TEXT," + // 2: description
                "'VIDEO' TEXT," + // 3: video
                "'DIFFICULTY' TEXT," + // 4: difficulty
                "'TYPE' TEXT," + // 5: type
                "'IS_CROSSFIT' INTEGER," + // 6: is_crossfit
                "'EQUIPMENT_LEVEL' TEXT," + // 7: equipment_level
                "'MUSCULAR_SYSTEM' TEXT," + // 8: muscular_system
                "'BASIC' INTEGER," + // 9: basic
                "'FILE_THUMBNAIL_1' TEXT," + // 10: file_thumbnail_1
                "'FILE_THUMBNAIL_2' TEXT," + // 11: file_thumbnail_2
                "'FILE_ANATOMY' TEXT," + // 12: file_anatomy
                "'FILE_ICON' INTEGER," + // 13: file_icon
                "'MEMBER_ID' INTEGER," + // 14: member_id
                "'REFERENCE' INTEGER," + // 15: reference
                "'SLUG' TEXT," + // 16: slug
                "'CREATION_DATE' INTEGER," + // 17: creation_date
                "'MODIFICATION_DATE' INTEGER," + // 18: modification_date
                "'STATUS' INTEGER," + // 19: status
                "'MASSES_DISTRIBUTION' REAL," + // 20: masses_distribution
                "'ASYMMETRIC_TYPE' INTEGER," + // 21: asymmetric_type
                "'FILE_THUMBNAIL_3' TEXT," + // 22: file_thumbnail_3
                "'FILE_THUMBNAIL_4' TEXT);"); // 23: file_thumbnail_4
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table deletes every stored exercise; with ifExists false, a missing table
        // makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'training_exercises'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TrainingExercise entity) {
        // The same compiled statement serves many entities, so clearing first turns every null
        // field skipped below into NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, which lets SQLite choose the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            // Parameter number is ordinal plus one because SQLite counts parameters from 1: name
            // is ordinal 1, so parameter 2.
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(4, video);
        }
 
        String difficulty = entity.getDifficulty();
        if (difficulty != null) {
            stmt.bindString(5, difficulty);
        }
 
        String type = entity.getType();
        if (type != null) {
            // TYPE is stored as given; a null type leaves the column NULL.
            stmt.bindString(6, type);
        }
 
        Integer is_crossfit = entity.getIs_crossfit();
        if (is_crossfit != null) {
            // Integer values are widened to long for bindLong and read back with getInt.
            stmt.bindLong(7, is_crossfit);
        }
 
        String equipment_level = entity.getEquipment_level();
        if (equipment_level != null) {
            stmt.bindString(8, equipment_level);
        }
 
        String muscular_system = entity.getMuscular_system();
        if (muscular_system != null) {
            stmt.bindString(9, muscular_system);
        }
 
        Integer basic = entity.getBasic();
        if (basic != null) {
            stmt.bindLong(10, basic);
        }
 
        String file_thumbnail_1 = entity.getFile_thumbnail_1();
        if (file_thumbnail_1 != null) {
            stmt.bindString(11, file_thumbnail_1);
        }
 
        String file_thumbnail_2 = entity.getFile_thumbnail_2();
        if (file_thumbnail_2 != null) {
            stmt.bindString(12, file_thumbnail_2);
        }
 
        String file_anatomy = entity.getFile_anatomy();
        if (file_anatomy != null) {
            stmt.bindString(13, file_anatomy);
        }
 
        Integer file_icon = entity.getFile_icon();
        if (file_icon != null) {
            stmt.bindLong(14, file_icon);
        }
 
        Integer member_id = entity.getMember_id();
        if (member_id != null) {
            stmt.bindLong(15, member_id);
        }
 
        Integer reference = entity.getReference();
        if (reference != null) {
            stmt.bindLong(16, reference);
        }
 
        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(17, slug);
        }
 
        java.util.Date creation_date = entity.getCreation_date();
        if (creation_date != null) {
            // A Date becomes epoch milliseconds: getTime() of 5000 is stored as 5000 and read back
            // as new Date(5000).
            stmt.bindLong(18, creation_date.getTime());
        }
 
        java.util.Date modification_date = entity.getModification_date();
        if (modification_date != null) {
            stmt.bindLong(19, modification_date.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(20, status);
        }
 
        Double masses_distribution = entity.getMasses_distribution();
        if (masses_distribution != null) {
            // bindDouble unboxes the Double, so only the non-null branch can reach this call.
            stmt.bindDouble(21, masses_distribution);
        }
 
        Integer asymmetric_type = entity.getAsymmetric_type();
        if (asymmetric_type != null) {
            stmt.bindLong(22, asymmetric_type);
        }
 
        String file_thumbnail_3 = entity.getFile_thumbnail_3();
        if (file_thumbnail_3 != null) {
            stmt.bindString(23, file_thumbnail_3);
        }
 
        String file_thumbnail_4 = entity.getFile_thumbnail_4();
        if (file_thumbnail_4 != null) {
            // Parameter 24 is the last; adding a column means a new ordinal, a new bind here, a
            // new cursor read and a new column in createTable, all at the same position.
            stmt.bindString(24, file_thumbnail_4);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first of this entity's columns in the cursor, so a row with other columns
        // in front is still read correctly; a NULL ID gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TrainingExercise readEntity(Cursor cursor, int offset) {
        // The 24 constructor arguments are read in ordinal order, and each NULL column becomes a
        // null field rather than 0, 0.0 or empty text.
        TrainingExercise entity = new TrainingExercise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // video
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // difficulty
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // is_crossfit
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // equipment_level
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // muscular_system
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // basic
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // file_thumbnail_1
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // file_thumbnail_2
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // file_anatomy
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // file_icon
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // member_id
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // reference
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // slug
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // creation_date
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // modification_date
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // status
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // masses_distribution
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // asymmetric_type
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // file_thumbnail_3
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // file_thumbnail_4
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrainingExercise entity, int offset) {
        // Refills an existing object in place with the same column-to-field mapping instead of
        // allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVideo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDifficulty(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // A NULL TYPE is restored as a null type, which makes MemberSession skip this exercise.
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIs_crossfit(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setEquipment_level(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMuscular_system(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBasic(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFile_thumbnail_1(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFile_thumbnail_2(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFile_anatomy(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFile_icon(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setMember_id(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setReference(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setSlug(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCreation_date(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setModification_date(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setStatus(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        // getDouble reads the REAL column; a NULL stays null rather than 0.0.
        entity.setMasses_distribution(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setAsymmetric_type(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setFile_thumbnail_3(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setFile_thumbnail_4(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TrainingExercise entity, long rowId) {
        // For this INTEGER PRIMARY KEY table the insert's rowid is the ID, so the key chosen by
        // SQLite ends up on the entity and is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TrainingExercise entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because TrainingExercise has a setId, so the key can be written back into the
        // object.
        return true;
    }
    
    /**
     * Sets the status of one exercise; the row stays in the table.
     */
    public void updateStatus(int id, int status) {
        // status and id go through execSQL's bind array rather than into the SQL text; only the
        // table constant is concatenated. The change goes straight to the table, so a
        // TrainingExercise already in memory keeps its old status until it is read again, and an
        // id with no matching row changes nothing without any error.
        db.execSQL("UPDATE '" + TABLENAME + "' SET STATUS=? WHERE ID=?", new Object[] { status, id });
    }

}

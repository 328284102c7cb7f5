/*
 * Maps TrainingProgram objects to rows of the training_programs SQLite table, for greenDAO's
 * AbstractDao, which runs the queries and calls these hooks. Properties gives each of the 36
 * columns an ordinal, and createTable lays the columns out in that same order. bindValues writes
 * an entity's fields to statement parameters ordinal + 1, and both readEntity methods read cursor
 * columns offset + ordinal. These three places must stay in step: adding, removing or reordering a
 * column means changing every one of them. The key is the Long id, and the Date fields are stored
 * as INTEGER milliseconds.
 */
package com.torlano.torlano;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "training_programs".
*/
public class TrainingProgramDao extends AbstractDao<TrainingProgram, Long> {

    /**
     * createTable and dropTable repeat this name as a literal rather than using the constant, so
     * renaming the table means editing all three places.
     */
    public static final String TABLENAME = "training_programs";

    /**
     * Properties of entity TrainingProgram.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, field name, primary-key flag and column
         * name. Id is the only property whose flag is true. QueryBuilder calls such as
         * orderAsc(Properties.Level, Properties.Id) refer to these constants, so their column
         * names must match the ones in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Label = new Property(1, String.class, "label", false, "LABEL");
        /**
         * Holds the goal category id; its text label is stored in column 22. Each program row
         * carries both the id and the label.
         */
        public final static Property Training_goalcategory_id = new Property(2, Integer.class, "training_goalcategory_id", false, "TRAINING_GOALCATEGORY_ID");
        /**
         * Holds a program id, not a member id. TrainingProgramUtils treats it as the parent
         * program's id, looks it up among the loaded programs, and fills it from a nested parent
         * when it is null before saving.
         */
        public final static Property Training_program_id = new Property(3, Integer.class, "training_program_id", false, "TRAINING_PROGRAM_ID");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        /**
         * Level is an Integer column that can be null, so an ordering by it also meets rows with a
         * NULL level.
         */
        public final static Property Level = new Property(5, Integer.class, "level", false, "LEVEL");
        public final static Property Frequency = new Property(6, Integer.class, "frequency", false, "FREQUENCY");
        public final static Property Nb_weeks = new Property(7, Integer.class, "nb_weeks", false, "NB_WEEKS");
        public final static Property Nb_weeks_min = new Property(8, Integer.class, "nb_weeks_min", false, "NB_WEEKS_MIN");
        public final static Property Difficulty = new Property(9, String.class, "difficulty", false, "DIFFICULTY");
        public final static Property Visibility = new Property(10, String.class, "visibility", false, "VISIBILITY");
        public final static Property Is_flexible = new Property(11, Integer.class, "is_flexible", false, "IS_FLEXIBLE");
        public final static Property Days = new Property(12, String.class, "days", false, "DAYS");
        public final static Property Model_id = new Property(13, Integer.class, "model_id", false, "MODEL_ID");
        public final static Property File_thumbnail = new Property(14, String.class, "file_thumbnail", false, "FILE_THUMBNAIL");
        public final static Property Slug = new Property(15, String.class, "slug", false, "SLUG");
        public final static Property Social_team_id = new Property(16, Integer.class, "social_team_id", false, "SOCIAL_TEAM_ID");
        /**
         * The Java type is Date, but the column is INTEGER. bindValues stores getTime() in
         * milliseconds, and readEntity rebuilds the Date from that long. A value written in
         * another format would not read back correctly.
         */
        public final static Property Creation_date = new Property(17, java.util.Date.class, "creation_date", false, "CREATION_DATE");
        public final static Property Modification_date = new Property(18, java.util.Date.class, "modification_date", false, "MODIFICATION_DATE");
        /**
         * TrainingProgramUtils.deletePrograms sets this to 0 instead of deleting the row, and
         * loadProgramsFromDatabase skips rows with status 0. A NULL status counts as not deleted.
         */
        public final static Property Status = new Property(19, Integer.class, "status", false, "STATUS");
        public final static Property Is_in_program_list = new Property(20, Integer.class, "is_in_program_list", false, "IS_IN_PROGRAM_LIST");
        public final static Property Store_product_ref = new Property(21, String.class, "store_product_ref", false, "STORE_PRODUCT_REF");
        public final static Property Training_goalcategory_label = new Property(22, String.class, "training_goalcategory_label", false, "TRAINING_GOALCATEGORY_LABEL");
        /**
         * Is_purchased and Store_price are local state. TrainingProgramUtils.savePrograms copies
         * the stored values onto incoming catalog data before insertOrReplace, so a synchro does
         * not reset them. A null Is_purchased is turned into 0 there.
         */
        public final static Property Is_purchased = new Property(23, Integer.class, "is_purchased", false, "IS_PURCHASED");
        public final static Property Store_price = new Property(24, String.class, "store_price", false, "STORE_PRICE");
        public final static Property Has_warmup = new Property(25, Integer.class, "has_warmup", false, "HAS_WARMUP");
        public final static Property Has_abdos = new Property(26, Integer.class, "has_abdos", false, "HAS_ABDOS");
        public final static Property Uses_traction = new Property(27, Integer.class, "uses_traction", false, "USES_TRACTION");
        public final static Property Uses_dips = new Property(28, Integer.class, "uses_dips", false, "USES_DIPS");
        public final static Property Uses_kettlebell = new Property(29, Integer.class, "uses_kettlebell", false, "USES_KETTLEBELL");
        public final static Property Has_circuit = new Property(30, Integer.class, "has_circuit", false, "HAS_CIRCUIT");
        public final static Property Has_strength = new Property(31, Integer.class, "has_strength", false, "HAS_STRENGTH");
        public final static Property Has_hiit = new Property(32, Integer.class, "has_hiit", false, "HAS_HIIT");
        public final static Property Has_tabata = new Property(33, Integer.class, "has_tabata", false, "HAS_TABATA");
        public final static Property Has_challenge = new Property(34, Integer.class, "has_challenge", false, "HAS_CHALLENGE");
        public final static Property Description_mobile = new Property(35, String.class, "description_mobile", false, "DESCRIPTION_MOBILE");
    };


    /**
     * Builds a DAO without a session. AbstractDao takes the table and statements from config.
     */
    public TrainingProgramDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the other constructor, but it also gives AbstractDao the session it belongs to.
     */
    public TrainingProgramDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the SQL begins "CREATE TABLE IF NOT EXISTS 'training_programs'
        // ("; with false, it begins "CREATE TABLE 'training_programs' (" and fails if the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals, because the cursor reads rely on
        // position. ID is an SQLite INTEGER PRIMARY KEY, so it aliases the rowid. An insert with a
        // NULL id therefore gets a new rowid, which updateKeyAfterInsert copies back onto the
        // entity. Only ID has a constraint; every other column may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'training_programs' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'LABEL' TEXT," + // 1: label
                "'TRAINING_GOALCATEGORY_ID' INTEGER," + // 2: training_goalcategory_id
                "'TRAINING_PROGRAM_ID' INTEGER," + // 3: training_program_id
                "'DESCRIPTION' TEXT," + // 4: description
                "'LEVEL' INTEGER," + // 5: level
                "'FREQUENCY' INTEGER," + // 6: frequency
                "'NB_WEEKS' INTEGER," + // 7: nb_weeks
                "'NB_WEEKS_MIN' INTEGER," + // 8: nb_weeks_min
                "'DIFFICULTY' TEXT," + // 9: difficulty
                "'VISIBILITY' TEXT," + // 10: visibility
                "'IS_FLEXIBLE' INTEGER," + // 11: is_flexible
                "'DAYS' TEXT," + // 12: days
                "'MODEL_ID' INTEGER," + // 13: model_id
                "'FILE_THUMBNAIL' TEXT," + // 14: file_thumbnail
                "'SLUG' TEXT," + // 15: slug
                "'SOCIAL_TEAM_ID' INTEGER," + // 16: social_team_id
                "'CREATION_DATE' INTEGER," + // 17: creation_date
                "'MODIFICATION_DATE' INTEGER," + // 18: modification_date
                "'STATUS' INTEGER," + // 19: status
                "'IS_IN_PROGRAM_LIST' INTEGER," + // 20: is_in_program_list
                "'STORE_PRODUCT_REF' TEXT," + // 21: store_product_ref
                "'TRAINING_GOALCATEGORY_LABEL' TEXT," + // 22: training_goalcategory_label
                "'IS_PURCHASED' INTEGER," + // 23: is_purchased
                "'STORE_PRICE' TEXT," + // 24: store_price
                "'HAS_WARMUP' INTEGER," + // 25: has_warmup
                "'HAS_ABDOS' INTEGER," + // 26: has_abdos
                "'USES_TRACTION' INTEGER," + // 27: uses_traction
                "'USES_DIPS' INTEGER," + // 28: uses_dips
                "'USES_KETTLEBELL' INTEGER," + // 29: uses_kettlebell
                "'HAS_CIRCUIT' INTEGER," + // 30: has_circuit
                "'HAS_STRENGTH' INTEGER," + // 31: has_strength
                "'HAS_HIIT' INTEGER," + // 32: has_hiit
                "'HAS_TABATA' INTEGER," + // 33: has_tabata
                "'HAS_CHALLENGE' INTEGER," + // 34: has_challenge
                "'DESCRIPTION_MOBILE' TEXT);"); // 35: description_mobile
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this runs "DROP TABLE IF EXISTS 'training_programs'", which does
        // nothing when the table is missing. With false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'training_programs'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TrainingProgram entity) {
        // Each null field below is skipped rather than bound, so its parameter must already be
        // NULL. Clearing first makes sure a reused statement does not keep the previous entity's
        // value at that index.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }
 
        // Integer fields are bound with bindLong. The int widens to long, and the column stays
        // INTEGER.
        Integer training_goalcategory_id = entity.getTraining_goalcategory_id();
        if (training_goalcategory_id != null) {
            stmt.bindLong(3, training_goalcategory_id);
        }
 
        Integer training_program_id = entity.getTraining_program_id();
        if (training_program_id != null) {
            stmt.bindLong(4, training_program_id);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(6, level);
        }
 
        Integer frequency = entity.getFrequency();
        if (frequency != null) {
            stmt.bindLong(7, frequency);
        }
 
        Integer nb_weeks = entity.getNb_weeks();
        if (nb_weeks != null) {
            stmt.bindLong(8, nb_weeks);
        }
 
        Integer nb_weeks_min = entity.getNb_weeks_min();
        if (nb_weeks_min != null) {
            stmt.bindLong(9, nb_weeks_min);
        }
 
        String difficulty = entity.getDifficulty();
        if (difficulty != null) {
            stmt.bindString(10, difficulty);
        }
 
        String visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindString(11, visibility);
        }
 
        Integer is_flexible = entity.getIs_flexible();
        if (is_flexible != null) {
            stmt.bindLong(12, is_flexible);
        }
 
        String days = entity.getDays();
        if (days != null) {
            stmt.bindString(13, days);
        }
 
        Integer model_id = entity.getModel_id();
        if (model_id != null) {
            stmt.bindLong(14, model_id);
        }
 
        String file_thumbnail = entity.getFile_thumbnail();
        if (file_thumbnail != null) {
            stmt.bindString(15, file_thumbnail);
        }
 
        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(16, slug);
        }
 
        Integer social_team_id = entity.getSocial_team_id();
        if (social_team_id != null) {
            stmt.bindLong(17, social_team_id);
        }
 
        // Example: a date of 1000 ms after the epoch is stored as the integer 1000 in parameter
        // 18, which is ordinal 17 plus one.
        java.util.Date creation_date = entity.getCreation_date();
        if (creation_date != null) {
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
 
        Integer is_in_program_list = entity.getIs_in_program_list();
        if (is_in_program_list != null) {
            stmt.bindLong(21, is_in_program_list);
        }
 
        String store_product_ref = entity.getStore_product_ref();
        if (store_product_ref != null) {
            stmt.bindString(22, store_product_ref);
        }
 
        // The goal category label goes in parameter 23, next to store_product_ref in parameter 22,
        // following the ordinals and not the order of the getters in the entity.
        String training_goalcategory_label = entity.getTraining_goalcategory_label();
        if (training_goalcategory_label != null) {
            stmt.bindString(23, training_goalcategory_label);
        }
 
        Integer is_purchased = entity.getIs_purchased();
        if (is_purchased != null) {
            stmt.bindLong(24, is_purchased);
        }
 
        String store_price = entity.getStore_price();
        if (store_price != null) {
            stmt.bindString(25, store_price);
        }
 
        Integer has_warmup = entity.getHas_warmup();
        if (has_warmup != null) {
            stmt.bindLong(26, has_warmup);
        }
 
        Integer has_abdos = entity.getHas_abdos();
        if (has_abdos != null) {
            stmt.bindLong(27, has_abdos);
        }
 
        Integer uses_traction = entity.getUses_traction();
        if (uses_traction != null) {
            stmt.bindLong(28, uses_traction);
        }
 
        Integer uses_dips = entity.getUses_dips();
        if (uses_dips != null) {
            stmt.bindLong(29, uses_dips);
        }
 
        Integer uses_kettlebell = entity.getUses_kettlebell();
        if (uses_kettlebell != null) {
            stmt.bindLong(30, uses_kettlebell);
        }
 
        Integer has_circuit = entity.getHas_circuit();
        if (has_circuit != null) {
            stmt.bindLong(31, has_circuit);
        }
 
        Integer has_strength = entity.getHas_strength();
        if (has_strength != null) {
            stmt.bindLong(32, has_strength);
        }
 
        Integer has_hiit = entity.getHas_hiit();
        if (has_hiit != null) {
            stmt.bindLong(33, has_hiit);
        }
 
        Integer has_tabata = entity.getHas_tabata();
        if (has_tabata != null) {
            stmt.bindLong(34, has_tabata);
        }
 
        Integer has_challenge = entity.getHas_challenge();
        if (has_challenge != null) {
            stmt.bindLong(35, has_challenge);
        }
 
        // Parameter 36 is the last one, for ordinal 35. The statement expects exactly 36
        // parameters, in the order of createTable.
        String description_mobile = entity.getDescription_mobile();
        if (description_mobile != null) {
            stmt.bindString(36, description_mobile);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row; it is 0 for a plain
        // query. A NULL ID gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TrainingProgram readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the ordinals 0 to 35. Each isNull check keeps a NULL
        // column as null instead of reading it as a number. This lets callers such as
        // TrainingProgramUtils tell a missing value apart from 0, for example a missing status
        // from the deleted status 0.
        TrainingProgram entity = new TrainingProgram( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // training_goalcategory_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // training_program_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // level
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // frequency
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // nb_weeks
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // nb_weeks_min
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // difficulty
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // visibility
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // is_flexible
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // days
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // model_id
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // file_thumbnail
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // slug
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // social_team_id
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // creation_date
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // modification_date
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // status
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // is_in_program_list
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // store_product_ref
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // training_goalcategory_label
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // is_purchased
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // store_price
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // has_warmup
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // has_abdos
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // uses_traction
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // uses_dips
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // uses_kettlebell
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // has_circuit
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // has_strength
            cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32), // has_hiit
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // has_tabata
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // has_challenge
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35) // description_mobile
        );
        // The new entity is returned as is. Related fields such as the parent program and member
        // programs are not set here; TrainingProgramUtils attaches them after loading.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrainingProgram entity, int offset) {
        // Fills an existing instance instead of building one, so references held elsewhere see the
        // stored values. Every one of the 36 fields is overwritten, and NULL columns set their
        // fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTraining_goalcategory_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTraining_program_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLevel(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setFrequency(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNb_weeks(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setNb_weeks_min(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDifficulty(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVisibility(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIs_flexible(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDays(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setModel_id(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setFile_thumbnail(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSlug(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSocial_team_id(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        // Creation and modification dates are rebuilt from milliseconds, the reverse of
        // bindValues.
        entity.setCreation_date(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setModification_date(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setStatus(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setIs_in_program_list(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setStore_product_ref(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setTraining_goalcategory_label(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setIs_purchased(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setStore_price(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setHas_warmup(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setHas_abdos(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setUses_traction(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setUses_dips(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setUses_kettlebell(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setHas_circuit(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setHas_strength(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setHas_hiit(cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32));
        entity.setHas_tabata(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
        entity.setHas_challenge(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        // This is the last setter. It must use offset + 35, matching the position of
        // DESCRIPTION_MOBILE in createTable.
        entity.setDescription_mobile(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TrainingProgram entity, long rowId) {
        // The rowId is the one SQLite returns for the insert. Because ID aliases the rowid, the
        // two are equal. For example, an entity inserted with a null id that gets row 42 now has
        // getId() 42, so later updates and loads find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TrainingProgram entity) {
        // A null entity gives a null key instead of throwing. An entity that has not been inserted
        // yet also gives null, through its null id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao's update() run on these entities.
        // TrainingProgramUtils.deletePrograms relies on update to write status 0.
        return true;
    }
    
}

package com.torlano.torlano;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs. The database itself comes from the bundled
 * asset (TorlanoDatabase), so nothing in the app calls createAllTables.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MemberDao.createTable(db, ifNotExists);
        TrainingExerciseDao.createTable(db, ifNotExists);
        MemberDataDao.createTable(db, ifNotExists);
        MemberExerciseDao.createTable(db, ifNotExists);
        MemberSessionDao.createTable(db, ifNotExists);
        TrainingProgramDao.createTable(db, ifNotExists);
        MemberProgramDao.createTable(db, ifNotExists);
        XMLForUploadDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MemberDao.dropTable(db, ifExists);
        TrainingExerciseDao.dropTable(db, ifExists);
        MemberDataDao.dropTable(db, ifExists);
        MemberExerciseDao.dropTable(db, ifExists);
        MemberSessionDao.dropTable(db, ifExists);
        TrainingProgramDao.dropTable(db, ifExists);
        MemberProgramDao.dropTable(db, ifExists);
        XMLForUploadDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MemberDao.class);
        registerDaoClass(TrainingExerciseDao.class);
        registerDaoClass(MemberDataDao.class);
        registerDaoClass(MemberExerciseDao.class);
        registerDaoClass(MemberSessionDao.class);
        registerDaoClass(TrainingProgramDao.class);
        registerDaoClass(MemberProgramDao.class);
        registerDaoClass(XMLForUploadDao.class);
    }
    
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

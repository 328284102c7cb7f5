/*
 * Builds the greenDAO entry point over an open database: the constructor registers each DAO class
 * so the base master keeps a config per class in daoConfigMap, and newSession passes those configs
 * to a DaoSession on the same database.
 */
package com.torlano.torlano;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs. The database itself comes from the bundled
 * asset (TorlanoDatabase).
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 4;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // A DAO class not registered here gets no config, so no session built from this master can
        // hand it out.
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
        // Session scope: within one session, loading the same key twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

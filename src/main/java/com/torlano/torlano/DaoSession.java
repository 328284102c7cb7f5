/*
 * Builds one greenDAO session. For each of the eight entity DAOs, it clones the config from
 * daoConfigMap, gives the clone an identity scope of the requested type, creates the DAO from that
 * config and this session, and registers the DAO under its entity class. Cloning keeps this
 * session's identity scopes apart from those of other sessions built from the same map. clear()
 * empties all eight scopes, and the getters expose the DAOs.
 */
package com.torlano.torlano;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's own copies of the DAO configs, and each holds the identity scope
     * that clear() empties.
     */
    private final DaoConfig memberDaoConfig;
    private final DaoConfig trainingExerciseDaoConfig;
    private final DaoConfig memberDataDaoConfig;
    private final DaoConfig memberExerciseDaoConfig;
    private final DaoConfig memberSessionDaoConfig;
    private final DaoConfig trainingProgramDaoConfig;
    private final DaoConfig memberProgramDaoConfig;
    private final DaoConfig xMLForUploadDaoConfig;

    private final MemberDao memberDao;
    private final TrainingExerciseDao trainingExerciseDao;
    private final MemberDataDao memberDataDao;
    private final MemberExerciseDao memberExerciseDao;
    private final MemberSessionDao memberSessionDao;
    private final TrainingProgramDao trainingProgramDao;
    private final MemberProgramDao memberProgramDao;
    private final XMLForUploadDao xMLForUploadDao;

    /**
     * daoConfigMap must hold an entry for each of the eight DAO classes. A missing entry yields
     * null, and the clone() call then throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // All scopes are set up before any DAO is built, because a greenDAO DAO takes its identity
        // scope from its config when it is constructed.
        memberDaoConfig = daoConfigMap.get(MemberDao.class).clone();
        memberDaoConfig.initIdentityScope(type);

        trainingExerciseDaoConfig = daoConfigMap.get(TrainingExerciseDao.class).clone();
        trainingExerciseDaoConfig.initIdentityScope(type);

        memberDataDaoConfig = daoConfigMap.get(MemberDataDao.class).clone();
        memberDataDaoConfig.initIdentityScope(type);

        memberExerciseDaoConfig = daoConfigMap.get(MemberExerciseDao.class).clone();
        memberExerciseDaoConfig.initIdentityScope(type);

        memberSessionDaoConfig = daoConfigMap.get(MemberSessionDao.class).clone();
        memberSessionDaoConfig.initIdentityScope(type);

        trainingProgramDaoConfig = daoConfigMap.get(TrainingProgramDao.class).clone();
        trainingProgramDaoConfig.initIdentityScope(type);

        memberProgramDaoConfig = daoConfigMap.get(MemberProgramDao.class).clone();
        memberProgramDaoConfig.initIdentityScope(type);

        xMLForUploadDaoConfig = daoConfigMap.get(XMLForUploadDao.class).clone();
        xMLForUploadDaoConfig.initIdentityScope(type);

        memberDao = new MemberDao(memberDaoConfig, this);
        trainingExerciseDao = new TrainingExerciseDao(trainingExerciseDaoConfig, this);
        memberDataDao = new MemberDataDao(memberDataDaoConfig, this);
        memberExerciseDao = new MemberExerciseDao(memberExerciseDaoConfig, this);
        memberSessionDao = new MemberSessionDao(memberSessionDaoConfig, this);
        trainingProgramDao = new TrainingProgramDao(trainingProgramDaoConfig, this);
        memberProgramDao = new MemberProgramDao(memberProgramDaoConfig, this);
        xMLForUploadDao = new XMLForUploadDao(xMLForUploadDaoConfig, this);

        // Registration maps each entity class to its DAO, and AbstractDaoSession's generic insert,
        // update, load and delete methods look up the DAO by the entity's class.
        registerDao(Member.class, memberDao);
        registerDao(TrainingExercise.class, trainingExerciseDao);
        registerDao(MemberData.class, memberDataDao);
        registerDao(MemberExercise.class, memberExerciseDao);
        registerDao(MemberSession.class, memberSessionDao);
        registerDao(TrainingProgram.class, trainingProgramDao);
        registerDao(MemberProgram.class, memberProgramDao);
        registerDao(XMLForUpload.class, xMLForUploadDao);
    }
    
    /**
     * Drops every cached entity, so later loads read rows from the database again; objects already
     * handed out are left as they are.
     */
    public void clear() {
        memberDaoConfig.getIdentityScope().clear();
        trainingExerciseDaoConfig.getIdentityScope().clear();
        memberDataDaoConfig.getIdentityScope().clear();
        memberExerciseDaoConfig.getIdentityScope().clear();
        memberSessionDaoConfig.getIdentityScope().clear();
        trainingProgramDaoConfig.getIdentityScope().clear();
        memberProgramDaoConfig.getIdentityScope().clear();
        xMLForUploadDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO built in the constructor, so repeated calls return the
     * same instance.
     */
    public MemberDao getMemberDao() {
        return memberDao;
    }

    public TrainingExerciseDao getTrainingExerciseDao() {
        return trainingExerciseDao;
    }

    public MemberDataDao getMemberDataDao() {
        return memberDataDao;
    }

    public MemberExerciseDao getMemberExerciseDao() {
        return memberExerciseDao;
    }

    public MemberSessionDao getMemberSessionDao() {
        return memberSessionDao;
    }

    public TrainingProgramDao getTrainingProgramDao() {
        return trainingProgramDao;
    }

    public MemberProgramDao getMemberProgramDao() {
        return memberProgramDao;
    }

    public XMLForUploadDao getXMLForUploadDao() {
        return xMLForUploadDao;
    }

}

package com.torlano.torlano.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torlano.torlano.DaoSession;
import com.torlano.torlano.DatabaseManager;
import com.torlano.torlano.MemberData;
import com.torlano.torlano.MemberDataDao;
import com.torlano.torlano.MemberExercise;
import com.torlano.torlano.MemberExerciseDao;
import com.torlano.torlano.MemberSession;
import com.torlano.torlano.MemberSessionDao;
import com.torlano.torlano.TorlanoApplication;

import java.util.ArrayList;
import java.util.List;

public class MemberSessionUtils {

	/**
	 * True when an exercise of the session belongs to that group (case ignored). The exercises
	 * are the session's own list, read from the database first if the session has none yet.
	 */
	public static boolean isGroupInMemberSession(MemberSession session, String group) {
		if (session == null || group == null)
			return false;
		if (session.getMemberExerciseList() == null && TorlanoApplication.getApp() != null)
			session.getExerciseListExceptGlobal(TorlanoApplication.getApp());
		List<MemberExercise> exercises = session.getMemberExerciseList();
		if (exercises == null)
			return false;
		for (MemberExercise e : exercises) {
			if (e != null && group.equalsIgnoreCase(e.getExercise_group()))
				return true;
		}
		return false;
	}

	/**
	 * Deletes the session row, its member exercises and their member datas. Exceptions reach the
	 * caller, whose transaction then rolls back.
	 */
	public static void deleteSessionFromDB(Context ctx, MemberSession session) {
		if (session == null || session.getId() == null)
			return;
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		SQLiteDatabase db = dao.getDatabase();
		db.beginTransaction();
		try {
			deleteExercisesOfSession(dao, session.getId());
			dao.getMemberSessionDao().deleteByKey(session.getId());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the session with its exercises and their datas, linking each child to its parent.
	 * Rows with the same ids are replaced, and the children the session had in the database are
	 * dropped first. A session without an exercise list keeps its stored children. Exceptions
	 * reach the caller, whose transaction then rolls back.
	 */
	public static void saveFullMemberSessionToDatabase(Context ctx, MemberSession session) {
		if (session == null)
			return;
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		SQLiteDatabase db = dao.getDatabase();
		MemberExerciseDao exercise_dao = dao.getMemberExerciseDao();
		MemberDataDao data_dao = dao.getMemberDataDao();
		db.beginTransaction();
		try {
			dao.getMemberSessionDao().insertOrReplace(session);

			List<MemberExercise> exercises = session.getMemberExerciseList();
			if (exercises != null) {
				deleteExercisesOfSession(dao, session.getId());
				for (MemberExercise exercise : exercises) {
					if (exercise == null)
						continue;
					exercise.setMember_session_id(session.getId().intValue());
					if (exercise.getId() != null)
						deleteDatasOfExercise(dao, exercise.getId());
					exercise_dao.insertOrReplace(exercise);

					List<MemberData> datas = exercise.getMemberDataList();
					if (datas == null)
						continue;
					for (MemberData data : datas) {
						if (data == null)
							continue;
						data.setMember_exercise_id(exercise.getId().intValue());
						data_dao.insertOrReplace(data);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static int getMaxId(Context ctx) {
		return DatabaseManager.getDatabaseSession(ctx).getMemberSessionDao().getMaxId();
	}

	/**
	 * The planned sessions (checked == 2) of a member program, by date ascending. Never null.
	 */
	public static List<MemberSession> findMemberSessionsPlannedForMemberProgramId(Context ctx, Long memberProgramId) {
		if (memberProgramId == null)
			return new ArrayList<MemberSession>();
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		List<MemberSession> sessions = dao.getMemberSessionDao().queryBuilder()
				.where(MemberSessionDao.Properties.Member_program_id.eq(memberProgramId),
						MemberSessionDao.Properties.Checked.eq(2))
				.orderAsc(MemberSessionDao.Properties.Date)
				.list();
		return sessions != null ? sessions : new ArrayList<MemberSession>();
	}

	private static void deleteExercisesOfSession(DaoSession dao, Long sessionId) {
		MemberExerciseDao exercise_dao = dao.getMemberExerciseDao();
		List<MemberExercise> exercises = exercise_dao.queryBuilder()
				.where(MemberExerciseDao.Properties.Member_session_id.eq(sessionId))
				.list();
		for (MemberExercise exercise : exercises) {
			if (exercise.getId() != null)
				deleteDatasOfExercise(dao, exercise.getId());
		}
		exercise_dao.deleteInTx(exercises);
	}

	private static void deleteDatasOfExercise(DaoSession dao, Long exerciseId) {
		MemberDataDao data_dao = dao.getMemberDataDao();
		data_dao.deleteInTx(data_dao.queryBuilder()
				.where(MemberDataDao.Properties.Member_exercise_id.eq(exerciseId))
				.list());
	}
}

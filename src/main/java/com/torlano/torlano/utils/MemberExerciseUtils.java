/*
 * Returns the highest member exercise id stored, read through the database session's member
 * exercise DAO.
 */
package com.torlano.torlano.utils;

import android.content.Context;

import com.torlano.torlano.DatabaseManager;

public class MemberExerciseUtils {

	public static int getMaxId(Context ctx) {
		return DatabaseManager.getDatabaseSession(ctx).getMemberExerciseDao().getMaxId();
	}
}

/*
 * Static helpers around training exercises: loading one by id, building a short French summary of
 * a member's exercise, and applying a server synchronisation to the local database. For
 * synchronisation, getLastSynchroDate supplies the timestamp to ask from and setLastSynchroDate
 * stores a new one. parseExercisesToInsert and parseExercisesToUpdate turn the server's XML into
 * TrainingExercise objects. addExercises, updateExercises and deleteExercises write those changes
 * through the shared DAO session. Adding or updating an exercise also calls checkThumbnail for
 * each of its four thumbnail names, which starts a background download only when neither a bundled
 * drawable nor a stored file exists.
 */
package com.torlano.torlano;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torlano.torlano.utils.FileUtils;
import com.torlano.torlano.utils.TimeUtils;
import com.torlano.torlano.utils.XMLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class ExerciseUtils {
	
	
	/**
	 * Looks up the row whose Id equals exercise_id through the shared DAO session; greenDAO's
	 * unique() returns null when no row matches.
	 */
	public static TrainingExercise loadExerciseWithID(Context ctx, int exercise_id) {
		// Load Exercises
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		TrainingExerciseDao edao = dao.getTrainingExerciseDao();
		TrainingExercise exercise = edao.queryBuilder().where(TrainingExerciseDao.Properties.Id.eq(exercise_id)).unique();
		
		return exercise;
	}
	
	/**
	 * Builds a one-line French summary: timed types get an optional "N x " prefix plus a short
	 * duration, load or body-weight types get the prefix plus a rep count, and a null exercise or
	 * any other type gives an empty string.
	 */
	public static String getMemberExerciseRepsWeightSummaryNewMethod(Context ctx, MemberExercise exercise) {
		String result;
		
		if (exercise == null) { return ""; }
		
		TrainingExercise exo = exercise.getExercise(ctx);
		boolean skipSeries = false;
		// The series prefix is dropped when the exercise runs in more than one round; null or 1
		// rounds keeps it, so 3 series of 12 reps gives "3 x 12 répétitions".
		if ((exercise.getNb_rounds() != null) && (exercise.getNb_rounds() > 1)) { skipSeries = true; }
		
		// Time
		if (exo.getType().equals(Constants.EXERCISE_TYPE_SHEATHING) ||
				exo.getType().equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_TIME)) {			
			int time = exercise.retrieveDuration(ctx);
			result = new String();
			if (skipSeries == false) {
				int num_rounds = exercise.retrieveNumberOfSeries(ctx);
				result += ( String.format( "%d x ", num_rounds) );
			}
			result += TimeUtils.getFormattedRestTimeShort(time);
		}	// Load or body
		else if (exo.getType().equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_LOAD) ||
				exo.getType().equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_BODY)) {
			float reps = exercise.retrieveFirstReps(ctx);
			boolean isCalibrated = exercise.retrieveIsCalibrated(ctx);
			boolean reps_are_int = false;
			int reps_int = (int) reps;
			// Reps are stored as a float; with no fractional part they print as an integer, so
			// 12.0 shows as 12, while 2.5 shows with one decimal, written 2,5 under the French
			// locale.
			if (reps_int == reps) { reps_are_int = true; }
			
			// An uncalibrated exercise shows the localized not-calibrated text, and a first rep
			// value of zero shows a fixed maximum-reps label instead of a count.
			if (!isCalibrated) { result = ctx.getString(R.string.not_calibrated); }
			else if (reps == 0.0f) { result = "Maximum de répétitions"; }
			else {
				result = new String();
				
				if (skipSeries == false) {
					int num_rounds = exercise.retrieveNumberOfSeries(ctx);
					result += ( String.format("%d x ", num_rounds));
				}
				
				if (reps_are_int) {
					// Singular wording is used only for exactly one rep.
					if (reps_int == 1) { result += (String.format(Locale.FRENCH, "%d répétition", reps_int )); }
					else { result += (String.format(Locale.FRENCH, "%d répétitions", reps_int )); }
				}
				else if (reps == 1.0f) { result += (String.format(Locale.FRENCH, "%.1f répétition", reps )); }
				else { result += (String.format(Locale.FRENCH, "%.1f répétitions", reps )); }
			}
		}
		else {
			result = "";
		}

		return result;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Returns the timestamp to synchronise from. While the version flag is unset it returns a
	 * fixed timestamp; when nothing is stored it returns the configured default; otherwise it
	 * returns the date saved by setLastSynchroDate. Either fallback sets the flag, so later calls
	 * fall through to the stored date.
	 */
	public static String getLastSynchroDate() {
		String res = AppSettings.getString("lastSynchroDate");
		
		if (AppSettings.getBoolean("trainingExercisesVersion2.1") == false) {
			AppSettings.setBoolean("trainingExercisesVersion2.1", true);
			res = "2014-03-31 12:00:00";
		}
		else if ("".equals(res)) { 
			res = WebServicesConfig.EXERCISES_SYNCHRO_DATE;
			AppSettings.setBoolean("trainingExercisesVersion2.1", true);
		}
		
		return res;
	}	
	
	public static void setLastSynchroDate(String date) {
		AppSettings.setString("lastSynchroDate", date);
	}
	
	/**
	 * Splits the XML into each element named tag, takes its inner content and reads it as a
	 * TrainingExercise with Simple XML in non-strict mode, so unknown elements are ignored; Date
	 * fields go through DateFormatTransformer. An element that throws is skipped so the rest still
	 * load, and no match yields an empty list.
	 */
	public static List<TrainingExercise> parseExercisesFromTag(String xml, String tag) {
		RegistryMatcher reg_matcher = new RegistryMatcher();
		reg_matcher.bind(Date.class, new DateFormatTransformer());
		Serializer serializer = new Persister(reg_matcher);
		
		List<TrainingExercise> list = new ArrayList<TrainingExercise>();
		List<String> subset_xml_list = XMLUtils.extractNamedTags(xml, tag);
		
		for (int i = 0 ; i < subset_xml_list.size() ; i++) {
			String subset_xml = XMLUtils.extractValueFromTag(subset_xml_list.get(i), tag);
			try {
				TrainingExercise exercise = serializer.read(TrainingExercise.class, subset_xml, false);
				if (exercise != null) { list.add(exercise); }
			} catch (Exception e) {
			}
		}
		
		return list;
	}	
	
	public static List<TrainingExercise> parseExercisesToUpdate(String xml) {
		return parseExercisesFromTag(xml, "modifyExerciseSynchroOperation");
	}
	
	public static List<TrainingExercise> parseExercisesToInsert(String xml) {
		return parseExercisesFromTag(xml, "addExerciseSynchroOperation");
	}	
	
	
	/**
	 * Marks each listed exercise with status 0 through updateStatus instead of removing its row;
	 * ids must parse as decimal integers, since parseInt throws on anything else and ends the
	 * loop.
	 */
	public static void deleteExercises(Context ctx, List<String> exercisesToDelete) {
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		TrainingExerciseDao exercise_dao = dao.getTrainingExerciseDao();
		
		for (String id : exercisesToDelete) {
			exercise_dao.updateStatus( Integer.parseInt(id), 0);
		}
	}
	
	/**
	 * Writes each exercise over its existing row, one transaction per exercise, then checks that
	 * each non-empty thumbnail name has an image; a failing thumbnail check is only logged and
	 * does not stop this update or the next ones.
	 */
	public static void updateExercises(final Context ctx, List<TrainingExercise> exercisesToUpdate) {
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		TrainingExerciseDao exercise_dao = dao.getTrainingExerciseDao();
		
		for (TrainingExercise e : exercisesToUpdate) {
			SQLiteDatabase db = dao.getDatabase();
			db.beginTransaction();
			try {
				exercise_dao.update(e);
				
				// Save thumbnails
				if ((e.getFile_thumbnail_1() != null) && (e.getFile_thumbnail_1().equals("") == false)) {
					try { checkThumbnail(ctx, WebServicesConfig.EXERCISE_IMAGE_URL_1, e.getFile_thumbnail_1(), Constants.EXERCISE_IMAGE_1); }
					catch(Exception ex) { ex.printStackTrace(); }
				}
				
				if ((e.getFile_thumbnail_2() != null) && (e.getFile_thumbnail_2().equals("") == false)) {
					try {	checkThumbnail(ctx, WebServicesConfig.EXERCISE_IMAGE_URL_2, e.getFile_thumbnail_2(), Constants.EXERCISE_IMAGE_2);	}
					catch(Exception ex) { ex.printStackTrace(); }
				}
				
				if ((e.getFile_thumbnail_3() != null) && (e.getFile_thumbnail_3().equals("") == false)) {
					try {	checkThumbnail(ctx, WebServicesConfig.EXERCISE_IMAGE_URL_3, e.getFile_thumbnail_3(), Constants.EXERCISE_IMAGE_3);	}
					catch(Exception ex) { ex.printStackTrace(); }
				}
				
				if ((e.getFile_thumbnail_4() != null) && (e.getFile_thumbnail_4().equals("") == false)) {
					try {	checkThumbnail(ctx, WebServicesConfig.EXERCISE_IMAGE_URL_4, e.getFile_thumbnail_4(), Constants.EXERCISE_IMAGE_4);	}
					catch(Exception ex) { ex.printStackTrace(); }
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		    db.setTransactionSuccessful();
		    db.endTransaction();
		}
	}
	
	/**
	 * Same flow as updateExercises, except that insertOrReplace adds the row or replaces one with
	 * the same key, so receiving an exercise that is already present does not fail.
	 */
	public static void addExercises(final Context ctx, List<TrainingExercise> exercisesToInsert) {
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		TrainingExerciseDao exercise_dao = dao.getTrainingExerciseDao();
		
		for (TrainingExercise e : exercisesToInsert) {
			SQLiteDatabase db = dao.getDatabase();
			db.beginTransaction();
			try {
				exercise_dao.insertOrReplace(e);
				
				// Save thumbnails
				if ((e.getFile_thumbnail_1() != null) && (e.getFile_thumbnail_1().equals("") == false)) {
					try { checkThumbnail(ctx, WebServicesConfig.EXERCISE_IMAGE_URL_1, e.getFile_thumbnail_1(), Constants.EXERCISE_IMAGE_1); }
					catch(Exception ex) { ex.printStackTrace(); }
				}
				
				if ((e.getFile_thumbnail_2() != null) && (e.getFile_thumbnail_2().equals("") == false)) {
					try {	checkThumbnail(ctx, WebServicesConfig.EXERCISE_IMAGE_URL_2, e.getFile_thumbnail_2(), Constants.EXERCISE_IMAGE_2);	}
					catch(Exception ex) { ex.printStackTrace(); }
				}
				
				if ((e.getFile_thumbnail_3() != null) && (e.getFile_thumbnail_3().equals("") == false)) {
					try {	checkThumbnail(ctx, WebServicesConfig.EXERCISE_IMAGE_URL_3, e.getFile_thumbnail_3(), Constants.EXERCISE_IMAGE_3);	}
					catch(Exception ex) { ex.printStackTrace(); }
				}
				
				if ((e.getFile_thumbnail_4() != null) && (e.getFile_thumbnail_4().equals("") == false)) {
					try {	checkThumbnail(ctx, WebServicesConfig.EXERCISE_IMAGE_URL_4, e.getFile_thumbnail_4(), Constants.EXERCISE_IMAGE_4);	}
					catch(Exception ex) { ex.printStackTrace(); }
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		    db.setTransactionSuccessful();
		    db.endTransaction();
		}
	}	
	
	
	/**
	 * Looks for a bundled drawable named tag plus the file name without its extension, so tag T
	 * and file x.png give Tx; getIdentifier returns 0 when no such drawable exists. Only then is
	 * the stored file tried, and only if that is missing too does a download start.
	 */
	public static void checkThumbnail(final Context ctx, final String url, final String fileThumbnail, final String tag) {
		// We check the image is available
		String drawableName = FileUtils.removeExtension(fileThumbnail);
		int resID = ctx.getResources().getIdentifier(tag + drawableName, "drawable", ctx.getPackageName());
		
		if (resID == 0) {
			Bitmap b = FileUtils.loadImageFromStorage(ctx, tag, fileThumbnail);
			if (b == null) {
				// The download runs on FileUtils.DownloadImageExecutor and its result is not used
				// here, so this method returns before the image is saved.
				new AsyncTask<Void, Void, Bitmap>() {
				      @Override
				      protected Bitmap doInBackground(Void... param) {
				    	  return FileUtils.downloadAndSaveBitmap(ctx, url, tag, fileThumbnail);
				      }
				}.executeOnExecutor(FileUtils.DownloadImageExecutor);
			}
		}
	}
	
	/**
	 * Maps the exercise group to a French display title; a null exercise, a null group or an
	 * unrecognised group gives the default training title, and the metcon group shares the
	 * challenge title.
	 */
	public static String getExerciseDescription(MemberExercise me) {
    	String res = "Entrainement";
    	
    	if ((me == null) || (me.getExercise_group() == null)) {
    		res = "Entrainement"; 
    	}
    	else if (me.getExercise_group().equals(Constants.EXERCISE_GROUP_ABS)) {
    		res = "Abdominaux"; 
    	}
    	else if (me.getExercise_group().equals(Constants.EXERCISE_GROUP_CHALLENGE)) {
    		res = "Challenge"; 
    	}
    	else if (me.getExercise_group().equals(Constants.EXERCISE_GROUP_HIIT)) {
    		res = "HIIT"; 
    	}
    	else if (me.getExercise_group().equals(Constants.EXERCISE_GROUP_METCON)) {
    		res = "Challenge"; 
    	}
    	else if (me.getExercise_group().equals(Constants.EXERCISE_GROUP_WARMUP)) {
    		res = "Echauffement"; 
    	}
    	else if (me.getExercise_group().equals(Constants.EXERCISE_GROUP_STRETCHING)) {
    		res = "Stretching"; 
    	}
    	
    	return res;
	}
}

package com.torlano.torlano;

import static com.torlano.torlano.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SynchroJobsTest {

	@Test
	public void firstSynchroBringsTheWholeCatalogAndLaterOnesWhatChangedAfterTheDateSentBack() throws Exception {
		StandIns.start();
		loggedIn(account("1"));
		ActivityController<ProgramsActivity> programs = Robolectric.buildActivity(ProgramsActivity.class).setup();

		String catalog = new String(Files.readAllBytes(Paths.get("stubs/webservice/catalog.xml")), "UTF-8");
		DaoSession db = DatabaseManager.getDatabaseSession(app());
		// Each expected count is the number of opening tags in the stub. Splitting on a tag gives
		// one piece more than it has occurrences, hence the minus one: three tags give four pieces
		// and a count of three.
		waitFor(() -> db.getTrainingExerciseDao().count() == catalog.split("<training_exercises ").length - 1
				&& db.getTrainingProgramDao().count() == catalog.split("<training_program ").length - 1);
		// The first and the fourth image of the push-up exercise must both exist as files, each
		// named by its prefix constant plus the file name.
		waitFor(() -> app().getFileStreamPath(Constants.EXERCISE_IMAGE_1 + "pompes_1.png").isFile()
				&& app().getFileStreamPath(Constants.EXERCISE_IMAGE_4 + "pompes_4.png").isFile());
		assertEquals("resttime", db.getTrainingExerciseDao().load(8L).getType());
		// The stored date is compared as a string. In this year-month-day hour format, string
		// order matches time order, so "greater" means the server sent back a later date.
		assertTrue(AppSettings.getString(AppSettings.LAST_EXERCISE_SYNCHRO_DATE).compareTo("2015-06-01 10:00:00") > 0);

		// On a device last in step on 2015-03-01, the next return brings the later deletion, and
		// not the catalog again.
		TrainingExercise squat = db.getTrainingExerciseDao().load(4L);
		// The renamed squat and program below would lose their local names if the whole catalog
		// were applied again.
		squat.setName("Squat d'ici");
		db.getTrainingExerciseDao().update(squat);
		TrainingProgram levelA = db.getTrainingProgramDao().load(1L);
		levelA.setLabel("Niveau d'ici");
		db.getTrainingProgramDao().update(levelA);
		// Row 30 exists only locally, with status 1, until the second sync changes it.
		TrainingExercise deleted = new TrainingExercise(30L);
		deleted.setStatus(1);
		db.getTrainingExerciseDao().insert(deleted);
		// With both dates rolled back, the next sync asks for changes after that point only.
		AppSettings.setString(AppSettings.LAST_EXERCISE_SYNCHRO_DATE, "2015-03-01 00:00:00");
		AppSettings.setString(AppSettings.LAST_PROGRAM_SYNCHRO_DATE, "2015-03-01 00:00:00");
		// Stopping and restarting the activity in the platform's lifecycle order runs the sync
		// again.
		programs.pause().stop().restart().start().resume();
		// The second sync counts as finished once both stored dates have left the rolled-back
		// year.
		waitFor(() -> !AppSettings.getString(AppSettings.LAST_EXERCISE_SYNCHRO_DATE).startsWith("2015")
				&& !AppSettings.getString(AppSettings.LAST_PROGRAM_SYNCHRO_DATE).startsWith("2015"));
		// Clearing the session drops its cached entities, so the loads below read what is stored
		// rather than the objects edited above.
		db.clear();
		assertEquals(Integer.valueOf(0), db.getTrainingExerciseDao().load(30L).getStatus());
		assertEquals("Squat d'ici", db.getTrainingExerciseDao().load(4L).getName());
		assertEquals("Niveau d'ici", db.getTrainingProgramDao().load(1L).getLabel());
	}
}

/*
 * Follows a program's end through Robolectric activities: saving its last session, the feedback
 * screen with its report and store prompt, failures on that screen, and what the programs screen
 * opens when no level is under way. Tests seed a member and read the planned sessions with sync.
 * They upload played copies of those sessions, then open the activity under test with an explicit
 * intent. The AppSettings values TRAINING_PROGRAM_COMPLETED and FEEDBACK_WAITING carry the end of
 * a program from the session save and the programs screen to ProgramFeedbackActivity.
 * StandIns.start runs before each test and JobSteps.settle after it.
 */
package com.torlano.torlano;

import static com.torlano.torlano.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgramEndJobsTest {

	@Before
	public void standIns() {
		StandIns.start();
	}

	@After
	public void settle() {
		// As an @After method it runs after every test, including one that fails.
		JobSteps.settle();
	}

	@Test
	public void savingTheLastSessionCompletesTheProgramAndOpensItsFeedback() {
		Member member = member("1", "1", "1-4");
		List<MemberSession> sessions = sync();
		// Three of the four sessions are uploaded first, so the one saved through
		// AfterSessionActivity is the program's last.
		for (int i = 0; i < 3; i++) {
			upload(member, played(sessions.get(i)));
		}
		AfterSessionActivity save = open(AfterSessionActivity.class, new Intent(app(), AfterSessionActivity.class)
				.putExtra("com.torlano.torlano.MEMBER_SESSION", played(sessions.get(3))));
		// The save button is found and pressed by its label.
		tap(save, "Enregistrer");

		ProgramsActivity programs = next(ProgramsActivity.class);
		Intent feedback = started(ProgramFeedbackActivity.class);
		// The feedback screen must receive the member program id shared by the sessions.
		int id = sessions.get(0).getMember_program_id().intValue();
		assertEquals(id, feedback.getIntExtra(ProgramFeedbackActivity.MESSAGE_PROGRAM_ID, 0));

		TrainingProgram levelA = (TrainingProgram) programs.adapter.getItem(0);
		assertEquals("niveau-a-3", levelA.getSlug());
		MemberProgram done = levelA.getAssociateMemberProgram();
		assertTrue(done.isCompleted());
		assertNotNull(done.getEnd_date());
		// A progression of 20 is shown as "20,0%" on the feedback report in the next test.
		assertEquals(20, done.getProgression().intValue());
		TextView subtitle = (TextView) programs.adapter.getView(0, null, programs.programsList).findViewById(R.id.textViewSubtitle);
		assertEquals("Programme terminé", subtitle.getText().toString());
	}

	@Test
	public void ratingTheProgramShowsItsReportSavesTheFeedbackAndOthersReadIt() {
		Member member = member("2", "1", "1-4");
		List<MemberSession> sessions = sync();
		for (MemberSession s : sessions) {
			upload(member, played(s));
		}
		int id = sessions.get(0).getMember_program_id().intValue();
		// as the last session's save and the programs screen's sync leave them
		AppSettings.setBoolean(AppSettings.TRAINING_PROGRAM_COMPLETED, true);
		AppSettings.setInt(AppSettings.FEEDBACK_WAITING, id);

		ProgramFeedbackActivity rate = open(ProgramFeedbackActivity.class, new Intent(app(), ProgramFeedbackActivity.class)
				.putExtra(ProgramFeedbackActivity.MESSAGE_PROGRAM_ID, id));
		// The report is filled in the background, so the test waits until the training count has
		// text.
		waitFor(() -> rate.textViewNumTrainings.length() > 0);
		// The report formats percentages with a comma as the decimal separator and one decimal.
		assertEquals("20,0%", rate.textViewProgress.getText().toString());
		assertEquals("50,0%", rate.textViewRespect.getText().toString());
		assertEquals("4", rate.textViewNumTrainings.getText().toString());

		// The save button stays hidden until the store row is tapped; the tap opens the store page
		// and reveals the program rating section.
		assertEquals(View.GONE, rate.buttonSave.getVisibility());
		rate.relativeLayoutFeedbackStore.performClick();
		assertEquals("market://details?id=com.torlano.torlano", shadowOf(rate).getNextStartedActivity().getDataString());
		assertEquals(View.VISIBLE, rate.relativeLayoutFeedbackProgram.getVisibility());

		// The nanoTime suffix makes the text unique, so the loop below finds this test's feedback
		// among those already on the service.
		String text = "Très bon niveau " + System.nanoTime();
		// The seek bar's progress of 4 is read back below as the feedback's fun value.
		rate.seekBarEval.setProgress(4);
		rate.editTextFeedback.setText(text);
		tap(rate, "Enregistrer");
		started(ProgramsActivity.class);
		// Saving clears FEEDBACK_WAITING back to 0.
		assertEquals(0, AppSettings.getInt(AppSettings.FEEDBACK_WAITING));

		TrainingProgram levelA = TrainingProgramUtils.loadTorlanoMethodProgramWithLevel(app(), Constants.METHOD_TORLANO_LEVEL_A_NEW, Constants.SEX_WOMEN, true);
		ProgramDetailsActivity details = open(ProgramDetailsActivity.class, new Intent(app(), ProgramDetailsActivity.class)
				.putExtra(ProgramDetailsActivity.MESSAGE_PROGRAM, levelA));
		waitFor(() -> details.feedbackRatingBar.getVisibility() == View.VISIBLE);
		// The button's count matches the number of feedbacks the details screen loaded.
		assertEquals("Voir les " + details.memberFeedbackList.size() + " avis", details.buttonProgramFeedback.getText().toString());
		details.buttonProgramFeedback.performClick();
		MemberFeedback mine = null;
		for (MemberFeedback f : started(ProgramMemberFeedbackActivity.class).<MemberFeedback>getParcelableArrayListExtra(ProgramDetailsActivity.MESSAGE_MEMBER_FEEDBACK_LIST)) {
			// mine keeps the last feedback whose text equals the one just saved.
			mine = text.equals(f.getMemberFeedbackValue()) ? f : mine;
		}
		assertEquals("Léa", mine.getMemberName());
		assertEquals(20.0, mine.getMemberProgressionValue(), 0.01);
		assertEquals(4, mine.getFun());
	}

	@Test
	public void aFailedReportOrSaveShowsTheRetryDialogAndGoesBackToThePrograms() {
		member("1", "1", "1-4");
		// The flag is reset first so the assertion below shows that the failure set it.
		ProgramsActivity.setNeedsToRefresh(false);
		// no program id: the stand-in refuses the report, and then the save
		ProgramFeedbackActivity rate = open(ProgramFeedbackActivity.class, new Intent(app(), ProgramFeedbackActivity.class));
		started(ProgramsActivity.class);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(retry).getMessage().toString().startsWith("Une erreur est survenue."));
		assertTrue(ProgramsActivity.needsToRefresh);

		// The first dialog is dismissed so the next assertions can tell that the save's failure
		// shows a new one.
		retry.dismiss();
		ProgramsActivity.setNeedsToRefresh(false);
		tap(rate, "Enregistrer");
		started(ProgramsActivity.class);
		assertNotSame(retry, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(ProgramsActivity.needsToRefresh);
	}

	/**
	 * The store prompt needs a completed program, an unrated version and 15 days since the last
	 * prompt; a tap on it rates the version.
	 */
	@Test
	public void theStorePromptComesAfterACompletedProgramEveryFifteenDaysUntilRated() {
		// The prompt's reference date is stored as APPIRATER_FIRST_USE_DATE in the preferences
		// file named after the package.
		SharedPreferences prefs = app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
		// Without a completed program there is no prompt; once the flag is set the first open
		// prompts, and an immediate second open does not.
		assertNull(prompt());
		AppSettings.setBoolean(AppSettings.TRAINING_PROGRAM_COMPLETED, true);
		assertNotNull(prompt());
		assertNull(prompt());
		long day = 24 * 3600 * 1000L;
		// Fourteen days back is still inside the 15-day gap, so no prompt; sixteen days back is
		// past it.
		prefs.edit().putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - 14 * day).commit();
		assertNull(prompt());
		prefs.edit().putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - 16 * day).commit();
		ProgramFeedbackActivity rate = prompt();
		// Tapping the store row rates the version and shows the save button; after that, even a
		// date 16 days back brings no prompt.
		rate.relativeLayoutFeedbackStore.performClick();
		assertEquals(View.VISIBLE, rate.buttonSave.getVisibility());
		prefs.edit().putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - 16 * day).commit();
		assertNull(prompt());
	}

	/**
	 * Opens the feedback screen with no intent, requires it to start ProgramsActivity, and returns
	 * the activity only when the store row is visible, otherwise null.
	 */
	private static ProgramFeedbackActivity prompt() {
		ProgramFeedbackActivity rate = open(ProgramFeedbackActivity.class, null);
		started(ProgramsActivity.class);
		return rate.relativeLayoutFeedbackStore.getVisibility() == View.VISIBLE ? rate : null;
	}

	@Test
	public void withNoLevelInProgressTheProgramsOpenTheNextLevelWhoseStartRunsTheGeneration() {
		Member member = member("1", "3", "1-4");
		// Every session is uploaded, so no level remains in progress when the programs screen
		// opens.
		for (MemberSession s : sync()) {
			upload(member, played(s));
		}
		open(ProgramsActivity.class, null);
		Intent nextLevel = started(ProgramDetailsActivity.class);
		assertEquals("niveau-1", ((TrainingProgram) nextLevel.getSerializableExtra(ProgramDetailsActivity.MESSAGE_PROGRAM)).getSlug());

		ProgramDetailsActivity details = open(ProgramDetailsActivity.class, nextLevel);
		details.findViewById(R.id.buttonStartMethod).performClick();
		ProgramNewLevelGeneration wizard = next(ProgramNewLevelGeneration.class);
		waitFor(() -> wizard.radioButton1.getVisibility() == View.VISIBLE);
		wizard.radioButton1.performClick();
		next(ProgramsActivity.class);
		Intent sessions = started(SessionsActivity.class);
		MemberProgram started = (MemberProgram) sessions.getSerializableExtra("com.torlano.torlano.MEMBER_PROGRAM");
		// The started member program points at training program 4 and has four planned sessions.
		assertEquals(4, started.getTraining_program_id().intValue());
		assertEquals(4, started.getMemberSessionPlannedList().size());
	}

	/**
	 * The next level the programs screen opens: the level program of the member's level and sex.
	 */
	@Test
	public void theNextLevelIsTheLevelProgramOfTheMembersLevelAndSex() {
		member("2", "2", "1-4");
		sync();
		String[] men = { "niveau-a-3", "niveau-a-4", "niveau-a-5", null, "niveau-1", "niveau-2", null };
		String[] women = { "niveau-a-f-3", "niveau-a-f-4", "niveau-a-f-5", null, "niveau-f-1", "niveau-f-2", null };
		// The level indexes the arrays at level + 3. For example, level -3 reads index 0,
		// "niveau-a-3", while levels 0 and 3 read indexes 3 and 6, which are null, meaning no
		// program is expected.
		for (int level = -3; level <= 3; level++) {
			assertEquals(men[level + 3], slug(TrainingProgramUtils.loadTorlanoMethodProgramWithLevel(app(), level, Constants.SEX_MEN, true)));
			assertEquals(women[level + 3], slug(TrainingProgramUtils.loadTorlanoMethodProgramWithLevel(app(), level, Constants.SEX_WOMEN, true)));
		}
	}

	/**
	 * Returns null for a null program so the comparison with the null entries holds.
	 */
	private static String slug(TrainingProgram program) {
		return program == null ? null : program.getSlug();
	}
}

package com.torlano.torlano;

import static com.torlano.torlano.ProgramEndSteps.app;
import static com.torlano.torlano.ProgramEndSteps.click;
import static com.torlano.torlano.ProgramEndSteps.idleUntil;
import static com.torlano.torlano.ProgramEndSteps.member;
import static com.torlano.torlano.ProgramEndSteps.next;
import static com.torlano.torlano.ProgramEndSteps.open;
import static com.torlano.torlano.ProgramEndSteps.played;
import static com.torlano.torlano.ProgramEndSteps.sync;
import static com.torlano.torlano.ProgramEndSteps.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgramEndJobsTest {

	@After
	public void settle() {
		ProgramEndSteps.settle();
	}

	@Test
	public void savingTheLastSessionCompletesTheProgramAndOpensItsFeedback() {
		Member member = member(Constants.SEX_MEN, 1);
		List<MemberSession> sessions = sync();
		for (int i = 0; i < 3; i++) {
			upload(member, sessions.get(i));
		}
		AfterSessionActivity save = open(AfterSessionActivity.class, new Intent(app(), AfterSessionActivity.class)
				.putExtra("com.torlano.torlano.MEMBER_SESSION", played(sessions.get(3))));
		click(save, "Enregistrer");

		ProgramsActivity programs = open(ProgramsActivity.class, next(save));
		Intent feedback = next(programs);
		assertEquals(ProgramFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		int id = sessions.get(0).getMember_program_id().intValue();
		assertEquals(id, feedback.getIntExtra(ProgramFeedbackActivity.MESSAGE_PROGRAM_ID, 0));

		TrainingProgram levelA = (TrainingProgram) programs.adapter.getItem(0);
		assertEquals("niveau-a-3", levelA.getSlug());
		MemberProgram done = levelA.getAssociateMemberProgram();
		assertTrue(done.isCompleted());
		assertNotNull(done.getEnd_date());
		assertEquals(20, done.getProgression().intValue());
		TextView subtitle = (TextView) programs.adapter.getView(0, null, programs.programsList).findViewById(R.id.textViewSubtitle);
		assertEquals("Programme terminé", subtitle.getText().toString());
	}

	@Test
	public void ratingTheProgramShowsItsReportSavesTheFeedbackAndOthersReadIt() {
		Member member = member(Constants.SEX_WOMEN, 1);
		List<MemberSession> sessions = sync();
		for (MemberSession s : sessions) {
			upload(member, s);
		}
		int id = sessions.get(0).getMember_program_id().intValue();
		// as the last session's save and the programs screen's sync leave them
		AppSettings.setBoolean(AppSettings.TRAINING_PROGRAM_COMPLETED, true);
		AppSettings.setInt(AppSettings.FEEDBACK_WAITING, id);

		ProgramFeedbackActivity rate = open(ProgramFeedbackActivity.class, new Intent(app(), ProgramFeedbackActivity.class)
				.putExtra(ProgramFeedbackActivity.MESSAGE_PROGRAM_ID, id));
		idleUntil(() -> rate.textViewNumTrainings.length() > 0);
		assertEquals("20,0%", rate.textViewProgress.getText().toString());
		assertEquals("50,0%", rate.textViewRespect.getText().toString());
		assertEquals("4", rate.textViewNumTrainings.getText().toString());

		assertEquals(View.GONE, rate.buttonSave.getVisibility());
		rate.relativeLayoutFeedbackStore.performClick();
		assertEquals("market://details?id=com.torlano.torlano", shadowOf(rate).getNextStartedActivity().getDataString());
		assertEquals(View.VISIBLE, rate.relativeLayoutFeedbackProgram.getVisibility());

		String text = "Très bon niveau " + System.nanoTime();
		rate.seekBarEval.setProgress(4);
		rate.editTextFeedback.setText(text);
		click(rate, "Enregistrer");
		assertEquals(ProgramsActivity.class.getName(), next(rate).getComponent().getClassName());
		assertEquals(0, AppSettings.getInt(AppSettings.FEEDBACK_WAITING));

		TrainingProgram levelA = TrainingProgramUtils.loadTorlanoMethodProgramWithLevel(app(), -3, Constants.SEX_WOMEN, true);
		ProgramDetailsActivity details = open(ProgramDetailsActivity.class, new Intent(app(), ProgramDetailsActivity.class)
				.putExtra(ProgramDetailsActivity.MESSAGE_PROGRAM, levelA));
		idleUntil(() -> details.feedbackRatingBar.getVisibility() == View.VISIBLE);
		assertEquals("Voir les " + details.memberFeedbackList.size() + " avis", details.buttonProgramFeedback.getText().toString());
		details.buttonProgramFeedback.performClick();
		MemberFeedback mine = null;
		for (MemberFeedback f : next(details).<MemberFeedback>getParcelableArrayListExtra(ProgramDetailsActivity.MESSAGE_MEMBER_FEEDBACK_LIST)) {
			mine = text.equals(f.getMemberFeedbackValue()) ? f : mine;
		}
		assertEquals("Léa", mine.getMemberName());
		assertEquals(20.0, mine.getMemberProgressionValue(), 0.01);
		assertEquals(4, mine.getFun());
	}

	@Test
	public void aFailedReportOrSaveShowsTheRetryDialogAndGoesBackToThePrograms() {
		member(Constants.SEX_MEN, 1);
		ProgramsActivity.setNeedsToRefresh(false);
		// no program id: the stand-in refuses the report, and then the save
		ProgramFeedbackActivity rate = open(ProgramFeedbackActivity.class, new Intent(app(), ProgramFeedbackActivity.class));
		assertEquals(ProgramsActivity.class.getName(), next(rate).getComponent().getClassName());
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(retry).getMessage().toString().startsWith("Une erreur est survenue."));
		assertTrue(ProgramsActivity.needsToRefresh);

		retry.dismiss();
		ProgramsActivity.setNeedsToRefresh(false);
		click(rate, "Enregistrer");
		assertEquals(ProgramsActivity.class.getName(), next(rate).getComponent().getClassName());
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
		StandIns.start();
		SharedPreferences prefs = app().getSharedPreferences(app().getPackageName(), 0);
		assertNull(prompt());
		AppSettings.setBoolean(AppSettings.TRAINING_PROGRAM_COMPLETED, true);
		assertNotNull(prompt());
		assertNull(prompt());
		long day = 24 * 3600 * 1000L;
		prefs.edit().putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - 14 * day).commit();
		assertNull(prompt());
		prefs.edit().putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - 16 * day).commit();
		ProgramFeedbackActivity rate = prompt();
		rate.relativeLayoutFeedbackStore.performClick();
		assertEquals(View.VISIBLE, rate.buttonSave.getVisibility());
		prefs.edit().putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - 16 * day).commit();
		assertNull(prompt());
	}

	private static ProgramFeedbackActivity prompt() {
		ProgramFeedbackActivity rate = open(ProgramFeedbackActivity.class, null);
		next(rate);
		return rate.relativeLayoutFeedbackStore.getVisibility() == View.VISIBLE ? rate : null;
	}

	@Test
	public void withNoLevelInProgressTheProgramsOpenTheNextLevelWhoseStartRunsTheGeneration() {
		Member member = member(Constants.SEX_MEN, 3);
		for (MemberSession s : sync()) {
			upload(member, s);
		}
		Intent nextLevel = next(open(ProgramsActivity.class, new Intent(app(), ProgramsActivity.class)));
		assertEquals(ProgramDetailsActivity.class.getName(), nextLevel.getComponent().getClassName());
		assertEquals("niveau-1", ((TrainingProgram) nextLevel.getSerializableExtra(ProgramDetailsActivity.MESSAGE_PROGRAM)).getSlug());

		ProgramDetailsActivity details = open(ProgramDetailsActivity.class, nextLevel);
		details.findViewById(R.id.buttonStartMethod).performClick();
		ProgramNewLevelGeneration wizard = open(ProgramNewLevelGeneration.class, next(details));
		idleUntil(() -> wizard.radioButton1.getVisibility() == View.VISIBLE);
		wizard.radioButton1.performClick();
		Intent sessions = next(open(ProgramsActivity.class, next(wizard)));
		assertEquals(SessionsActivity.class.getName(), sessions.getComponent().getClassName());
		MemberProgram started = (MemberProgram) sessions.getSerializableExtra("com.torlano.torlano.MEMBER_PROGRAM");
		assertEquals(4, started.getTraining_program_id().intValue());
		assertEquals(4, started.getMemberSessionPlannedList().size());
	}

	/**
	 * The next level the programs screen opens: the level program of the member's level and sex.
	 */
	@Test
	public void theNextLevelIsTheLevelProgramOfTheMembersLevelAndSex() {
		member(Constants.SEX_WOMEN, 2);
		sync();
		String[] men = { "niveau-a-3", "niveau-a-4", "niveau-a-5", null, "niveau-1", "niveau-2", null };
		String[] women = { "niveau-a-f-3", "niveau-a-f-4", "niveau-a-f-5", null, "niveau-f-1", "niveau-f-2", null };
		for (int level = -3; level <= 3; level++) {
			assertEquals(men[level + 3], slug(TrainingProgramUtils.loadTorlanoMethodProgramWithLevel(app(), level, Constants.SEX_MEN, true)));
			assertEquals(women[level + 3], slug(TrainingProgramUtils.loadTorlanoMethodProgramWithLevel(app(), level, Constants.SEX_WOMEN, true)));
		}
	}

	private static String slug(TrainingProgram program) {
		return program == null ? null : program.getSlug();
	}
}

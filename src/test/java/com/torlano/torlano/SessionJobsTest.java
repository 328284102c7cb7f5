/*
 * Follows one program session by session through Robolectric activities, using the JobSteps
 * helpers with the services StandIns.start sets up before each test. Navigation runs from
 * ProgramsActivity to SessionsActivity to NextTrainingActivity for the preview. From there the go
 * button leads to CalibrationActivity for the briefing, then to GoActivity, and after playing to
 * AfterSessionActivity. Saving queues the session's XML in the upload DAO under the session id and
 * returns to ProgramsActivity. That screen sends the queue when online, and the service's results
 * change the loads of the next sessions. Tests toggle the network through the ConnectivityManager
 * shadow to check offline behaviour.
 */
package com.torlano.torlano;

import static com.torlano.torlano.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torlano.torlano.utils.TimeUtils;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Following a program session by session: the sessions screen, a late
 * program, the preview, the briefing, and saving a session with its upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	@Before
	public void standIns() {
		StandIns.start();
	}

	@Test
	public void theSessionsOfAProgramOnlyTheFirstStartableAndAPaidProgramsRestriction() throws Exception {
		Member m = member("1", "1", "1-2-3-4-5-6-0");
		SessionsActivity s = sessions();
		assertNotNull(((ImageView) s.findViewById(R.id.imageViewProgram)).getDrawable());
		assertEquals(10, ((SaundProgressBar) s.findViewById(R.id.programProgressBar)).getProgress());
		assertEquals("0%", text(s, R.id.textViewPercentProgress));
		assertEquals("Évaluation", text(row(s.sessionsList, 0), R.id.textViewTitle));
		assertEquals("Aujourd'hui", text(row(s.sessionsList, 0), R.id.textViewSubtitle));
		assertEquals("13", text(row(s.sessionsList, 0), R.id.textViewTime));
		assertEquals("Demain", text(row(s.sessionsList, 1), R.id.textViewSubtitle));
		assertEquals(4, s.sessionsList.getCount());

		// Only the first row can start: the second row's preview has no go button, while the
		// first's has one.
		click(s.sessionsList, 1);
		assertNull(next(NextTrainingActivity.class).getWindow().getDecorView().findViewById(R.id.action_go_image_button));
		click(s.sessionsList, 0);
		assertNotNull(next(NextTrainingActivity.class).getWindow().getDecorView().findViewById(R.id.action_go_image_button));

		s.findViewById(R.id.relativeLayoutHeader).performClick();
		Intent details = shadowOf(s).getNextStartedActivity();
		assertEquals(ProgramDetailsActivity.class.getName(), details.getComponent().getClassName());
		// A default of true means an absent extra would fail, so the header must set the flag to
		// false explicitly.
		assertFalse(details.getBooleanExtra("com.torlano.torlano.VIA_PROGRAMS_ACTIVITY", true));

		// A paid program the member has not bought (opened as after its generation): its later
		// sessions show their restriction instead of opening.
		generate(m, "force-et-volume");
		// The program to push makes the programs screen open that program's sessions by itself.
		listed(new Intent().putExtra(ProgramsActivity.MESSAGE_TRAINING_PROGRAM_TO_PUSH, "force-et-volume"));
		SessionsActivity paid = next(SessionsActivity.class);
		click(paid.sessionsList, 1);
		// A locked row starts no activity and shows the purchase alert instead.
		assertNull(shadowOf(paid).getNextStartedActivity());
		assertEquals("Achetez ce programme pour accéder à cette séance.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The first session of the unpurchased program still opens its preview.
		click(paid.sessionsList, 0);
		next(NextTrainingActivity.class);
	}

	@Test
	public void aLateProgramIsPlannedAgainFromTodayAndReopened() throws Exception {
		member("1", "1", "1-2-3-4-5-6-0");
		ProgramsActivity p = listed(null);
		// Days went by: the first two planned sessions are past.
		List<MemberSession> planned = ((TrainingProgram) p.adapter.getItem(0)).getAssociateMemberProgram().getMemberSessionList();
		for (MemberSession late : planned.subList(0, 2)) {
			// Three days is 3 × 24 × 3600 × 1000L = 259,200,000 ms; each of the first two sessions
			// moves back by that much.
			late.setDate(new Date(late.getDate().getTime() - 3 * 24 * 3600 * 1000L));
			DatabaseManager.getDatabaseSession(p).getMemberSessionDao().update(late);
		}
		// Opening a program with past sessions brings up LateProgramActivity on top of its
		// sessions screen.
		click(p.programsList, 0);
		SessionsActivity s = next(SessionsActivity.class);
		LateProgramActivity late = next(LateProgramActivity.class);
		assertEquals("Niveau A", text(late, R.id.textViewLateProgramLabel));

		late.findViewById(R.id.buttonReplan).performClick();
		// Replanning finishes the late screen and the sessions screen; the programs screen then
		// reopens the sessions by itself.
		waitFor(late::isFinishing);
		assertTrue(s.isFinishing());
		ProgramsActivity again = next(ProgramsActivity.class);
		// The adapter is set after loading, and the reopened sessions screen is only started after
		// that.
		waitFor(() -> again.adapter != null);
		SessionsActivity reopened = next(SessionsActivity.class);
		assertEquals("Aujourd'hui", text(row(reopened.sessionsList, 0), R.id.textViewSubtitle));
		// The replanned first session is today, so no late screen is opened again.
		assertNull(shadowOf(reopened).getNextStartedActivity());
	}

	@Test
	public void thePreviewOfASessionAndWhatItsRowsOpen() throws Exception {
		member("1", "1", "1-2-3-4-5-6-0");
		SessionsActivity s = sessions();
		click(s.sessionsList, 0);
		NextTrainingActivity n = next(NextTrainingActivity.class);
		ListView list = (ListView) n.findViewById(R.id.sessionListView);
		assertEquals("Echauffement", text(row(list, 0), R.id.textViewTitle));
		assertEquals("2 x 30 s", text(row(list, 1), R.id.textViewSubtitle));
		assertEquals("Evaluation", text(row(list, 2), R.id.textViewTitle));
		assertEquals("Maximum de répétitions", text(row(list, 3), R.id.textViewSubtitle));
		assertEquals("Temps de repos 1 min 30 s", text(row(list, 4), R.id.textViewTitle));
		assertEquals("Abdominaux", text(row(list, 8), R.id.textViewTitle));

		// The rest-time row opens nothing, the group row opens its explanation, and the exercise
		// row opens the exercise details.
		click(list, 4);
		assertNull(shadowOf(n).getNextStartedActivity());
		click(list, 2);
		assertEquals(string(R.string.group_default_calibration_explanation), text(next(GroupExplanationActivity.class), R.id.textViewDescription));
		click(list, 3);
		ExerciseDetailsActivity details = next(ExerciseDetailsActivity.class);
		assertEquals("Maximum de répétitions", text(details, R.id.title));
		assertTrue(text(details, R.id.textViewDescription).startsWith("Allongé sur le banc"));
		ImageView picture = (ImageView) details.findViewById(R.id.imageViewExercise);
		// The exercise picture loads in the background.
		waitFor(() -> picture.getDrawable() != null);
	}

	@Test
	public void theBriefingOfAnEvaluationAndOfASessionWithACoachsAdvice() throws Exception {
		Member m = member("1", "2", "1-2-3-4-5-6-0");
		SessionsActivity s = sessions();
		click(s.sessionsList, 0);
		NextTrainingActivity n = next(NextTrainingActivity.class);
		go(n);
		CalibrationActivity c = next(CalibrationActivity.class);
		assertEquals(string(R.string.calibration_title_1), text(c, R.id.textViewFormTitle));
		assertEquals(string(R.string.calibration_instructions_1), text(c, R.id.textViewInstructions));
		go(c);
		// The evaluation briefing passes IS_CALIBRATION as true to the next screen.
		assertTrue(shadowOf(c).getNextStartedActivity().getBooleanExtra("com.torlano.torlano.IS_CALIBRATION", false));

		// After done, the first listed session is an ordinary one, whose briefing shows the
		// coach's advice and a footer.
		done(m, 1);
		s = sessions();
		click(s.sessionsList, 0);
		n = next(NextTrainingActivity.class);
		go(n);
		c = next(CalibrationActivity.class);
		assertEquals(string(R.string.coach_advice), text(c, R.id.textViewFormTitle));
		assertTrue(text(c, R.id.textViewInstructions).startsWith("Aujourd'hui, un circuit de trois tours"));
		assertEquals(string(R.string.member_session_footer), text(c, R.id.textViewFooter));
		go(c);
		Intent workout = shadowOf(c).getNextStartedActivity();
		assertEquals(GoActivity.class.getName(), workout.getComponent().getClassName());
		// A default of true means an absent extra would fail, so a normal session must pass false.
		assertFalse(workout.getBooleanExtra("com.torlano.torlano.IS_CALIBRATION", true));
	}

	@Test
	public void savingASessionQueuesItAndItsUploadCalibratesTheNextSessions() throws Exception {
		member("1", "1", "1-2-3-4-5-6-0");
		// play(start(...)) runs the first session through to the screen that saves it.
		AfterSessionActivity a = play(start(sessions()));
		MemberSession session = a.currentSession;
		assertEquals("Évaluation", a.editTextTitle.getText().toString());
		assertTrue(session.getGenerated_duration().getTime() > 0);
		assertEquals(TimeUtils.getFullStopwatchFormattedTime(session.getGenerated_duration()), a.spinnerDuration.getSelectedItem());
		assertTrue(a.checkBoxPublish.isChecked());

		// Leaving through home asks for confirmation; the negative button keeps the screen and
		// starts nothing.
		shadowOf(a).clickMenuItem(android.R.id.home);
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Voulez-vous vraiment quitter sans enregistrer votre séance?", shadowOf(leave).getMessage());
		leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle(0) lets the dialog's click run before the check.
		idle(0);
		assertNull(shadowOf(a).getNextStartedActivity());

		a.editTextDescription.setText("Bonne séance");
		a.seekBarDifficulty.setProgress(7);
		a.checkBoxPublish.setChecked(false);
		// save returns the intent back to ProgramsActivity, which carries the session id to
		// upload.
		Intent back = save(a);
		assertEquals(session.getId().intValue(), back.getIntExtra("com.torlano.torlano.SESSION_TO_UPLOAD_MESSAGE", -1));
		DaoSession dao = DatabaseManager.getDatabaseSession(a);
		// The saved session is marked checked with 1.
		assertEquals(1, (int) dao.getMemberSessionDao().load(session.getId()).getChecked());
		String xml = dao.getXMLForUploadDao().load(session.getId()).getXml();
		// The queued XML holds 0 for publish from the unchecked box, the description, and the
		// difficulty of 7 from the seek bar.
		assertTrue(xml.contains("<publish>0</publish>") && xml.contains("<description>Bonne séance</description><category>weight_training</category><difficulty>7</difficulty>"));
		// The result 8;40;kg is the one the later recalibration is computed from.
		assertTrue(xml.contains("<value>8;40;kg</value>"));

		// Offline: nothing is sent, and the next session, not calibrated yet, cannot start.
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		// The network info is kept so it can be restored after the offline part.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<ProgramsActivity> pc = Robolectric.buildActivity(ProgramsActivity.class, back).setup();
		ProgramsActivity p = pc.get();
		// Offline, the upload banner stays invisible and the queue is not sent.
		assertEquals(View.INVISIBLE, p.sessionUploadLayout.getVisibility());
		click(p.programsList, 0);
		SessionsActivity s = next(SessionsActivity.class);
		click(s.sessionsList, 0);
		NextTrainingActivity n = next(NextTrainingActivity.class);
		// The next session's row has no calibrated load yet, so starting it is refused with an
		// alert.
		assertEquals("Non évalué", text(row((ListView) n.findViewById(R.id.sessionListView), 3), R.id.textViewSubtitle));
		go(n);
		assertNull(shadowOf(n).getNextStartedActivity());
		assertEquals(string(R.string.member_session_not_calibrated), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Online again: the queue is sent under the banner (held up while the stand-in, which
		// answers one request at a time, is held); the stand-in records the session, moves the
		// progress and turns the next sessions' loads into kilograms from its results.
		shadowOf(cm).setActiveNetworkInfo(network);
		synchronized (StandIns.webService) {
			// Cycling the activity through pause, stop, restart and resume reruns its resume with
			// the network back, while the held lock keeps the upload from finishing.
			pc.pause().stop().restart().resume();
			assertEquals(View.VISIBLE, p.sessionUploadLayout.getVisibility());
		}
		// The wait passes only when the queue is empty and the banner has gone.
		waitFor(() -> dao.getXMLForUploadDao().count() == 0 && p.sessionUploadLayout.getVisibility() != View.VISIBLE);
		s = sessions();
		// One of four sessions done gives 25%.
		assertEquals("25%", text(s, R.id.textViewPercentProgress));
		click(s.sessionsList, 0);
		n = next(NextTrainingActivity.class);
		assertEquals("3 x 10 répétitions", text(row((ListView) n.findViewById(R.id.sessionListView), 3), R.id.textViewSubtitle));
		// 40 kg done 8 times: a maximum of 40 x (1 + 8 / 30), 70 % of it to the half kilo.
		assertEquals("10;35.5;kg", n.currentSession.getExerciseListForDisplay(n).get(1).getMemberDataList().get(0).getValue());
		go(n);
		assertEquals(GoActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSessionWithNoProgramIsSavedToo() throws Exception {
		member("1", "1", "1-2-3-4-5-6-0");
		sessions();
		// The first planned session is saved with no program id and a zero duration, to check a
		// session outside any program.
		MemberSession session = planned().get(0);
		session.setMember_program_id(null);
		session.setGenerated_duration(new Date(0));
		Intent back = save(open(AfterSessionActivity.class, new Intent().putExtra("com.torlano.torlano.MEMBER_SESSION", session)));
		assertEquals(session.getId().intValue(), back.getIntExtra("com.torlano.torlano.SESSION_TO_UPLOAD_MESSAGE", -1));
		// With no program there is no category to send back.
		assertNull(back.getStringExtra("com.torlano.torlano.MESSAGE_CURRENT_CATEGORY"));
	}

	@Test
	public void theScreensOfASessionOpenedWithoutIt() throws Exception {
		// Opened without a session, the sessions screen sends the member to ProgramsActivity.
		Robolectric.buildActivity(SessionsActivity.class).setup();
		started(ProgramsActivity.class);
		Robolectric.buildActivity(NextTrainingActivity.class).setup();
		ActivityController<GoActivity> go = Robolectric.buildActivity(GoActivity.class).setup();
		// GoActivity finishes at once when it has no session.
		assertTrue(go.get().isFinishing());
		// The controller is taken through stop and destroy so the finished activity is torn down.
		go.pause().stop().destroy();
	}

	@Test
	public void aFailedUploadStaysQueuedForTheNextTime() throws Exception {
		member("1", "1", "1-2-3-4-5-6-0");
		Intent back = save(play(start(sessions())));
		DaoSession dao = DatabaseManager.getDatabaseSession(app());
		ActivityController<ProgramsActivity> pc = Robolectric.buildActivity(ProgramsActivity.class, back);
		// unreachable runs the setup while the service cannot be reached; the upload task field is
		// null again once its attempt ends.
		unreachable(() -> {
			pc.setup();
			waitFor(() -> pc.get().session_upload_task == null);
		});
		// After the failed attempt the banner is hidden and the XML stays queued.
		assertEquals(View.INVISIBLE, pc.get().sessionUploadLayout.getVisibility());
		assertEquals(1, dao.getXMLForUploadDao().count());

		// Resuming again retries the queue, which now empties, and the progress moves to 25%.
		pc.pause().stop().restart().resume();
		waitFor(() -> dao.getXMLForUploadDao().count() == 0);
		assertEquals("25%", text(sessions(), R.id.textViewPercentProgress));
	}
}

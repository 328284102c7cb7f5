/*
 * Drives GoActivity, the workout player, through whole sessions. JobSteps sets up a member with a
 * plan and starts the player. Taps, held buttons and advances of the main looper's clock then move
 * it through countdowns, exercises, rests, pauses, group rules and dialogs. The helpers at the end
 * read the action bar title, the centre chrono, the footer and the reps counter. After play hands
 * over to the saving screen, the tests read the recorded series values. The last test checks
 * GifAnimation's timer threads on their own.
 */
package com.torlano.torlano;

import static com.torlano.torlano.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.torlano.torlano.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The workout player, driven by taps and by the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutJobsTest {

	@Before
	public void standIns() {
		StandIns.start();
	}

	@Test
	public void aWorkoutFromTheCountdownToItsEnd() throws Exception {
		member("1", "1", "1-2-3-4-5-6-0");
		Spinner countdown = (Spinner) open(SettingsActivity.class, null).findViewById(R.id.spinnerCountdown);
		// Position 1 gives the five-second countdown that the player shows as 00:05.
		countdown.setSelection(1);
		GoActivity g = start(sessions());
		assertEquals("Début de l'entrainement", bar(g));
		assertEquals("00:05", chrono(g));
		assertEquals(string(R.string.before_start_training), footer(g));

		// The first tap starts the countdown, and the footer then names the first exercise.
		tap(g);
		assertEquals("Suivant : Jumping jacks", footer(g));
		// 5000 ms of looper time end the countdown. The next 30000 ms end the 30-second exercise,
		// which leaves a 15-second rest.
		idle(5000);
		assertEquals("Jumping jacks", bar(g));
		assertEquals("00:30", chrono(g));
		idle(30000);
		assertEquals("Repos", bar(g));
		assertEquals("00:15", chrono(g));
		// Rest, the second jumping jacks and another rest (15 + 30 + 15 seconds) bring the bench
		// press, whose reps read MAX.
		idle(15000 + 30000 + 15000);
		assertEquals("Développé couché", bar(g));
		assertEquals("MAX", g.textViewNumReps.getText().toString());
		idle(20000);
		// After 20 seconds, a tap ends the MAX set, and the reps adjuster proposes 10.
		tap(g);
		assertEquals("10", g.textViewAdjustRepsValue.getText().toString());

		AfterSessionActivity saving = play(g);
		assertEquals("10;40;kg", g.exercises.get(1).getMemberDataList().get(0).getValue());
		// The saved duration covers at least the timed parts: 30 + 15 + 30 + 15 + 20 = 110
		// seconds.
		assertTrue(TimeUtils.dateToSeconds(saving.currentSession.getGenerated_duration()) >= 30 + 15 + 30 + 15 + 20);
	}

	@Test
	public void pauseTheListDuringARestAndQuit() throws Exception {
		member("1", "1", "1-2-3-4-5-6-0");
		GoActivity g = start(sessions());
		tap(g);
		idle(10000);
		// Ten seconds after the start, the pause screen shows 00:10 elapsed and names the current
		// exercise.
		pause(g);
		assertEquals(View.VISIBLE, g.relativeLayoutOnPause.getVisibility());
		assertEquals("00:10", g.textViewChronoOnPause.getText().toString());
		assertEquals("En cours : Jumping jacks", footer(g));
		// 60 seconds of clock while paused leave the 30-second exercise at 00:20, so the chrono
		// does not run during the pause.
		idle(60000);
		assertEquals("00:20", chrono(g));
		g.buttonPlayOrNext.performClick();
		SystemClock.sleep(5); // the few milliseconds before the chronos' first tick
		idle(0);
		assertEquals(View.GONE, g.relativeLayoutOnPause.getVisibility());
		// After the resume, 20 seconds finish the exercise. The rest then starts at 00:15, and the
		// pause chrono shows 10 + 20 = 30 seconds elapsed.
		idle(20000);
		assertEquals("00:15", chrono(g));
		assertEquals("00:30", g.textViewChronoOnPause.getText().toString());

		idle(5000);
		g.getSupportActionBar().getCustomView().findViewById(R.id.buttonGoList).performClick();
		GoExerciseListActivity list = next(GoExerciseListActivity.class);
		// Five seconds into the 15-second rest, the list's title shows the 10 seconds left. Once
		// they pass, the title reverts and the player has moved on to the next jumping jacks.
		assertEquals("00:10", text(list, R.id.title));
		idle(10000);
		assertEquals(string(R.string.title_activity_go_list), text(list, R.id.title));
		assertEquals("Jumping jacks", bar(g));
		assertEquals("00:30", chrono(g));

		// Back does not leave the player; it only shows a toast.
		g.onBackPressed();
		assertEquals(string(R.string.back_button_pressed_go), ShadowToast.getTextOfLatestToast());
		pause(g);
		tap(g, "Quitter");
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.go_action_quit), shadowOf(quit).getMessage());
		// The negative button keeps the player open, and the positive one in the second dialog
		// finishes it.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(g.isFinishing());
		tap(g, "Quitter");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(g.isFinishing());
	}

	@Test
	public void anEvaluationAsksTheRepsDoneSideAfterSide() throws Exception {
		member("1", "1", "1-2-3-4-5-6-0");
		GoActivity g = start(sessions());
		for (int i = 0; i < 5; i++)
			tap(g);
		assertEquals("Développé couché", bar(g));
		tap(g);
		// The rest entry that follows is merged into this rest, then skipped.
		assertEquals("01:30", chrono(g));
		assertEquals("Suivant : Squat barre x MAX", footer(g));
		// Reps start at 0, and a tap with 0 reps is refused with an error dialog while the player
		// stays on the rest.
		assertEquals("0", reps(g));
		tap(g);
		assertEquals(string(R.string.error_null_reps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Repos", bar(g));
		// Holding plus for 1000 ms takes the count from 0 to 8, and a 0 ms hold on minus takes one
		// step off.
		hold(g.buttonMoreReps, 1000);
		assertEquals("8", reps(g));
		hold(g.buttonLessReps, 0);
		assertEquals("7", reps(g));
		tap(g);

		assertEquals("Squat barre", bar(g));
		// After 24 seconds of squats, a tap proposes 12 reps. The side-by-side part then asks for
		// the right side, rests 00:10, asks for the left side and rests 01:30.
		idle(24000);
		tap(g);
		assertEquals("12", reps(g));
		tap(g);
		assertEquals(string(R.string.go_string_repetitions_right), g.textViewRepetitions.getText().toString());
		idle(16000);
		tap(g);
		assertEquals("00:10", chrono(g));
		tap(g);
		assertEquals(string(R.string.go_string_repetitions_left), g.textViewRepetitions.getText().toString());
		idle(20000);
		tap(g);
		assertEquals("01:30", chrono(g));
		tap(g);
		assertEquals("Curl haltères", bar(g));
		// Series values are kept per exercise index: bench press, squat and curls each record what
		// was entered or proposed.
		assertEquals("7;40;kg", g.exercises.get(1).getMemberDataList().get(0).getValue());
		assertEquals("12;50;kg", g.exercises.get(3).getMemberDataList().get(0).getValue());
		assertEquals("9;16;kg", g.exercises.get(4).getMemberDataList().get(0).getValue());
	}

	@Test
	public void supersetsMergedAndZeroRestsAndTheRepsRecorded() throws Exception {
		Member m = member("1", "1", "1-2-3-4-5-6-0");
		// After done(m, 1), the player opens on the advice dialog, which is dismissed before the
		// first tap.
		done(m, 1);
		GoActivity g = start(sessions());
		AlertDialog advice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Conseil du jour", shadowOf(advice).getTitle());
		advice.dismiss();

		tap(g);
		StringBuilder steps = new StringBuilder();
		// Each step is recorded as its exercise name, or as the chrono for a rest. The cap of 30
		// taps ends the loop if Crunch never comes, and then the comparison fails.
		for (int i = 0; i < 30 && !bar(g).equals("Crunch"); i++) {
			steps.append(bar(g).equals("Repos") ? chrono(g) : bar(g)).append(", ");
			// A dashed chrono marks a step with no timed length, and the clock is advanced 100
			// seconds before the next tap.
			if (chrono(g).equals("  - : -  "))
				idle(100000);
			tap(g);
		}
		// The trail shows the superset three times: curls, a dashed zero rest, push-ups straight
		// after, then a one-minute rest.
		assertEquals("Jumping jacks, 00:15, Jumping jacks, 00:15, Développé couché, 01:30, Développé couché, 01:30, Développé couché, 01:00, "
				+ "Curl haltères,   - : -  , Pompes, 01:00, Curl haltères,   - : -  , Pompes, 01:00, Curl haltères,   - : -  , Pompes, 01:00, ", steps.toString());
		play(g);
		// A load keeps its kilograms; the body weight's share (75 kg x 64 %) goes with push-ups.
		assertEquals("8;30;kg", g.exercises.get(1).getMemberDataList().get(2).getValue());
		assertEquals("12;48;kg", g.exercises.get(4).getMemberDataList().get(1).getValue());
	}

	@Test
	public void theHiitRulesStopTheWorkoutUntilClosedAndAChallengeNeedsItsReps() throws Exception {
		Member m = member("1", "2", "1-2-3-4-5-6-0");
		done(m, 1);
		GoActivity g = start(sessions());
		// Taps continue until the rules dialog is showing.
		tapUntil(g, g::isAlertMessageRulesDuringTrainingIsShowing);
		AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.hiit_title), shadowOf(rules).getTitle());
		assertEquals(string(R.string.group_hiit_explanation_during_session), shadowOf(rules).getMessage());
		// While the dialog is open, 100 seconds and a tap leave the player on the rest. Only after
		// every shown dialog is dismissed does a tap bring the jumping jacks, at 00:20.
		idle(100000);
		tap(g);
		assertEquals("Repos", bar(g));
		for (Dialog d : ShadowDialog.getShownDialogs())
			d.dismiss();
		idle(0);
		tap(g);
		assertEquals("Jumping jacks", bar(g));
		assertEquals("00:20", chrono(g));

		// The title and subtitle are joined to pick out the push-up step labelled as a challenge.
		tapUntil(g, () -> (bar(g) + text(g.getSupportActionBar().getCustomView(), R.id.subtitle)).equals("PompesChallenge"));
		tap(g);
		assertEquals(View.VISIBLE, g.buttonMoreReps.getVisibility());
		tap(g);
		// A challenge step needs a reps count, so a tap at zero is refused. A 0 ms hold adds one
		// step, and the next tap moves on to the stretch.
		assertEquals(string(R.string.error_null_reps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		hold(g.buttonMoreReps, 0);
		tap(g);
		assertEquals("Étirement des ischio-jambiers", bar(g));
	}

	@Test
	public void aMetconIsBriefedItsRestsSkippedAndItsPlannedRepsRecorded() throws Exception {
		Member m = member("1", "3", "1-2-3-4-5-6-0");
		done(m, 2);
		SessionsActivity s = sessions();
		// The first session passes through the next-training and calibration screens before the
		// player, and the calibration form carries the metcon title.
		click(s.sessionsList, 0);
		NextTrainingActivity n = next(NextTrainingActivity.class);
		go(n);
		CalibrationActivity c = next(CalibrationActivity.class);
		assertEquals(string(R.string.metcon_title), text(c, R.id.textViewFormTitle));
		go(c);
		GoActivity g = next(GoActivity.class);
		tapUntil(g, g::isAlertMessageRulesDuringTrainingIsShowing);
		assertEquals(string(R.string.group_defi_explanation_during_session), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Each pass closes every shown dialog and runs the looper so the dismissals take effect,
		// stopping once Burpees is on screen.
		tapUntil(g, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				d.dismiss();
			idle(0);
			return bar(g).equals("Burpees");
		});
		// From Burpees, single taps go straight to the next exercises, with no rest between them.
		tap(g);
		assertEquals("Squat poids du corps", bar(g));
		tap(g);
		assertEquals("Chaise contre le mur", bar(g));
		play(g);
		assertEquals("15;52.5;kg", g.exercises.get(5).getMemberDataList().get(2).getValue());
	}

	@Test
	public void aWorkoutWithNoGroupsEndingOnASupersetAndItsRest() throws Exception {
		Member m = member("1", "1", "1-2-3-4-5-6-0");
		done(m, 1);
		sessions();
		MemberSession s = planned().get(0);
		// Of "Force du haut du corps", the superset (curls with no rest, then push-ups) and the
		// rest entry after it, none of them in a group.
		List<MemberExercise> kept = new ArrayList<MemberExercise>();
		// The kept entries are picked in this order, ranked 0 to 3 and taken out of any group. The
		// inner loop keeps only the first match, and an id that is absent is skipped.
		for (int id : new int[] { 6, 2, 9, 8 }) {
			for (MemberExercise e : s.getExerciseListExceptGlobal(app())) {
				if (e.getTraining_exercise_id() == id) {
					e.setRank(kept.size());
					e.setExercise_group(null);
					kept.add(e);
					break;
				}
			}
		}
		s.memberexercises = kept;
		GoActivity g = open(GoActivity.class, new Intent().putExtra("com.torlano.torlano.MEMBER_SESSION", s));
		// The first tap starts the workout and the second ends the curls. The dashed zero rest
		// then shows, with push-ups x 12 announced next.
		tap(g);
		tap(g);
		assertEquals("  - : -  ", chrono(g));
		assertEquals("Suivant : Pompes x 12", footer(g));
		AfterSessionActivity saving = play(g);
		assertEquals("12;6;kg", saving.currentSession.getExerciseListForDisplay(saving).get(0).getMemberDataList().get(2).getValue());
	}

	@Test
	public void anAnimationRestartedRunsOneChainOfTicksEachOnATimerThatEnds() throws Exception {
		ImageView view = new ImageView(app());
		// Three plain colour drawables are loaded as frames 0 to 2.
		GifAnimation gif = new GifAnimation(app(), view, null);
		List<Drawable> frames = new ArrayList<Drawable>();
		for (int i = 0; i < 3; i++) {
			frames.add(new ColorDrawable(i));
			gif.loadImage(new DrawableContainer(frames.get(i), "frame" + i, DrawableContainer.ORIGIN_RESOURCES), i, false);
		}
		// Timer threads are counted first, so only new ones count against the limit below.
		long timers = timerThreads();
		// Starting, stopping and starting again must not leave a second chain of ticks running.
		gif.beginAnimation();
		gif.stopAnimation();
		gif.beginAnimation();
		waitFor(() -> view.getDrawable() != frames.get(0));
		// 250 ms after the first frame change, the view still shows frame 1, and at most one new
		// timer thread exists.
		long end = System.currentTimeMillis() + 250;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(frames.get(1), view.getDrawable());
		assertTrue(timerThreads() - timers <= 1);
		gif.stopAnimation();
	}

	/**
	 * Counts live threads whose names start with "Timer-", the default name java.util.Timer gives
	 * its threads.
	 */
	static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	static void pause(GoActivity g) {
		g.getSupportActionBar().getCustomView().findViewById(R.id.buttonPause).performClick();
		// Running the looper once makes the pause screen visible before the caller asserts on it.
		idle(0);
	}

	static String chrono(GoActivity g) {
		return g.textViewChronoCentral.getText().toString();
	}

	static String footer(GoActivity g) {
		return g.textViewFooter.getText().toString();
	}

	static String reps(GoActivity g) {
		return g.textViewAdjustRepsValue.getText().toString();
	}
}

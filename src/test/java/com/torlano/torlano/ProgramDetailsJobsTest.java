package com.torlano.torlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.loopj.android.image.SmartImageView;
import com.torlano.torlano.utils.MemberSessionUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.XMLUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The program details: a level's and a plain program's page with the members' feedbacks, and
 * starting a program (club, free, paid) through the generation wizard to its sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailsJobsTest {

	StandInBillingService billing;

	@Before
	public void standIns() {
		billing = StandIns.start();
	}

	@Test
	public void aLevelShowsItsBannerFeaturesFeedbacksAndContents() {
		ProgramJobs.signUp("1", "1");
		ProgramsActivity programs = ProgramJobs.programs(ProgramJobs.programsIntent());
		ProgramJobs.open(programs, "Niveau A");
		SessionsActivity sessions = ProgramJobs.next(programs, SessionsActivity.class);
		sessions.programDetailsButtonClicked(null);
		ProgramDetailsActivity details = ProgramJobs.next(sessions, ProgramDetailsActivity.class);

		assertEquals("ha", ProgramJobs.drawable(details.findViewById(R.id.levelBanner).getBackground()));
		// Seven features, six icons at most: the last one, the challenge, is left out.
		assertEquals(Arrays.asList(R.id.iconWarmup, R.id.iconAbdos, R.id.iconTraction, R.id.iconCircuit, R.id.iconStrength, R.id.iconHiit),
				shown((ViewGroup) details.findViewById(R.id.levelBanner)));
		assertTrue(shadowOf(details.webViewDescription).getLastLoadDataWithBaseURL().data.startsWith("<h3>Niveau A</h3>"));
		assertEquals(View.GONE, details.findViewById(R.id.buttonStartMethod).getVisibility());
		assertTrue(ProgramJobs.idleUntil(() -> "Voir les 2 avis".equals(details.buttonProgramFeedback.getText().toString())));
		assertEquals(5f, details.feedbackRatingBar.getRating(), 0f); // 5 and 4 stars

		details.findViewById(R.id.buttonProgramFeedback).performClick();
		ListView feedbacks = ProgramJobs.next(details, ProgramMemberFeedbackActivity.class).listViewFeedbackMembers;
		View julien = feedbacks.getAdapter().getView(0, null, feedbacks);
		assertEquals("Julien a progressé de 14.5\u00a0%", ((TextView) julien.findViewById(R.id.textViewMemberNameAndProgression)).getText().toString());
		assertTrue(((TextView) julien.findViewById(R.id.textViewMemberFeedback)).getText().toString().startsWith("Séances claires"));
		SmartImageView avatar = (SmartImageView) julien.findViewById(R.id.imageViewMemberAvatar);
		assertTrue(ProgramJobs.idleUntil(() -> avatar.getDrawable() != null));

		details.programInfoButtonClicked(null);
		ProgramInfoActivity info = ProgramJobs.next(details, ProgramInfoActivity.class);
		assertEquals(View.VISIBLE, info.findViewById(R.id.challengeInfo).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.dipsInfo).getVisibility());
	}

	private static List<Integer> shown(ViewGroup banner) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).getVisibility() == View.VISIBLE && banner.getChildAt(i).getId() != View.NO_ID) {
				ids.add(banner.getChildAt(i).getId());
			}
		}
		return ids;
	}

	@Test
	public void aFreeProgramStartsAtOnceAndItsSessionsOpenOnceGenerated() {
		ProgramJobs.signUp("2", "1");
		ProgramsActivity programs = ProgramJobs.programs(ProgramJobs.programsIntent());
		ProgramJobs.showCategory(programs, "Remise en forme");
		ProgramJobs.open(programs, "Abdos express");
		ProgramDetailsActivity details = ProgramJobs.next(programs, ProgramDetailsActivity.class);
		assertTrue(shadowOf(details.webViewDescription).getLastLoadDataWithBaseURL().data.startsWith("<p>Deux séances courtes par semaine, sans matériel, pour"));
		assertTrue(ProgramJobs.idleUntil(() -> "Voir les 1 avis".equals(details.buttonProgramFeedback.getText().toString())));
		assertEquals(4f, details.feedbackRatingBar.getRating(), 0f);
		assertNotNull(details.getWindow().getDecorView().findViewById(R.id.action_go_image_button));

		details.findViewById(R.id.buttonStartMethod).performClick();
		ProgramNewLevelGeneration wizard = ProgramJobs.next(details, ProgramNewLevelGeneration.class);
		assertEquals(1, ProgramJobs.stored("abdos-express").getIs_purchased().intValue());
		assertTrue(ProgramJobs.idleUntil(() -> wizard.radioButton4.isShown()));
		assertEquals("Lundi, jeudi", wizard.radioButton1.getText().toString());
		wizard.radioButton1.performClick();
		// No equipment to choose for a plain program: the programs screen at once.
		Intent back = ProgramJobs.started(wizard, ProgramsActivity.class);
		assertEquals("Remise en forme", back.getStringExtra(ProgramsActivity.MESSAGE_CURRENT_CATEGORY));

		ProgramsActivity after = Robolectric.buildActivity(ProgramsActivity.class, back).setup().get();
		MemberProgram generated = (MemberProgram) ProgramJobs.started(after, SessionsActivity.class).getSerializableExtra("com.torlano.torlano.MEMBER_PROGRAM");
		assertEquals("abdos-express", generated.getTrainingProgram().getSlug());
		assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.MONDAY, Calendar.THURSDAY, Calendar.THURSDAY), weekDays(generated.getMemberSessionPlannedList()));
	}

	private static List<Integer> weekDays(List<MemberSession> sessions) {
		List<Integer> days = new ArrayList<Integer>();
		Calendar today = Calendar.getInstance();
		today.add(Calendar.DATE, -1);
		for (MemberSession s : sessions) {
			Calendar c = Calendar.getInstance();
			c.setTime(s.getDate());
			assertTrue(c.after(today));
			days.add(c.get(Calendar.DAY_OF_WEEK));
		}
		days.sort(null);
		return days;
	}

	@Test
	public void aPaidProgramIsRefusedUntilTheStoreOwnsIt() {
		ProgramJobs.signUp("1", "1");
		ProgramsActivity programs = ProgramJobs.programs(ProgramJobs.programsIntent());
		ProgramJobs.showCategory(programs, "Remise en forme");
		ProgramJobs.open(programs, "Force et volume");
		ProgramDetailsActivity details = ProgramJobs.next(programs, ProgramDetailsActivity.class);

		details.findViewById(R.id.buttonStartMethod).performClick();
		assertFalse(ProgramJobs.idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null));
		assertEquals(0, ProgramJobs.stored("force-et-volume").getIs_purchased().intValue());

		billing.ownProduct("com.torlano.torlano.programme.force_volume");
		details.findViewById(R.id.buttonStartMethod).performClick();
		ProgramJobs.started(details, ProgramNewLevelGeneration.class);
		assertEquals(1, ProgramJobs.stored("force-et-volume").getIs_purchased().intValue());
	}

	@Test
	public void aClubMemberStartsAPaidProgramAndHasNothingToRestore() {
		Member m = ProgramJobs.signUp("1", "1");
		ProgramsActivity programs = ProgramJobs.programs(ProgramJobs.programsIntent());
		ProgramJobs.showCategory(programs, "Remise en forme");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		m.setIs_club_torlano_until(new SimpleDateFormat("yyyy-MM-dd", Locale.FRENCH).format(tomorrow.getTime()));
		MemberUtils.setCurrentDBMember(programs, m);

		ProgramJobs.open(programs, "Force et volume");
		ProgramDetailsActivity details = ProgramJobs.next(programs, ProgramDetailsActivity.class);
		details.findViewById(R.id.buttonStartMethod).performClick();
		ProgramJobs.started(details, ProgramNewLevelGeneration.class);

		ProgramsActivity club = Robolectric.buildActivity(ProgramsActivity.class, ProgramJobs.programsIntent()).create().get();
		RoboMenu menu = new RoboMenu(club);
		club.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNull(menu.findItem(R.id.action_restore));
		assertNotNull(menu.findItem(R.id.action_invite));
	}

	@Test
	public void afterALevelTheNextOpensByItselfAndAsksForDaysThenEquipment() {
		Member m = ProgramJobs.signUp("1", "1");
		ProgramJobs.finishPrograms(m);
		String levelA = XMLUtils.extractValueFromTag(ProgramJobs.post(new XMLGenerator().getProgramsXML(m, 0, 0, 0, null, false)), "id");
		ProgramJobs.post(new XMLGenerator().getProgramFeedbackXML(m, Integer.parseInt(levelA), 5, "Top", false));
		for (String level : new String[] { "niveau-a-4", "niveau-a-5", "niveau-1" }) {
			ProgramJobs.generate(m, level);
			ProgramJobs.finishPrograms(m);
		}

		ProgramsActivity programs = ProgramJobs.programs(ProgramJobs.programsIntent());
		assertEquals(Arrays.asList("Niveau A | Progression +8\u00a0% | icon_medal0401 | ", "Niveau B | Programme terminé | icon_medal0402 | ",
				"Niveau C | Programme terminé | icon_medal0403 | ", "Niveau 1 | Programme terminé | icon_medal0405 | ",
				"Niveau 2 | 4 Entrainements | icon_unlocked | "), ProgramJobs.rows(programs));
		ProgramDetailsActivity details = ProgramJobs.next(programs, ProgramDetailsActivity.class);
		assertEquals("niveau-2", details.program.getSlug());

		details.findViewById(R.id.buttonStartMethod).performClick();
		ProgramNewLevelGeneration wizard = ProgramJobs.next(details, ProgramNewLevelGeneration.class);
		assertTrue(ProgramJobs.idleUntil(() -> wizard.radioButton4.isShown()));
		wizard.radioButton2.performClick();
		assertTrue(ProgramJobs.idleUntil(() -> wizard.radioButton4.isShown()));
		assertEquals(wizard.getString(R.string.signup_header_hardware), wizard.textViewSectionTitle.getText().toString());
		assertEquals("Haltères uniquement", wizard.radioButton3.getText().toString());
		wizard.radioButton3.performClick();

		ProgramsActivity after = Robolectric.buildActivity(ProgramsActivity.class, ProgramJobs.started(wizard, ProgramsActivity.class)).setup().get();
		MemberProgram generated = (MemberProgram) ProgramJobs.started(after, SessionsActivity.class).getSerializableExtra("com.torlano.torlano.MEMBER_PROGRAM");
		assertEquals("niveau-2", generated.getTrainingProgram().getSlug());
		assertEquals(4, shadowOf(after.programsList).getSmoothScrolledPosition()); // its row, after levels A to 1
		List<MemberSession> planned = MemberSessionUtils.findMemberSessionsPlannedForMemberProgramId(after, generated.getId());
		assertEquals(Arrays.asList(Calendar.TUESDAY, Calendar.TUESDAY, Calendar.FRIDAY, Calendar.FRIDAY), weekDays(planned));
		// Dumbbells only: the bench press and the barbell squat give way to push-ups and body-weight squats.
		for (MemberExercise e : planned.get(0).getExerciseListExceptGlobal(after)) {
			assertFalse(e.getTraining_exercise_id() == 3 || e.getTraining_exercise_id() == 4);
		}
	}
}

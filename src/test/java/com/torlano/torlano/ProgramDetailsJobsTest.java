/*
 * Walks the program details flow through Robolectric activities with the JobSteps helpers, using
 * the services StandIns.start sets up before each test. Each test seeds a member and reaches
 * ProgramDetailsActivity, either from the programs list or from a sessions screen. It then checks
 * the banner, the HTML description, the feedback count and rating, and what the start button leads
 * to. Starting goes to ProgramNewLevelGeneration, whose day and equipment choices lead back to
 * ProgramsActivity. ProgramsActivity then opens SessionsActivity with the generated MemberProgram
 * as a serializable extra.
 */
package com.torlano.torlano;

import static com.torlano.torlano.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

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
import org.robolectric.fakes.RoboMenu;

/**
 * The program details: a level's and a plain program's page with the members' feedbacks, and
 * starting a program (club, free, paid) through the generation wizard to its sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailsJobsTest {

	/**
	 * Billing service returned by StandIns.start; tests call ownProduct on it to make the store
	 * own a product between two taps.
	 */
	StandInBillingService billing;

	@Before
	public void standIns() {
		// Runs before every test, so each test gets fresh services and a new billing reference.
		billing = StandIns.start();
	}

	@Test
	public void aLevelShowsItsBannerFeaturesFeedbacksAndContents() {
		member("1", "1", "1-3-5");
		ProgramsActivity programs = programs();
		open(programs, "Niveau A");
		SessionsActivity sessions = next(SessionsActivity.class);
		// The handler is called directly with a null view instead of through a click.
		sessions.programDetailsButtonClicked(null);
		ProgramDetailsActivity details = next(ProgramDetailsActivity.class);

		assertEquals("ha", drawable(details.findViewById(R.id.levelBanner).getBackground()));
		// Seven features, six icons at most: the last one, the challenge, is left out.
		assertEquals(Arrays.asList(R.id.iconWarmup, R.id.iconAbdos, R.id.iconTraction, R.id.iconCircuit, R.id.iconStrength, R.id.iconHiit),
				shown((ViewGroup) details.findViewById(R.id.levelBanner)));
		// The description is loaded as HTML data into the web view, headed by the level name.
		assertTrue(shadowOf(details.webViewDescription).getLastLoadDataWithBaseURL().data.startsWith("<h3>Niveau A</h3>"));
		// This level's details page hides the start button, whereas the plain programs and
		// niveau-2 below are started through it.
		assertEquals(View.GONE, details.findViewById(R.id.buttonStartMethod).getVisibility());
		// Feedbacks arrive in the background, so the test polls until the button text carries the
		// count of two.
		waitFor(() -> "Voir les 2 avis".equals(details.buttonProgramFeedback.getText().toString()));
		assertEquals(5f, details.feedbackRatingBar.getRating(), 0f); // 5 and 4 stars

		details.findViewById(R.id.buttonProgramFeedback).performClick();
		View julien = row(next(ProgramMemberFeedbackActivity.class).listViewFeedbackMembers, 0);
		assertEquals("Julien a progressé de 14.5\u00a0%", text(julien, R.id.textViewMemberNameAndProgression));
		assertTrue(text(julien, R.id.textViewMemberFeedback).startsWith("Séances claires"));
		SmartImageView avatar = (SmartImageView) julien.findViewById(R.id.imageViewMemberAvatar);
		// The avatar is fetched in the background, so the test waits until the image view has a
		// drawable.
		waitFor(() -> avatar.getDrawable() != null);

		details.programInfoButtonClicked(null);
		ProgramInfoActivity info = next(ProgramInfoActivity.class);
		// The info screen shows the challenge section and hides the dips section for this level.
		assertEquals(View.VISIBLE, info.findViewById(R.id.challengeInfo).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.dipsInfo).getVisibility());
	}

	/**
	 * Returns the ids of the banner's children that are visible and have an id, in child order, so
	 * the list can be compared to the expected icon ids.
	 */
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
		member("2", "1", "1-3-5");
		ProgramsActivity programs = programs();
		showCategory(programs, "Remise en forme");
		open(programs, "Abdos express");
		ProgramDetailsActivity details = next(ProgramDetailsActivity.class);
		// A plain program's description is loaded as HTML paragraphs instead of the level heading.
		assertTrue(shadowOf(details.webViewDescription).getLastLoadDataWithBaseURL().data.startsWith("<p>Deux séances courtes par semaine, sans matériel, pour"));
		waitFor(() -> "Voir les 1 avis".equals(details.buttonProgramFeedback.getText().toString()));
		assertEquals(4f, details.feedbackRatingBar.getRating(), 0f);
		// A startable program puts the go action button in the window's decor view.
		assertNotNull(details.getWindow().getDecorView().findViewById(R.id.action_go_image_button));

		details.findViewById(R.id.buttonStartMethod).performClick();
		ProgramNewLevelGeneration wizard = next(ProgramNewLevelGeneration.class);
		// Starting a free program records it as purchased, with is_purchased set to 1, by the time
		// the wizard opens.
		assertEquals(1, stored("abdos-express").getIs_purchased().intValue());
		// The wizard fills its choices after loading, so the test waits for radioButton4 to show
		// before reading radioButton1.
		waitFor(() -> wizard.radioButton4.isShown());
		assertEquals("Lundi, jeudi", wizard.radioButton1.getText().toString());
		wizard.radioButton1.performClick();
		// No equipment to choose for a plain program: the programs screen at once.
		Intent back = started(ProgramsActivity.class);
		assertEquals("Remise en forme", back.getStringExtra(ProgramsActivity.MESSAGE_CURRENT_CATEGORY));

		// Opening the programs screen with that intent makes it start SessionsActivity for the
		// freshly generated program.
		ProgramsActivity after = open(ProgramsActivity.class, back);
		MemberProgram generated = (MemberProgram) started(SessionsActivity.class).getSerializableExtra("com.torlano.torlano.MEMBER_PROGRAM");
		assertEquals("abdos-express", generated.getTrainingProgram().getSlug());
		assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.MONDAY, Calendar.THURSDAY, Calendar.THURSDAY), weekDays(generated.getMemberSessionPlannedList()));
	}

	/**
	 * Maps each session's date to Calendar.DAY_OF_WEEK, asserting every date is later than this
	 * moment yesterday. It sorts the result so tests compare the days whatever the session order;
	 * for example MONDAY is 2 and THURSDAY is 5, so [5, 2, 2, 5] becomes [2, 2, 5, 5].
	 */
	private static List<Integer> weekDays(List<MemberSession> sessions) {
		List<Integer> days = new ArrayList<Integer>();
		Calendar today = Calendar.getInstance();
		// Comparing against this time yesterday instead of now lets a session dated earlier today
		// still pass the after check.
		today.add(Calendar.DATE, -1);
		for (MemberSession s : sessions) {
			Calendar c = Calendar.getInstance();
			c.setTime(s.getDate());
			assertTrue(c.after(today));
			days.add(c.get(Calendar.DAY_OF_WEEK));
		}
		// A null comparator sorts the Integers in natural ascending order.
		days.sort(null);
		return days;
	}

	@Test
	public void aPaidProgramIsRefusedUntilTheStoreOwnsIt() {
		member("1", "1", "1-3-5");
		ProgramsActivity programs = programs();
		showCategory(programs, "Remise en forme");
		open(programs, "Force et volume");
		ProgramDetailsActivity details = next(ProgramDetailsActivity.class);

		details.findViewById(R.id.buttonStartMethod).performClick();
		// waitFor is expected to fail with an AssertionError: while the store does not own the
		// product, no activity may be started.
		assertThrows(AssertionError.class, () -> waitFor(() -> shadowOf(details).peekNextStartedActivity() != null));
		// The refused start leaves the program unpurchased, with is_purchased still 0.
		assertEquals(0, stored("force-et-volume").getIs_purchased().intValue());

		// The store product id of force-et-volume; once owned, the same tap goes through.
		billing.ownProduct("com.torlano.torlano.programme.force_volume");
		details.findViewById(R.id.buttonStartMethod).performClick();
		started(ProgramNewLevelGeneration.class);
		assertEquals(1, stored("force-et-volume").getIs_purchased().intValue());
	}

	@Test
	public void aClubMemberStartsAPaidProgramAndHasNothingToRestore() {
		Member m = member("1", "1", "1-3-5");
		ProgramsActivity programs = programs();
		showCategory(programs, "Remise en forme");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The date is formatted as yyyy-MM-dd for tomorrow, which keeps the club membership
		// running whatever time the test runs.
		m.setIs_club_torlano_until(new SimpleDateFormat("yyyy-MM-dd", Locale.FRENCH).format(tomorrow.getTime()));
		// The member is stored again so the screens read the new club date.
		MemberUtils.setCurrentDBMember(programs, m);

		open(programs, "Force et volume");
		ProgramDetailsActivity details = next(ProgramDetailsActivity.class);
		details.findViewById(R.id.buttonStartMethod).performClick();
		// No ownProduct call is made here, yet the paid program reaches the wizard because of the
		// club date.
		started(ProgramNewLevelGeneration.class);

		// Only create is run, which is enough to build the options menu for inspection.
		ProgramsActivity club = Robolectric.buildActivity(ProgramsActivity.class).create().get();
		RoboMenu menu = new RoboMenu(club);
		// Filling a RoboMenu through onCreatePanelMenu with the options panel shows which items
		// the screen offers.
		club.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNull(menu.findItem(R.id.action_restore));
		assertNotNull(menu.findItem(R.id.action_invite));
	}

	@Test
	public void theWizardOpenedWithoutAProgramIsForTheMembersLevel() {
		member("1", "3", "1-4");
		// A null intent opens the wizard with no program, so it falls back to the member's level.
		ProgramNewLevelGeneration wizard = open(ProgramNewLevelGeneration.class, null);
		assertEquals("Passer au niveau C", text(wizard.getSupportActionBar().getCustomView(), R.id.title));
		// The stand-in builds only the program whose slug it is sent.
		assertEquals("Une erreur est survenue. Vérifiez votre connexion Internet et réessayez.", alert());
	}

	@Test
	public void afterALevelTheNextOpensByItselfAndAsksForDaysThenEquipment() {
		Member m = member("1", "1", "1-3-5");
		finishPrograms(m);
		// The programs request is posted to the service, and the reply's id tag gives level A's
		// program id for the feedback post below.
		String levelA = XMLUtils.extractValueFromTag(post(new XMLGenerator().getProgramsXML(m, 0, 0, 0, null, false)), "id");
		post(new XMLGenerator().getProgramFeedbackXML(m, Integer.parseInt(levelA), 5, "Top", false));
		// Each level is generated and then finished in turn, so all five level rows exist and only
		// Niveau 2 is left unlocked and unstarted.
		for (String level : new String[] { "niveau-a-4", "niveau-a-5", "niveau-1" }) {
			generate(m, level);
			finishPrograms(m);
		}

		ProgramsActivity programs = programs();
		// Each row string joins four fields of a row with " | "; on these rows the last field is
		// empty.
		assertEquals(Arrays.asList("Niveau A | Progression +8\u00a0% | icon_medal0401 | ", "Niveau B | Programme terminé | icon_medal0402 | ",
				"Niveau C | Programme terminé | icon_medal0403 | ", "Niveau 1 | Programme terminé | icon_medal0405 | ",
				"Niveau 2 | 4 Entrainements | icon_unlocked | "), rows(programs));
		// With no level in progress, the programs screen opens the next level's details on its
		// own.
		ProgramDetailsActivity details = next(ProgramDetailsActivity.class);
		assertEquals("niveau-2", details.program.getSlug());

		details.findViewById(R.id.buttonStartMethod).performClick();
		ProgramNewLevelGeneration wizard = next(ProgramNewLevelGeneration.class);
		waitFor(() -> wizard.radioButton4.isShown());
		// The same radio buttons serve both wizard steps: after the day choice the test waits
		// again, then checks that the section title has switched to the hardware header.
		wizard.radioButton2.performClick();
		waitFor(() -> wizard.radioButton4.isShown());
		assertEquals(string(R.string.signup_header_hardware), wizard.textViewSectionTitle.getText().toString());
		assertEquals("Haltères uniquement", wizard.radioButton3.getText().toString());
		wizard.radioButton3.performClick();

		ProgramsActivity after = next(ProgramsActivity.class);
		MemberProgram generated = (MemberProgram) started(SessionsActivity.class).getSerializableExtra("com.torlano.torlano.MEMBER_PROGRAM");
		assertEquals("niveau-2", generated.getTrainingProgram().getSlug());
		// The scroll position is zero-based, so 4 is the fifth row, Niveau 2.
		assertEquals(4, shadowOf(after.programsList).getSmoothScrolledPosition()); // its row, after levels A to 1
		List<MemberSession> planned = MemberSessionUtils.findMemberSessionsPlannedForMemberProgramId(after, generated.getId());
		// TUESDAY is 3 and FRIDAY is 6, so the sorted list reads [3, 3, 6, 6].
		assertEquals(Arrays.asList(Calendar.TUESDAY, Calendar.TUESDAY, Calendar.FRIDAY, Calendar.FRIDAY), weekDays(planned));
		// Dumbbells only: the bench press and the barbell squat give way to push-ups and body-weight squats.
		for (MemberExercise e : planned.get(0).getExerciseListExceptGlobal(after)) {
			// Exercise ids 3 and 4 must not appear in the first planned session.
			assertFalse(e.getTraining_exercise_id() == 3 || e.getTraining_exercise_id() == 4);
		}
	}
}

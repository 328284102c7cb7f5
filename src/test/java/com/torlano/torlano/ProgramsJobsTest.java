/*
 * Drives ProgramsActivity under Robolectric against the services StandIns.start sets up before
 * each test. Each test seeds a member with member() and builds the screen through programs(). It
 * reads the list through rows(), whose strings join four fields of each row with " | ", and
 * switches lists with showCategory. State is changed around the screen by generating programs,
 * posting results, editing stored sessions through the DAO, or cutting the network. The test then
 * checks what the screen shows after a sync or a refresh from the options menu. The billing field
 * lets the restore test make the store own a product.
 */
package com.torlano.torlano;

import static com.torlano.torlano.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.android.vending.billing.StandInBillingService;
import com.torlano.torlano.utils.MemberSessionUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The programs screen: its categories and rows, the member-program sync with the web-service
 * stand-in, offline use, restoring purchases, the screens it opens by itself, and the invitation.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramsJobsTest {

	StandInBillingService billing;

	@Before
	public void standIns() {
		billing = StandIns.start();
	}

	@Test
	public void aManSeesHisCategoriesWithEachProgramsStateAndOpensThem() {
		member("1", "1", "1-3-5");
		ProgramsActivity programs = programs();

		// Building the screen runs a sync whose end is announced by a toast.
		assertEquals("Synchronisation terminée", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Programme homme", "Remise en forme"), categoryLabels(programs));
		// Level A in progress; B and C, below his level and never started, are left out; 1 and 2 are above it.
		assertEquals(Arrays.asList("Niveau A | Entrainement 1/4 | icon_medal0401 | cursor_01",
				"Niveau 1 | 4 Entrainements | icon_locked | ", "Niveau 2 | 4 Entrainements | icon_locked | "), rows(programs));
		// The in-progress level's icon is drawn at a quarter opacity.
		assertEquals(0.25f, row(programs, "Niveau A").findViewById(R.id.programIcon).getAlpha(), 0.01f);

		open(programs, "Niveau A");
		// Opening an in-progress level goes straight to its sessions with the member program
		// already stored for it.
		MemberProgram inProgress = (MemberProgram) started(SessionsActivity.class).getSerializableExtra("com.torlano.torlano.MEMBER_PROGRAM");
		assertEquals(stored("niveau-a-3").getAssociateMemberProgram().getId(), inProgress.getId());

		showCategory(programs, "Remise en forme");
		assertEquals(Arrays.asList("Abdos express | 4 Entrainements | icon_unlocked | ", "Force et volume | 3 Entrainements | icon_unlocked | "),
				rows(programs));
		open(programs, "Force et volume");
		Intent details = started(ProgramDetailsActivity.class);
		assertEquals("force-et-volume", ((TrainingProgram) details.getSerializableExtra(ProgramDetailsActivity.MESSAGE_PROGRAM)).getSlug());
		// Opening from the list sets the VIA_PROGRAMS_ACTIVITY extra to true.
		assertTrue(details.getBooleanExtra(ProgramDetailsActivity.MESSAGE_VIA_PROGRAMS_ACTIVITY, false));
	}

	@Test
	public void aWomanNeverSeesTheMensCategoryAndInvitesAFriendInHerName() {
		member("2", "2", "1-3-5");
		ProgramsActivity programs = programs();
		assertEquals(Arrays.asList("Programme femme", "Remise en forme"), categoryLabels(programs));
		assertEquals("Niveau B | Entrainement 1/4 | icon_medal0402 | cursor_01", rows(programs).get(0));

		shadowOf(programs).clickMenuItem(R.id.action_invite);
		Intent chooser = shadowOf(programs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", mail.getType());
		assertEquals("Léa vous invite à vous entraîner avec Torlano", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Léa vous invite à découvrir Torlano"));
	}

	/** New, recalibrated (hard update), re-dated (lazy update) and deleted programs. */
	@Test
	public void refreshBringsTheServersNewRecalibratedRedatedAndDeletedPrograms() {
		Member m = member("1", "1", "1-3-5");
		generate(m, "abdos-express");
		generate(m, "force-et-volume");
		ProgramsActivity programs = programs();
		MemberProgram level = stored("niveau-a-3").getAssociateMemberProgram();
		MemberProgram force = stored("force-et-volume").getAssociateMemberProgram();
		// Before any result is uploaded, the bench press load of the second session is given in
		// percent.
		assertEquals("10;70;percent", benchPress(level.getMemberSessionPlannedList().get(1)));
		MemberSession late = stored("abdos-express").getAssociateMemberProgram().getMemberSessionPlannedList().get(1);
		Date planned = late.getDate();
		// The 30L literal keeps the product in long arithmetic: 30 × 24 × 3600 × 1000 is
		// 2,592,000,000, past Integer.MAX_VALUE of 2,147,483,647.
		late.setDate(new Date(planned.getTime() - 30L * 24 * 3600 * 1000));
		DatabaseManager.getDatabaseSession(programs).getMemberSessionDao().update(late);
		// Meanwhile, elsewhere: level A's calibration session is done, force-et-volume started again.
		post(sessionXML(m, level.getMemberSessionPlannedList().get(0).getTraining_programmembersession_id().toString(), 10));
		generate(m, "force-et-volume");

		// The toast is reset so the wait below sees the refresh's own toast and not the one from
		// the first sync.
		ShadowToast.reset();
		shadowOf(programs).clickMenuItem(R.id.action_refresh);
		// The menu item carries an action view while the refresh runs; it is removed when the sync
		// ends.
		assertNotNull(programs.refreshMenuItem.getActionView());
		waitFor(() -> "Synchronisation terminée".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(programs.refreshMenuItem.getActionView());

		List<MemberSession> recalibrated = MemberSessionUtils.findMemberSessionsPlannedForMemberProgramId(programs, level.getId());
		// Once the calibration session is done elsewhere, three sessions remain planned, and their
		// load is now in kilograms.
		assertEquals(3, recalibrated.size());
		assertEquals("10;37.5;kg", benchPress(recalibrated.get(0)));
		// The local 30-day shift is replaced by the server's date.
		assertEquals(planned, DatabaseManager.getDatabaseSession(programs).getMemberSessionDao().load(late.getId()).getDate());
		// The old force-et-volume member program is deleted locally and replaced by one with a new
		// id.
		assertNull(DatabaseManager.getDatabaseSession(programs).getMemberProgramDao().load(force.getId()));
		MemberProgram again = stored("force-et-volume").getAssociateMemberProgram();
		assertNotEquals(force.getId(), again.getId());
		assertEquals(3, again.getMemberSessionPlannedList().size());
		assertEquals("Niveau A | Entrainement 2/4 | icon_medal0401 | cursor_01", rows(programs).get(0));
	}

	/** The first load of the bench press (exercise 3) in the session. */
	private static String benchPress(MemberSession session) {
		for (MemberExercise e : session.getExerciseListExceptGlobal(app())) {
			if (e.getTraining_exercise_id() == 3) {
				// Returns the first member data value of exercise 3; the method returns null when
				// the session has no such exercise.
				return e.getMemberDataList().get(0).getValue();
			}
		}
		return null;
	}

	@Test
	public void offlineTheStoredProgramsShowWithAWarning() {
		member("1", "1", "1-3-5");
		List<String> rows = rows(programs());
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself as offline.
		shadowOf(network).setActiveNetworkInfo(null);

		ShadowToast.reset();
		// Offline, the screen still lists the stored programs, with the same rows as before.
		ProgramsActivity offline = open(ProgramsActivity.class, null);
		assertEquals(rows, rows(offline));
		assertEquals("Pas de connexion Internet", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		shadowOf(offline).clickMenuItem(R.id.action_refresh);
		assertEquals("Pas de connexion Internet", ShadowToast.getTextOfLatestToast());
		// An offline refresh only warns and never shows the progress action view.
		assertNull(offline.refreshMenuItem.getActionView());
	}

	@Test
	public void restoreFindsOnlyWhatTheStoreOwnsAndItsRowNoLongerOffersThePurchase() {
		member("1", "1", "1-3-5");
		ProgramsActivity programs = programs();
		// Only the paid, unpurchased program shows a purchase button.
		assertEquals(View.GONE, row(programs, "Niveau A").findViewById(R.id.buttonPurchaseProgram).getVisibility());
		assertEquals(View.GONE, row(programs, "Niveau 1").findViewById(R.id.buttonPurchaseProgram).getVisibility());
		showCategory(programs, "Remise en forme");
		assertEquals(View.GONE, row(programs, "Abdos express").findViewById(R.id.buttonPurchaseProgram).getVisibility());
		assertEquals(View.VISIBLE, row(programs, "Force et volume").findViewById(R.id.buttonPurchaseProgram).getVisibility());

		// Restoring with nothing owned by the store reports that no purchase was found.
		shadowOf(programs).clickMenuItem(R.id.action_restore);
		assertEquals("Aucun achat à restaurer n'a été trouvé.", alert());

		billing.ownProduct("com.torlano.torlano.programme.force_volume");
		// The dialogs are reset so the next alert read is the second restore's.
		ShadowAlertDialog.reset();
		shadowOf(programs).clickMenuItem(R.id.action_restore);
		assertEquals("Vos achats ont été restaurés.", alert());
		assertEquals(1, stored("force-et-volume").getIs_purchased().intValue());
		// The row's purchase button is hidden in the background, so the test waits for it.
		waitFor(() -> row(programs, "Force et volume").findViewById(R.id.buttonPurchaseProgram).getVisibility() == View.GONE);
	}
}

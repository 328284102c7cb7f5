package com.torlano.torlano;

import static com.torlano.torlano.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.webservice.WebServiceStandIn;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void standIns() {
		StandIns.start();
	}

	@After
	public void noFacebook() {
		// Clears the Facebook test profile so that a profile set by one test never leaks into the
		// next one.
		LoginManager.setTestProfile(null);
	}

	@Test
	public void mailSignUpBuildsTheChosenLevelAndShowsItInProgress() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, "Inscription");
		SignUpActivity form = next(SignUpActivity.class);
		String email = unique("lea");
		type(form, R.id.editTextFirstName, "Léa");
		type(form, R.id.editTextEmail, email);
		type(form, R.id.editTextPassword, "secret1");
		tap(form, "S'inscrire");

		SignUpProgramGeneration wizard = next(SignUpProgramGeneration.class);
		// The wizard needs a guest member stored before its choices can be tapped, so it waits for
		// one.
		waitFor(() -> MemberUtils.getCurrentDBGuest(wizard) != null);
		tap(wizard, "Une femme");
		tap(wizard, "Intermédiaire");
		tap(wizard, "Mardi, jeudi, samedi");

		ProgramsActivity programs = next(ProgramsActivity.class);
		Member member = MemberUtils.getCurrentDBMember(programs);
		assertEquals(email, member.getEmail());
		assertEquals(Integer.valueOf(Constants.SEX_WOMEN), member.getSex());
		// The choice "Intermédiaire" maps to level B, which the first row shows below as "Niveau
		// B" with 4 workouts.
		assertEquals(Integer.valueOf(Constants.METHOD_TORLANO_LEVEL_B), member.getCurrent_level_no());
		assertEquals(AppSettings.STATUS_MEMBER_LOGGED, AppSettings.getInt(AppSettings.MEMBER_STATUS));

		ListView list = (ListView) programs.findViewById(R.id.listViewPrograms);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = row(list, 0);
		assertEquals("Niveau B", text(row, R.id.textViewTitle));
		assertEquals("Entrainement 1/4", text(row, R.id.textViewSubtitle));

		// planned on Tuesdays, Thursdays and Saturdays, the first one from today
		List<MemberSession> sessions = DatabaseManager.getDatabaseSession(programs).getMemberSessionDao().queryBuilder()
				.orderAsc(MemberSessionDao.Properties.Session_no).list();
		assertEquals(4, sessions.size());
		Calendar day = Calendar.getInstance();
		for (MemberSession s : sessions) {
			// DAY_OF_WEEK runs from Sunday = 1, so subtracting 1 gives Tuesday 2, Thursday 4 and
			// Saturday 6. For example, on a Wednesday (4 → 3) the loop moves on to Thursday (5 →
			// 4). The add after each session moves past the day just used, so the next session
			// goes to the following allowed day.
			while (!"2-4-6".contains(String.valueOf(day.get(Calendar.DAY_OF_WEEK) - 1))) { day.add(Calendar.DATE, 1); }
			Calendar planned = Calendar.getInstance();
			planned.setTime(s.getDate());
			assertEquals(day.get(Calendar.DAY_OF_YEAR), planned.get(Calendar.DAY_OF_YEAR));
			day.add(Calendar.DATE, 1);
		}
	}

	@Test
	public void signUpRefusesIncompleteDetailsAndAKnownEmail() throws Exception {
		SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		type(form, R.id.editTextFirstName, "Léa");
		tap(form, "S'inscrire");
		assertShown(R.string.signup_fields_error);
		type(form, R.id.editTextEmail, "lea@exemple.fr");
		type(form, R.id.editTextPassword, "12345");
		tap(form, "S'inscrire");
		assertShown(R.string.signup_password_to_short);
		type(form, R.id.editTextEmail, "lea@exemple");
		type(form, R.id.editTextPassword, "123456");
		tap(form, "S'inscrire");
		assertShown(R.string.signup_email_not_valid);
		// This Facebook profile has no email, so the Facebook sign-up is refused and no screen is
		// started.
		LoginManager.setTestProfile(new JSONObject("{\"id\":\"43\",\"first_name\":\"Léa\",\"gender\":\"female\"}"));
		tap(form, string(R.string.facebook_connect));
		assertShown(R.string.signup_facebook_error);
		assertNull(shadowOf(app()).getNextStartedActivity());

		// A known email still passes the form checks, because first name and a 6-character
		// password are already typed. The refusal comes only once the wizard's last step reaches
		// the server, and then the wizard closes without storing a member.
		type(form, R.id.editTextEmail, account("1").getEmail());
		tap(form, "S'inscrire");
		SignUpProgramGeneration wizard = next(SignUpProgramGeneration.class);
		tap(wizard, "Un homme");
		tap(wizard, "Débutant");
		tap(wizard, "Lundi, mercredi, vendredi");
		assertShown(R.string.error_email_in_use);
		assertTrue(wizard.isFinishing());
		assertNull(MemberUtils.getCurrentDBMember(wizard));
	}

	@Test
	public void facebookSignUpReachesTheWizardWithTheSexPreset() throws Exception {
		String email = unique("fb");
		// A profile with email and gender lets the wizard skip the sex question, so it opens on
		// the level section.
		LoginManager.setTestProfile(new JSONObject().put("id", "42").put("email", email).put("first_name", "Léa").put("gender", "female"));
		SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		tap(form, string(R.string.facebook_connect));

		SignUpProgramGeneration wizard = next(SignUpProgramGeneration.class);
		assertEquals(string(R.string.signup_header_level), text(wizard, R.id.textViewSectionTitle));
		tap(wizard, "Débutant");
		tap(wizard, "Lundi, mercredi, vendredi");
		ProgramsActivity programs = next(ProgramsActivity.class);
		Member member = MemberUtils.getCurrentDBMember(programs);
		assertEquals(email, member.getEmail());
		assertEquals(Integer.valueOf(Constants.SEX_WOMEN), member.getSex());
	}

	@Test
	public void logInFromTheLauncherWithTheRightPasswordOnly() throws Exception {
		Member account = account("1");
		String email = account.getEmail();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the device has a push registration id, so the login request has one to send.
		waitFor(() -> new GCMPushManager(main).getRegistrationID().length() > 0);
		type(main, R.id.editTextEmail, email);
		type(main, R.id.editTextPassword, "secret2");
		main.findViewById(R.id.buttonLogin).performClick();
		assertShown(R.string.error_auth);
		assertNull(MemberUtils.getCurrentDBMember(main));

		type(main, R.id.editTextPassword, "secret1");
		main.findViewById(R.id.buttonLogin).performClick();
		ProgramsActivity programs = next(ProgramsActivity.class);
		assertEquals(email, MemberUtils.getCurrentDBMember(programs).getEmail());
		assertEquals(AppSettings.STATUS_MEMBER_LOGGED, AppSettings.getInt(AppSettings.MEMBER_STATUS));

		// the web service has the device's push registration id
		Field members = WebServiceStandIn.class.getDeclaredField("members");
		members.setAccessible(true);
		Object onServer = ((Map<?, ?>) members.get(StandIns.webService)).get(account.getId());
		Field registrationId = onServer.getClass().getDeclaredField("registrationId");
		registrationId.setAccessible(true);
		assertEquals(new GCMPushManager(main).getRegistrationID(), registrationId.get(onServer));
	}

	@Test
	public void everyReturnToTheProgramsRefreshesTheMember() throws Exception {
		Member member = account("1");
		// The local first name differs from the server's "Léa", so the wait below only passes once
		// the screen has refreshed the member from the server.
		member.setFirst_name("Ancien");
		loggedIn(member);
		ActivityController<ProgramsActivity> programs = Robolectric.buildActivity(ProgramsActivity.class).setup();
		waitFor(() -> "Léa".equals(MemberUtils.getCurrentDBMember(programs.get()).getFirst_name()));

		// Another device gives the member a level "3" program, which is level C.
		post(new XMLGenerator().getNewProgramForNewMemberXML(member, "1", "3", "1-3-5"));
		// Cycles the screen through stop and restart, so the refresh on return runs and picks up
		// level C.
		programs.pause().stop().restart().start().resume();
		waitFor(() -> Integer.valueOf(Constants.METHOD_TORLANO_LEVEL_C).equals(MemberUtils.getCurrentDBMember(programs.get()).getCurrent_level_no()));
	}

	@Test
	public void aMemberTheServerRefusesIsLoggedOut() throws Exception {
		Member member = account("1");
		// The local password no longer matches the server's, so the programs screen's check fails
		// and sends the user back to the launcher.
		member.setPassword("changed");
		loggedIn(member);
		ProgramsActivity programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
		next(MainActivity.class);
		assertNull(MemberUtils.getCurrentDBMember(programs));
		assertEquals(AppSettings.STATUS_UNLOGGED, AppSettings.getInt(AppSettings.MEMBER_STATUS));
	}

	@Test
	public void logOutTellsTheServerAndForgetsTheMember() throws Exception {
		Member member = account("1");
		// The program is created on the server before login, so the first sync stores 4 sessions;
		// the wait ensures there is data for the logout to delete.
		post(new XMLGenerator().getNewProgramForNewMemberXML(member, "1", "1", "1-3-5"));
		loggedIn(member);
		ProgramsActivity programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
		DaoSession db = DatabaseManager.getDatabaseSession(programs);
		waitFor(() -> db.getMemberSessionDao().count() == 4);

		shadowOf(programs).clickMenuItem(R.id.action_unlog);
		next(MainActivity.class);
		assertNull(MemberUtils.getCurrentDBMember(programs));
		// Logout must empty all three tables, so their summed count is 0.
		assertEquals(0, db.getMemberProgramDao().count() + db.getMemberSessionDao().count() + db.getMemberExerciseDao().count());
		assertEquals(AppSettings.STATUS_UNLOGGED, AppSettings.getInt(AppSettings.MEMBER_STATUS));
	}
}

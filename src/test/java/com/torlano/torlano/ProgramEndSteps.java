package com.torlano.torlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.torlano.torlano.utils.MemberSessionUtils;
import com.torlano.torlano.utils.MemberUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.dao.AbstractDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The steps the end-of-program and settings tests share: a member signed up at the stand-in with
 * its first level program and logged in on the device, the programs screen's sync, and sessions
 * played and uploaded as the save screen would queue them.
 */
class ProgramEndSteps {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * levelChoice is the sign-up answer: 1 for level A, 2 for B, 3 for C.
	 */
	static Member member(int sex, int levelChoice) {
		StandIns.start();
		freshInstall();
		XMLGenerator gen = new XMLGenerator();
		String email = "fin" + System.nanoTime() + "@example.fr";
		Member m = MemberUtils.parseMemberXML(post(gen.getCreateMemberXML(String.valueOf(sex), "Léa", email, "secret", "")), "members");
		post(gen.getNewProgramForNewMemberXML(m, String.valueOf(sex), String.valueOf(levelChoice), "1-4"));
		m = MemberUtils.parseMemberXML(post(gen.getMemberInfo(m.getId(), m.getPassword())), "members");
		MemberUtils.setCurrentDBMember(app(), m);
		AppSettings.setInt(AppSettings.MEMBER_STATUS, AppSettings.STATUS_MEMBER_LOGGED);
		return m;
	}

	/**
	 * Opens the programs screen until its sync has stored the member's program in progress, and
	 * closes it; returns that program's planned sessions.
	 */
	static List<MemberSession> sync() {
		ActivityController<ProgramsActivity> programs = Robolectric.buildActivity(ProgramsActivity.class).setup();
		idleUntil(() -> planned().size() > 0);
		programs.pause().stop().destroy();
		return planned();
	}

	static List<MemberSession> planned() {
		List<MemberProgram> inProgress = MemberProgramUtils.loadProgramsFromDatabase(app());
		return inProgress.isEmpty() ? new ArrayList<MemberSession>()
				: MemberSessionUtils.findMemberSessionsPlannedForMemberProgramId(app(), inProgress.get(0).getId());
	}

	/**
	 * The session as the workout hands it over, with its results: 10 reps at 30 kg in the
	 * evaluation, 10 at 36 kg in the retest, half the planned reps elsewhere.
	 */
	static MemberSession played(MemberSession s) {
		for (MemberExercise e : s.getExerciseListExceptGlobal(app())) {
			for (MemberData d : e.getMemberDataList()) {
				if (d.getType().equals("repsweight")) {
					String[] v = d.getValue().split(";");
					d.setValue("1".equals(s.getCalibration_index()) ? "10;30;kg" : "2".equals(s.getCalibration_index()) ? "10;36;kg"
							: Integer.parseInt(v[0]) / 2.0 + ";" + v[1] + ";" + v[2]);
				}
			}
		}
		return s;
	}

	/**
	 * Played and uploaded, as the programs screen sends what the save screen queued.
	 */
	static void upload(Member m, MemberSession s) {
		post(new XMLGenerator().getCreateNewSessionXML(m, played(s), true));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Taps the button that shows this text.
	 */
	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !(v instanceof Button) || !text.equals(((Button) v).getText().toString()));
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}

	/**
	 * The intent of the next screen opened, waiting for one.
	 */
	static Intent next(Activity activity) {
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Lets the requests still on their way answer within the test that sent them, and leaves the
	 * database empty.
	 */
	static void settle() {
		long end = System.currentTimeMillis() + 500;
		idleUntil(() -> System.currentTimeMillis() > end);
		freshInstall();
	}

	/**
	 * The database outlives a test (DatabaseManager keeps it for the process): emptied, as on a
	 * new install.
	 */
	static void freshInstall() {
		DaoSession db = DatabaseManager.getDatabaseSession(app());
		for (AbstractDao<?, ?> dao : new AbstractDao<?, ?>[] { db.getMemberDao(), db.getMemberProgramDao(), db.getMemberSessionDao(),
				db.getMemberExerciseDao(), db.getMemberDataDao(), db.getXMLForUploadDao(), db.getTrainingExerciseDao(), db.getTrainingProgramDao() }) {
			dao.deleteAll();
		}
	}

	static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("waited 15 s", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static String post(String xml) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(WebServicesConfig.WEBSERVICES_URL).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

package com.torlano.torlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.XMLUtils;

import de.greenrobot.dao.AbstractDao;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared steps of the programs and program-details job tests: a member signed up on the
 * web-service stand-in, what the member does there from another device, the wait for the
 * server, the next screen, and what the programs screen shows.
 */
class ProgramJobs {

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

	/**
	 * A member signed up on the stand-in (sex "1" or "2", level "1" to "3" for A to C, training on
	 * Monday, Wednesday and Friday) and logged in on this device, with nothing else stored yet:
	 * the database outlives a test (DatabaseManager keeps it for the process), so it is emptied.
	 */
	static Member signUp(String sex, String level) {
		DaoSession db = DatabaseManager.getDatabaseSession(RuntimeEnvironment.getApplication());
		for (AbstractDao<?, ?> dao : new AbstractDao<?, ?>[] { db.getMemberDao(), db.getMemberProgramDao(), db.getMemberSessionDao(),
				db.getMemberExerciseDao(), db.getMemberDataDao(), db.getXMLForUploadDao(), db.getTrainingExerciseDao(), db.getTrainingProgramDao() }) {
			dao.deleteAll();
		}
		XMLGenerator gen = new XMLGenerator();
		String email = "p" + System.nanoTime() + "@example.fr";
		Member m = MemberUtils.parseMemberXML(post(gen.getCreateMemberXML(sex, "Léa", email, "secret1", null)), "members");
		assertEquals(XMLUtils.CREATION_SUCCESS, XMLUtils.extractResponseCode(post(gen.getNewProgramForNewMemberXML(m, sex, level, "1-3-5"))));
		m = MemberUtils.parseMemberXML(post(gen.getLogginMemberXML(email, "secret1", true, "")), "members");
		MemberUtils.setCurrentDBMember(RuntimeEnvironment.getApplication(), m);
		AppSettings.setInt(AppSettings.MEMBER_STATUS, AppSettings.STATUS_MEMBER_LOGGED);
		return m;
	}

	/** The program the wizard's last step has the server build. */
	static void generate(Member m, String slug) {
		String answer = post(new XMLGenerator().getNewMethodProgramCreation(m, slug, "1-3-5", "(null)", "", "1"));
		assertEquals(XMLUtils.CREATION_SUCCESS, XMLUtils.extractResponseCode(answer));
	}

	/** A session done, as the app uploads it, with that many reps at 40 kg of bench press. */
	static String sessionXML(Member m, String sessionKey, int reps) {
		return "<request><operation>createNewSession</operation><member_id>" + m.getId() + "</member_id><password>" + m.getPassword()
				+ "</password><publish>1</publish><member_session><training_programmembersession_id>" + sessionKey
				+ "</training_programmembersession_id><memberExerciseList><member_exercise><training_exercise_id>3</training_exercise_id>"
				+ "<rank>3</rank><group>default</group><memberDataList><member_data><type>repsweight</type><value>" + reps
				+ ";40;kg</value></member_data></memberDataList></member_exercise></memberExerciseList></member_session></request>";
	}

	/** The server's keys of the planned sessions of the member's programs in progress, in order. */
	static List<String> plannedSessionKeys(Member m) {
		List<String> keys = new ArrayList<String>();
		String programs = post(new XMLGenerator().getProgramsXML(m, 0, 0, 0, null, false));
		for (String key : XMLUtils.extractNamedTags(programs, "training_programmembersession_id")) {
			keys.add(XMLUtils.extractValueFromTag(key, "training_programmembersession_id"));
		}
		return keys;
	}

	/** Every planned session of the member's programs in progress done elsewhere, with more reps each time. */
	static void finishPrograms(Member m) {
		int reps = 8;
		for (String key : plannedSessionKeys(m)) {
			post(sessionXML(m, key, reps++));
		}
	}

	/** Idles the main looper until the condition holds; false after 15 s. */
	static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** What the activity opens (waiting for it), which must be that screen. */
	static Intent started(Activity from, Class<?> screen) {
		assertTrue("nothing opened", idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the activity opens, built with the intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	static Intent programsIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), ProgramsActivity.class);
	}

	/**
	 * The programs screen once its list shows rows. After the install, the first opening stores the
	 * catalog besides the member's programs, but its list may be drawn before the catalog is: that
	 * one is left once both are stored (whatever it opened is dropped), and the screen opened again.
	 */
	static ProgramsActivity programs(Intent intent) {
		ActivityController<ProgramsActivity> first = Robolectric.buildActivity(ProgramsActivity.class, intent).setup();
		assertTrue("no sync", idleUntil(() -> first.get().programsList.getAdapter() != null
				&& !AppSettings.getString(AppSettings.LAST_PROGRAM_SYNCHRO_DATE).isEmpty() && !AppSettings.getString(AppSettings.LAST_EXERCISE_SYNCHRO_DATE).isEmpty()));
		first.pause().stop().destroy();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		ProgramsActivity activity = Robolectric.buildActivity(ProgramsActivity.class, intent).setup().get();
		ListView list = activity.programsList;
		assertTrue("no programs", idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		return activity;
	}

	static Spinner categories(ProgramsActivity activity) {
		return (Spinner) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionBarSpinner);
	}

	static List<String> categoryLabels(ProgramsActivity activity) {
		List<String> labels = new ArrayList<String>();
		Spinner spinner = categories(activity);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			labels.add((String) spinner.getAdapter().getItem(i));
		}
		return labels;
	}

	/** Each row of the list: "title | subtitle | icon | cursor". */
	static List<String> rows(ProgramsActivity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = activity.programsList;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.textViewTitle)).getText() + " | " + ((TextView) row.findViewById(R.id.textViewSubtitle)).getText()
					+ " | " + drawable(((ImageView) row.findViewById(R.id.programIcon)).getDrawable())
					+ " | " + drawable(((ImageView) row.findViewById(R.id.cursorIcon)).getDrawable()));
		}
		return rows;
	}

	/** The name of the drawable resource, "" for none. */
	static String drawable(Drawable drawable) {
		return drawable == null ? "" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	/** The list row of that program, as laid out on the screen. */
	static View row(ProgramsActivity activity, String label) {
		ListView list = activity.programsList;
		assertTrue(idleUntil(() -> list.getChildCount() == list.getAdapter().getCount()));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.textViewTitle)).getText().toString().equals(label)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** A tap on the program's row. */
	static void open(ProgramsActivity activity, String label) {
		View row = row(activity, label);
		activity.programsList.performItemClick(row, activity.programsList.getPositionForView(row), 0);
	}

	/** The program as stored on the device, with the member's programs on it. */
	static TrainingProgram stored(String slug) {
		for (TrainingProgram p : TrainingProgramUtils.loadProgramsFromDatabase(RuntimeEnvironment.getApplication(), null)) {
			if (p.getSlug().equals(slug)) {
				return p;
			}
		}
		throw new AssertionError("no program " + slug);
	}

	/** The message of the alert shown last, once it shows. */
	static String alert() {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The category chosen in the action-bar spinner. */
	static void showCategory(ProgramsActivity activity, String label) {
		categories(activity).setSelection(categoryLabels(activity).indexOf(label));
		assertTrue(idleUntil(() -> label.equals(activity.current_category)));
	}
}

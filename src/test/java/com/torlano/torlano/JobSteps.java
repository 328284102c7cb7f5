package com.torlano.torlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlano.torlano.utils.MemberSessionUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.XMLUtils;
import com.torlano.webservice.WebServiceStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the job tests do as the user and as the member's other devices: members and sessions on the
 * web-service stand-in, the wait for it, the screens followed, tapped and read, and the workout
 * played (the main looper's clock drives its timers).
 */
class JobSteps {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String string(int id) {
		return app().getString(id);
	}

	/** A request straight to the web service, as another device would send it. */
	static String post(String xml) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(WebServicesConfig.WEBSERVICES_URL).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) { out.write(xml.getBytes(StandardCharsets.UTF_8)); }
			try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
		} catch (IOException e) { throw new IllegalStateException(e); }
	}

	static String unique(String name) {
		return name + System.nanoTime() + "@exemple.fr";
	}

	/** A member known to the server (sex "1" or "2", password "secret1"), with no program yet. */
	static Member account(String sex) {
		return MemberUtils.parseMemberXML(post(new XMLGenerator().getCreateMemberXML(sex, "Léa", unique("lea"), "secret1", null)), "members");
	}

	/** The device of a member already logged in. */
	static void loggedIn(Member member) {
		MemberUtils.setCurrentDBMember(app(), member);
		AppSettings.setInt(AppSettings.MEMBER_STATUS, AppSettings.STATUS_MEMBER_LOGGED);
	}

	/**
	 * A member with a first program (level "1" to "3" for A to C, on those days: "1-3-5" for Monday,
	 * Wednesday and Friday) and logged in on this device, with no countdown before a workout.
	 */
	static Member member(String sex, String level, String days) {
		Member m = account(sex);
		XMLGenerator gen = new XMLGenerator();
		assertEquals(XMLUtils.CREATION_SUCCESS, XMLUtils.extractResponseCode(post(gen.getNewProgramForNewMemberXML(m, sex, level, days))));
		loggedIn(m = MemberUtils.parseMemberXML(post(gen.getMemberInfo(m.getId(), m.getPassword())), "members"));
		AppSettings.setInt(AppSettings.COUNTDOWN_TIME, 0);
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
		for (String key : XMLUtils.extractNamedTags(post(new XMLGenerator().getProgramsXML(m, 0, 0, 0, null, false)), "training_programmembersession_id")) {
			keys.add(XMLUtils.extractValueFromTag(key, "training_programmembersession_id"));
		}
		return keys;
	}

	/** Every planned session of the member's programs in progress done elsewhere, with more reps each time. */
	static void finishPrograms(Member m) {
		int reps = 8;
		for (String key : plannedSessionKeys(m)) { post(sessionXML(m, key, reps++)); }
	}

	/** Uploaded as the programs screen sends what the save screen queued. */
	static void upload(Member m, MemberSession s) {
		post(new XMLGenerator().getCreateNewSessionXML(m, s, true));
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

	/** The first n planned sessions done elsewhere; the next programs screen brings the program up to date. */
	static void done(Member m, int n) {
		listed(null);
		for (MemberSession s : planned().subList(0, n)) { upload(m, s); }
	}

	/** Lets ms of the main looper's clock go by. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Idles the main looper until done, waiting for the stand-in (15 s at most); each check comes
	 * 50 ms after an idle, to let the work it started off the main thread go on.
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		do {
			assertTrue("waited 15 s", System.currentTimeMillis() < end);
			idle(0);
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new IllegalStateException(e); }
		} while (!done.getAsBoolean());
	}

	/** Lets the requests still on their way answer within the test that sent them. */
	static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent of the next screen opened, waiting for one; it must be that screen. */
	static Intent started(Class<?> screen) {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The next screen opened, its extras copied through a parcel as between two screens of a device. */
	static <T extends Activity> T next(Class<T> screen) {
		Parcel parcel = Parcel.obtain();
		started(screen).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T a = open(screen, Intent.CREATOR.createFromParcel(parcel));
		idle(0);
		return a;
	}

	/** Taps the one button that shows this text. */
	static void tap(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !(v instanceof Button) || !text.equals(((Button) v).getText().toString()));
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
		idle(0);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int row) {
		return list.getAdapter().getView(row, null, list);
	}

	static void click(ListView list, int row) {
		shadowOf(list).performItemClick(row);
		idle(0);
	}

	/** The message last shown: an alert, or the toast an alert becomes on a closing screen. */
	static void assertShown(int message) {
		String expected = string(message);
		waitFor(() -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && expected.equals(String.valueOf(shadowOf(alert).getMessage()))
					|| expected.equals(ShadowToast.getTextOfLatestToast());
		});
	}

	/** The message of the alert shown last, once it shows. */
	static String alert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The programs screen once its list shows: the member's programs have come from the stand-in. */
	static ProgramsActivity listed(Intent intent) {
		ProgramsActivity p = open(ProgramsActivity.class, intent);
		waitFor(() -> p.adapter != null);
		return p;
	}

	/**
	 * The programs screen once its list shows rows. After the install, the first opening stores the
	 * catalog besides the member's programs, but its list may be drawn before the catalog is: that
	 * one is left once both are stored (whatever it opened is dropped), and the screen opened again.
	 */
	static ProgramsActivity programs() {
		ActivityController<ProgramsActivity> first = Robolectric.buildActivity(ProgramsActivity.class).setup();
		waitFor(() -> first.get().adapter != null && !AppSettings.getString(AppSettings.LAST_PROGRAM_SYNCHRO_DATE).isEmpty()
				&& !AppSettings.getString(AppSettings.LAST_EXERCISE_SYNCHRO_DATE).isEmpty());
		first.pause().stop().destroy();
		shadowOf(app()).clearNextStartedActivities();
		return listed(null);
	}

	/**
	 * Opens the programs screen until its sync has stored the member's program in progress, and
	 * closes it; returns that program's planned sessions.
	 */
	static List<MemberSession> sync() {
		ActivityController<ProgramsActivity> programs = Robolectric.buildActivity(ProgramsActivity.class).setup();
		waitFor(() -> planned().size() > 0);
		programs.pause().stop().destroy();
		return planned();
	}

	static List<MemberSession> planned() {
		List<MemberProgram> inProgress = MemberProgramUtils.loadProgramsFromDatabase(app());
		return inProgress.isEmpty() ? new ArrayList<MemberSession>()
				: MemberSessionUtils.findMemberSessionsPlannedForMemberProgramId(app(), inProgress.get(0).getId());
	}

	static Spinner categories(ProgramsActivity activity) {
		return (Spinner) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionBarSpinner);
	}

	static List<String> categoryLabels(ProgramsActivity activity) {
		List<String> labels = new ArrayList<String>();
		Spinner spinner = categories(activity);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) { labels.add((String) spinner.getAdapter().getItem(i)); }
		return labels;
	}

	/** The category chosen in the action-bar spinner. */
	static void showCategory(ProgramsActivity activity, String label) {
		categories(activity).setSelection(categoryLabels(activity).indexOf(label));
		waitFor(() -> label.equals(activity.current_category));
	}

	/** Each row of the list: "title | subtitle | icon | cursor". */
	static List<String> rows(ProgramsActivity activity) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < activity.programsList.getAdapter().getCount(); i++) {
			View row = row(activity.programsList, i);
			rows.add(text(row, R.id.textViewTitle) + " | " + text(row, R.id.textViewSubtitle) + " | " + drawable(((ImageView) row.findViewById(R.id.programIcon)).getDrawable())
					+ " | " + drawable(((ImageView) row.findViewById(R.id.cursorIcon)).getDrawable()));
		}
		return rows;
	}

	/** The name of the drawable resource, "" for none. */
	static String drawable(Drawable drawable) {
		return drawable == null ? "" : app().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	/** The list row of that program, as laid out on the screen. */
	static View row(ProgramsActivity activity, String label) {
		ListView list = activity.programsList;
		waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.textViewTitle).equals(label)) { return list.getChildAt(i); }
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
		for (TrainingProgram p : TrainingProgramUtils.loadProgramsFromDatabase(app(), null)) {
			if (p.getSlug().equals(slug)) { return p; }
		}
		throw new AssertionError("no program " + slug);
	}

	/** The sessions screen of the member's program, opened from its row. */
	static SessionsActivity sessions() {
		click(listed(null).programsList, 0);
		return next(SessionsActivity.class);
	}

	/** From the sessions screen: the first session's preview, its GO, and the briefing's GO if any. */
	static GoActivity start(SessionsActivity s) {
		click(s.sessionsList, 0);
		NextTrainingActivity n = next(NextTrainingActivity.class);
		go(n);
		if (shadowOf(n).peekNextStartedActivity().getComponent().getClassName().equals(GoActivity.class.getName())) { return next(GoActivity.class); }
		go(next(CalibrationActivity.class));
		return next(GoActivity.class);
	}

	/** Taps the GO of an action bar. */
	static void go(Activity a) {
		a.getWindow().getDecorView().findViewById(R.id.action_go_image_button).performClick();
		idle(0);
	}

	static void tap(GoActivity g) {
		g.buttonPlayOrNext.performClick();
		idle(0);
	}

	/** Taps until the condition holds (100 taps at most). */
	static void tapUntil(GoActivity g, BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) { tap(g); }
		assertTrue("not reached", condition.getAsBoolean());
	}

	/** Presses a button for ms. */
	static void hold(View button, long ms) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The title of the workout's action bar. */
	static String bar(GoActivity g) {
		return text(g.getSupportActionBar().getCustomView(), R.id.title);
	}

	/**
	 * Plays the workout to its end by taps, closing the dialogs and giving 8 reps where the member
	 * is asked for them; returns the save screen.
	 */
	static AfterSessionActivity play(GoActivity g) {
		for (int i = 0; i < 300; i++) {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing()) { ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); }
			}
			idle(0);
			Intent saving = shadowOf(g).peekNextStartedActivity();
			if (saving != null && saving.getComponent().getClassName().equals(AfterSessionActivity.class.getName())) { return next(AfterSessionActivity.class); }
			if (g.buttonMoreReps.getVisibility() == View.VISIBLE && g.textViewAdjustRepsValue.getText().toString().equals("0")) { hold(g.buttonMoreReps, 1000); }
			tap(g);
		}
		throw new AssertionError("the workout does not end");
	}

	/** Saves the session as it is; returns the programs screen's intent. */
	static Intent save(AfterSessionActivity a) {
		shadowOf(app()).clearNextStartedActivities();
		tap(a, "Enregistrer");
		return started(ProgramsActivity.class);
	}

	/**
	 * Takes the stand-in off the network (its address refuses connections) while the action
	 * runs, then puts it back with the state it holds.
	 */
	static void unreachable(Runnable action) throws Exception {
		WebServiceStandIn ws = StandIns.webService;
		int port = ws.getPort();
		Field server = WebServiceStandIn.class.getDeclaredField("server");
		Method serve = WebServiceStandIn.class.getDeclaredMethod("serve", HttpExchange.class);
		server.setAccessible(true);
		serve.setAccessible(true);
		((HttpServer) server.get(ws)).stop(0);
		try {
			action.run();
		} finally {
			HttpServer back = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			back.createContext("/", e -> {
				try {
					serve.invoke(ws, e);
				} catch (ReflectiveOperationException x) {
					throw new IOException(x);
				}
			});
			back.start();
			server.set(ws, back);
		}
	}
}

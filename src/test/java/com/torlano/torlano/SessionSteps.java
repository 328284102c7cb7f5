package com.torlano.torlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlano.torlano.utils.MemberUtils;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the session and workout tests share: a member with a program on the stand-in, logged in on
 * the device, and the moves of a user through the screens (the main looper's clock drives the
 * timers).
 */
class SessionSteps {

	/**
	 * Signs up on the stand-in with a first program (level "1", "2", "3": A, B, C; every day a
	 * training day) and logs in on the device, with no countdown before a workout.
	 */
	static Member member(String level) throws Exception {
		StandIns.start();
		XMLGenerator gen = new XMLGenerator();
		String email = "s" + System.nanoTime() + "@example.fr";
		Member m = MemberUtils.parseMemberXML(post(gen.getCreateMemberXML("1", "Léo", email, "secret", null)), "members");
		post(gen.getNewProgramForNewMemberXML(m, "1", level, "1-2-3-4-5-6-0"));
		m = MemberUtils.parseMemberXML(post(gen.getLogginMemberXML(email, "secret", true, "")), "members");
		MemberUtils.setCurrentDBMember(RuntimeEnvironment.getApplication(), m);
		AppSettings.setInt(AppSettings.MEMBER_STATUS, AppSettings.STATUS_MEMBER_LOGGED);
		AppSettings.setInt(AppSettings.COUNTDOWN_TIME, 0);
		return m;
	}

	static String post(String xml) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebServicesConfig.WEBSERVICES_URL).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The first n planned sessions done elsewhere: their uploads reach the stand-in as the app
	 * sends them, and the next programs screen brings the program up to date.
	 */
	static void done(Member m, int n) throws Exception {
		programs(null);
		List<MemberSession> planned = MemberProgramUtils.loadProgramsFromDatabase(RuntimeEnvironment.getApplication()).get(0).getMemberSessionPlannedList();
		for (int i = 0; i < n; i++)
			post(new XMLGenerator().getCreateNewSessionXML(m, planned.get(i), true));
	}

	/** The programs screen, once the member's programs have come from the stand-in. */
	static ActivityController<ProgramsActivity> programs(Intent intent) {
		ActivityController<ProgramsActivity> c = Robolectric.buildActivity(ProgramsActivity.class, intent).setup();
		waitFor(() -> c.get().adapter != null);
		return c;
	}

	/** The sessions screen of the member's program, opened from its row. */
	static SessionsActivity sessions() {
		ProgramsActivity p = programs(null).get();
		click(p.programsList, 0);
		return next(p, SessionsActivity.class);
	}

	/** From the sessions screen: the first session's preview, its GO, and the briefing's GO if any. */
	static GoActivity start(SessionsActivity s) {
		click(s.sessionsList, 0);
		NextTrainingActivity n = next(s, NextTrainingActivity.class);
		go(n);
		if (shadowOf(n).peekNextStartedActivity().getComponent().getClassName().equals(GoActivity.class.getName()))
			return next(n, GoActivity.class);
		CalibrationActivity c = next(n, CalibrationActivity.class);
		go(c);
		return next(c, GoActivity.class);
	}

	/**
	 * Plays the workout to its end by taps, closing the dialogs and giving 8 reps where the member
	 * is asked for them; returns the save screen.
	 */
	static AfterSessionActivity play(GoActivity g) {
		for (int i = 0; i < 300; i++) {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing())
					((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
			Intent saving = shadowOf(g).peekNextStartedActivity();
			if (saving != null && saving.getComponent().getClassName().equals(AfterSessionActivity.class.getName()))
				return next(g, AfterSessionActivity.class);
			if (g.buttonMoreReps.getVisibility() == View.VISIBLE && g.textViewAdjustRepsValue.getText().toString().equals("0"))
				hold(g.buttonMoreReps, 1000);
			tap(g);
		}
		throw new AssertionError("the workout does not end");
	}

	/** Saves the session as it is; returns the programs screen's intent. */
	static Intent save(AfterSessionActivity a) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		withText(a.getWindow().getDecorView(), "Enregistrer").performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(ProgramsActivity.class.getName(), back.getComponent().getClassName());
		return back;
	}

	/**
	 * Follows the activity the given one started, its extras copied through a parcel as between
	 * two screens of a device.
	 */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T a = Robolectric.buildActivity(expected, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		idle(0);
		return a;
	}

	static void click(ListView list, int row) {
		shadowOf(list).performItemClick(row);
		idle(0);
	}

	static View row(ListView list, int row) {
		return list.getAdapter().getView(row, null, list);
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
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			tap(g);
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

	static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Lets ms of the main looper's clock go by. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper until the condition holds, waiting for the stand-in (15 s at most). */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			idle(0);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("waited too long", condition.getAsBoolean());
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

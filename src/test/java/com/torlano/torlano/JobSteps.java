package com.torlano.torlano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlano.torlano.utils.MemberUtils;

import de.greenrobot.dao.AbstractDao;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the account and synchro tests do as the user: wait for the server, follow the screens,
 * tap by text, read what is shown.
 */
class JobSteps {

	/**
	 * The database outlives a test (DatabaseManager keeps it for the process): empty it, as on a
	 * new install.
	 */
	static void freshInstall() {
		DaoSession db = DatabaseManager.getDatabaseSession(RuntimeEnvironment.getApplication());
		for (AbstractDao<?, ?> dao : new AbstractDao<?, ?>[] { db.getMemberDao(), db.getMemberProgramDao(), db.getMemberSessionDao(), db.getMemberExerciseDao(),
				db.getMemberDataDao(), db.getXMLForUploadDao(), db.getTrainingExerciseDao(), db.getTrainingProgramDao() }) { dao.deleteAll(); }
	}

	/** Idles the main looper until done, for 15 s at most. */
	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) { return; }
			if (System.currentTimeMillis() > end) { fail("waited in vain for " + what); }
			Thread.sleep(20);
		}
	}

	/** Waits for the app to start that screen, and builds it from the intent. */
	static <T extends Activity> T next(Class<T> screen) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(screen.getSimpleName(), () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) { found[0] = i; }
			return found[0] != null;
		});
		return Robolectric.buildActivity(screen, found[0]).setup().get();
	}

	static void tap(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		if (v == null) { fail("no \"" + text + "\" on " + activity.getClass().getSimpleName()); }
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) { return v; }
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) { return found; }
			}
		}
		return null;
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The message last shown: an alert, or the toast an alert becomes on a closing screen. */
	static void assertShown(int message) throws Exception {
		String expected = RuntimeEnvironment.getApplication().getString(message);
		waitFor("\"" + expected + "\"", () -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && expected.equals(String.valueOf(shadowOf(alert).getMessage()))
					|| expected.equals(ShadowToast.getTextOfLatestToast());
		});
	}

	/** A request straight to the web service, as another device would send it. */
	static String post(String xml) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebServicesConfig.WEBSERVICES_URL).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) { out.write(xml.getBytes(StandardCharsets.UTF_8)); }
		try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	/** A member known to the server, with no program yet. */
	static Member account(String email, String password) throws Exception {
		String answer = post(new XMLGenerator().getCreateMemberXML("1", "Paul", email, password, null));
		return MemberUtils.parseMemberXML(answer, "members");
	}

	/** The device of a member already logged in. */
	static void loggedIn(Member member) {
		MemberUtils.setCurrentDBMember(RuntimeEnvironment.getApplication(), member);
		AppSettings.setInt(AppSettings.MEMBER_STATUS, AppSettings.STATUS_MEMBER_LOGGED);
	}

	static String unique(String name) {
		return name + System.nanoTime() + "@exemple.fr";
	}
}

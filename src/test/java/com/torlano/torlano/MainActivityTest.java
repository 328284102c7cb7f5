/*
 * Runs MainActivity under Robolectric to check where it sends a member at start-up and how its
 * login form treats an incomplete entry. The routing test builds the activity twice. The first
 * time nothing is stored, so it must start no other screen. Before the second build the test
 * stores a member through MemberUtils and sets the logged status in AppSettings; that instance
 * must then start ProgramsActivity while staying unfinished.
 */
package com.torlano.torlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.torlano.torlano.utils.MemberUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void loggedInMemberGoesToTheProgramsAndANewUserStays() {
		MainActivity newUser = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no member and no status stored yet, setup must leave this screen in place, so no
		// intent is queued.
		assertNull(shadowOf(newUser).getNextStartedActivity());

		Member member = new Member(7L);
		member.setEmail("lea@example.fr");
		member.setPassword("secret");
		MemberUtils.setCurrentDBMember(RuntimeEnvironment.getApplication(), member);
		// Both the stored member and the logged status are set before the second build, because
		// the redirect is read right after that activity's setup.
		AppSettings.setInt(AppSettings.MEMBER_STATUS, AppSettings.STATUS_MEMBER_LOGGED);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProgramsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(false, activity.isFinishing());
	}

	@Test
	public void logInRefusesAnEmptyField() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.editEmail.setText("lea@example.fr");
		// Only the email is filled and the password stays empty, which must be refused.
		activity.findViewById(R.id.buttonLogin).performClick();
		// Runs the main looper's pending tasks so the error dialog has been shown before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.signup_fields_error), shadowOf(alert).getMessage().toString());
	}
}

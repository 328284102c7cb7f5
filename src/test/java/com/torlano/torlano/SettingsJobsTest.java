/*
 * Tests of the settings screen. One test stores a countdown choice in AppSettings and checks that
 * a new settings screen and the workout player's centre chrono both read it back. One checks the
 * mail chooser that the bug-report entry starts. One checks the terms page in a WebView and that
 * leaving by up clears the programs refresh flag. Every test starts with StandIns.start() and ends
 * with JobSteps.settle().
 */
package com.torlano.torlano;

import static com.torlano.torlano.JobSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Before
	public void standIns() {
		StandIns.start();
	}

	@After
	public void settle() {
		// Runs after each test, whether it passed or failed.
		JobSteps.settle();
	}

	@Test
	public void theCountdownIsStoredShownAgainAndUsedByTheWorkoutsStart() {
		member("1", "1", "1-4");
		MemberSession first = sync().get(0);
		SettingsActivity settings = open(SettingsActivity.class, null);
		// The test waits rather than asserting at once, because position 4 reaches the stored
		// setting as 30 only after a delay.
		settings.spinnerCountDown.setSelection(4);
		waitFor(() -> AppSettings.getInt(AppSettings.COUNTDOWN_TIME) == 30);
		// A second settings screen puts the stored 30 back at the same position 4.
		assertEquals(4, open(SettingsActivity.class, null).spinnerCountDown.getSelectedItemPosition());

		// The player is opened on the member's first synced session, passed under this extra key.
		// Before the start, its centre chrono shows the 30-second countdown as 00:30.
		GoActivity go = open(GoActivity.class, new Intent(app(), GoActivity.class).putExtra("com.torlano.torlano.MEMBER_SESSION", first));
		assertEquals("00:30", text(go, R.id.textViewCenterChrono));
	}

	@Test
	public void reportingABugOpensAMailChooserToTheSupport() {
		SettingsActivity settings = open(SettingsActivity.class, null);
		tap(settings, "Signaler un problème");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Bug ou problème", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the mail intent in EXTRA_INTENT, and the checks below read the send
		// action, HTML type, recipient array and subject from that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertArrayEquals(new String[] { "support@app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback [Mobile Android]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theTermsOpenFromTheSettingsAndUpLeavesWithoutARefresh() throws Exception {
		SettingsActivity settings = open(SettingsActivity.class, null);
		tap(settings, "Conditions générales");
		CgViewActivity terms = next(CgViewActivity.class);
		// The WebView is checked for the asset URL it loaded. The asset is then read separately,
		// as UTF-8, to confirm it holds the terms heading.
		assertEquals("file:///android_asset/cgu.html", shadowOf((WebView) terms.findViewById(R.id.webViewCgu)).getLastLoadedUrl());
		assertTrue(new String(app().getAssets().open("cgu.html").readAllBytes(), "UTF-8").contains("Conditions générales d'utilisation"));
		shadowOf(terms).clickMenuItem(android.R.id.home);
		assertTrue(terms.isFinishing());

		// The flag is set to true first, so the assertion after up shows that leaving the settings
		// screen this way resets it to false.
		ProgramsActivity.setNeedsToRefresh(true);
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
		assertFalse(ProgramsActivity.needsToRefresh);
	}
}

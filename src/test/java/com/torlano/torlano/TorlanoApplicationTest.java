/*
 * Checks that Robolectric builds the manifest's TorlanoApplication and that its static app
 * instance and analytics tracker are set. It also checks the web-service base URL, a string round
 * trip through AppSettings, and that the tracking preference keeps a sent hit out of the tracker's
 * list after a garbage collection has run.
 */
package com.torlano.torlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorlanoApplicationTest {

	@Test
	public void applicationFromTheManifestIsSetUp() {
		TorlanoApplication app = (TorlanoApplication) RuntimeEnvironment.getApplication();
		assertSame(app, TorlanoApplication.getApp());
		assertNotNull(TorlanoApplication.getGaTracker());
		assertEquals(System.getProperty(WebServicesConfig.WEBSERVICE_URL_PROPERTY) + "webservice", WebServicesConfig.WEBSERVICES_URL);

		AppSettings.setString(AppSettings.REGISTRATION_ID, "abc");
		assertEquals("abc", AppSettings.getString(AppSettings.REGISTRATION_ID));
	}

	@Test
	public void theTrackingPreferenceTurnsTheAnalyticsOffEvenAfterACollection() {
		// The loop runs until a fresh, weakly held object has been collected, so at least one
		// collection has happened before the preference is used.
		for (WeakReference<Object> collected = new WeakReference<Object>(new Object()); collected.get() != null;)
			System.gc();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putBoolean("trackingPreference", true).commit();
		// The hit count is taken before the send. The assertion needs the list to be the same size
		// once tracking is switched off.
		int sent = Tracker.sentHits.size();
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
		preferences.edit().putBoolean("trackingPreference", false).commit();
		assertEquals(sent, Tracker.sentHits.size());
	}
}

package com.torlano.torlano;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.torlano.webservice.WebServiceStandIn;

import java.lang.reflect.Field;
import java.net.URI;

import org.robolectric.RuntimeEnvironment;

/**
 * Does the device's part for the tests and the start: a fresh install, the web-service stand-in
 * (run once, at the address the app reads from its setting) and the billing stand-in, bound as the
 * store would.
 */
public class StandIns {

	static WebServiceStandIn webService;

	public static StandInBillingService start() {
		freshInstall();
		if (webService == null) {
			webService = WebServiceStandIn.start(URI.create(System.getProperty(WebServicesConfig.WEBSERVICE_URL_PROPERTY)).getPort());
		}
		StandInBillingService billing = new StandInBillingService();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
		return billing;
	}

	/**
	 * Each test has a new data folder, but DatabaseManager keeps the database it opened for the
	 * process: forget it, so that the bundled database is installed again.
	 */
	public static void freshInstall() {
		try {
			for (String name : new String[] { "_db", "_ms", "_ss" }) {
				Field field = DatabaseManager.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}

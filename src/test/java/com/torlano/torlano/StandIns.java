package com.torlano.torlano;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.torlano.webservice.WebServiceStandIn;

import java.net.URI;

import org.robolectric.RuntimeEnvironment;

/**
 * Does the device's part for the tests and the start: runs the web-service stand-in (once, at the
 * address the app reads from its setting) and binds the billing stand-in as the store would.
 */
public class StandIns {

	static WebServiceStandIn webService;

	public static StandInBillingService start() {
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
}

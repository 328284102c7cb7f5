package com.torlano.torlano;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.RuntimeEnvironment;

/**
 * Does the device's part for the tests and the start: binds the billing stand-in as the store
 * would.
 */
public class StandIns {

	public static StandInBillingService start() {
		StandInBillingService billing = new StandInBillingService();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
		return billing;
	}
}

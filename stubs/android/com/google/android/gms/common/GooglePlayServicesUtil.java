// Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in device has the service, so GCM registration
// can run (against the GoogleCloudMessaging stand-in).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}

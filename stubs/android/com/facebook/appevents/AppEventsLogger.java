// Stand-in for the Facebook SDK's AppEventsLogger: keeps the app activations in memory; nothing leaves the machine.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

	// The application id of every activation, oldest first. Tests may read and clear it.
	public static final List<String> activations = Collections.synchronizedList(new ArrayList<String>());

	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
		activations.add(applicationId);
	}
}

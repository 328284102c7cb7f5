package com.torlano.torlano;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * Uses the tracker set in TorlanoApplication.onCreate, which stays null until that has run.
 */
public class TorlanoAnalytics {
	
	public static void sendEventTrainingStart() {
		Tracker tracker = TorlanoApplication.getGaTracker();
		tracker.send(MapBuilder.createEvent("training", "start", null, null).build());
	}
	
	public static void sendEventTrainingAbort() {
		Tracker tracker = TorlanoApplication.getGaTracker();
		tracker.send(MapBuilder.createEvent("training", "abort", null, null).build());
	}
}

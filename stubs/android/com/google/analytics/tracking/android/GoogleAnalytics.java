// Stand-in for Google Analytics v3's GoogleAnalytics: hands out in-memory trackers; nothing leaves the machine.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private final Logger logger = new Logger() {
		@Override
		public void setLogLevel(LogLevel level) {
		}
	};
	boolean appOptOut;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public synchronized Tracker getTracker(String propertyId) {
		Tracker tracker = trackers.get(propertyId);
		if (tracker == null) {
			tracker = new Tracker(this);
			trackers.put(propertyId, tracker);
		}
		return tracker;
	}

	public void setDryRun(boolean dryRun) {
	}

	public Logger getLogger() {
		return logger;
	}

	// An opted-out app records no more hits.
	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}
}

// Stand-in for Google Analytics v3's Tracker: keeps every sent hit in memory (sentHits), merged with the fields set before.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	// Every hit sent by any tracker, oldest first. Tests may read and clear it.
	public static final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final GoogleAnalytics analytics;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics) {
		this.analytics = analytics;
	}

	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		if (analytics.appOptOut) {
			return;
		}
		Map<String, String> hit = new HashMap<String, String>(fields);
		if (params != null) {
			hit.putAll(params);
		}
		sentHits.add(hit);
	}
}

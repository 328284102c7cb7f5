// Stand-in for the KISSmetrics SDK: keeps the identity, properties and events in memory; nothing leaves the machine.
package com.kissmetrics.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KISSmetricsAPI {

	private static KISSmetricsAPI instance;

	// Every recorded event, oldest first: its properties plus "_n" (event name) and "_p" (identity, when known).
	public final List<Map<String, String>> recordedEvents = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	// Every property given to set, the latest value winning.
	public final Map<String, String> properties = Collections.synchronizedMap(new HashMap<String, String>());
	private String identity;

	private KISSmetricsAPI() {
	}

	public static synchronized KISSmetricsAPI sharedAPI(String apiKey, Context context) {
		return sharedAPI();
	}

	public static synchronized KISSmetricsAPI sharedAPI() {
		if (instance == null) {
			instance = new KISSmetricsAPI();
		}
		return instance;
	}

	public void identify(String identity) {
		this.identity = identity;
	}

	public void set(Map<String, String> properties) {
		this.properties.putAll(properties);
	}

	public void record(String name) {
		record(name, null);
	}

	public void record(String name, Map<String, String> properties) {
		Map<String, String> event = new HashMap<String, String>();
		if (properties != null) {
			event.putAll(properties);
		}
		event.put("_n", name);
		if (identity != null) {
			event.put("_p", identity);
		}
		recordedEvents.add(event);
	}
}

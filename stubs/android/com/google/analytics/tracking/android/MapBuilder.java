// Stand-in for Google Analytics v3's MapBuilder: builds hit maps with Measurement Protocol names; null values are left out.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder(String hitType) {
		put("&t", hitType);
	}

	/**
	 * Skips a null value, whereas the library's MapBuilder keeps the key mapped to null; the
	 * library offers this as the public set method.
	 */
	private MapBuilder put(String key, Object value) {
		if (value != null) {
			map.put(key, value.toString());
		}
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder("event").put("&ec", category).put("&ea", action).put("&el", label).put("&ev", value);
	}

	public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue, Double tax,
			Double shipping, String currencyCode) {
		return new MapBuilder("transaction").put("&ti", transactionId).put("&ta", affiliation).put("&tr", revenue)
				.put("&tt", tax).put("&ts", shipping).put("&cu", currencyCode);
	}

	public static MapBuilder createItem(String transactionId, String name, String sku, String category, Double price,
			Long quantity, String currencyCode) {
		return new MapBuilder("item").put("&ti", transactionId).put("&in", name).put("&is", sku).put("&iv", category)
				.put("&ip", price).put("&iq", quantity).put("&cu", currencyCode);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}

/*
 * Answers two device questions from a Context: whether a network connection is up, and whether the
 * screen size class counts as a tablet.
 */
package com.torlano.torlano.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which reads as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * "Android Tablet" on a large or extra-large screen, else "Android Phone".
	 */
	public static String getPlatformFromDeviceModel(Context context) {
		// The mask keeps only the size bits of screenLayout, so the other layout flags don't
		// change the comparison.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Android Tablet" : "Android Phone";
	}
}

package com.torlano.torlano;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Remembers whether the member rated this version of the app, and opens its store page. The flag
 * lives in the same preferences file as ProgramFeedbackActivity's APPIRATER_FIRST_USE_DATE, which
 * is left to that activity.
 */
public class Appirater {

	public static final String PREF_RATED_VERSION = "APPIRATER_RATED_VERSION";

	private final Context context;

	public Appirater(Context context) {
		this.context = context;
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	private int getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public boolean getRatedCurrentVersion() {
		return getPreferences().getInt(PREF_RATED_VERSION, -1) == getAppVersion();
	}

	public void setRatedCurrentVersion(boolean rated) {
		SharedPreferences.Editor editor = getPreferences().edit();
		if (rated) {
			editor.putInt(PREF_RATED_VERSION, getAppVersion());
		} else {
			editor.remove(PREF_RATED_VERSION);
		}
		editor.commit();
	}

	public void rateApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No store on the device.
		}
	}
}

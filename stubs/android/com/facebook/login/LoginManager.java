// Stand-in for the Facebook SDK's LoginManager. It also holds the test hook: the Facebook profile the device "has".
// With none set (the default), a login reports an error; with one, the login succeeds with the profile's "id" and the
// "me" request answers with the profile itself.
package com.facebook.login;

import org.json.JSONObject;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();
	private static volatile JSONObject testProfile;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
	}

	// Test hook: the "me" profile, e.g. {"id":"42","email":"a@b.fr","first_name":"Léa","gender":"female"}; null clears it.
	public static void setTestProfile(JSONObject profile) {
		testProfile = profile;
	}

	public static JSONObject getTestProfile() {
		return testProfile;
	}
}

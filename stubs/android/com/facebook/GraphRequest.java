// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread, with the profile a test
// set through LoginManager.setTestProfile; with no profile it never answers. Nothing leaves the machine.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final GraphJSONObjectCallback callback;

	private GraphRequest(GraphJSONObjectCallback callback) {
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(callback);
	}

	public void executeAsync() {
		final JSONObject profile = LoginManager.getTestProfile();
		if (profile == null || callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(profile, new GraphResponse());
			}
		});
	}
}

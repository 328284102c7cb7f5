// Stand-in for the Facebook SDK's LoginButton: a plain Button. A click logs in at once: with no Facebook on the device
// it reports onError to the registered callback, unless a test set a profile (LoginManager.setTestProfile), in which
// case it reports onSuccess with that profile's "id".
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions = new ArrayList<String>();
	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (callback != null) {
			JSONObject profile = LoginManager.getTestProfile();
			if (profile == null) {
				callback.onError(new FacebookException("Facebook is not available on this device"));
			} else {
				AccessToken token = new AccessToken(profile.optString("id"));
				callback.onSuccess(new LoginResult(token, new HashSet<String>(readPermissions), new HashSet<String>()));
			}
		}
		return true;
	}
}

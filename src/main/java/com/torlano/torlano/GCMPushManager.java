package com.torlano.torlano;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class GCMPushManager {

	
	// GCM sender ID (project number)
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String TAG = "GCMManager";

    GCMPushManagerCallback _callback;
    GoogleCloudMessaging gcm;

    AtomicInteger msgId = new AtomicInteger();

    Context context;

    String regid;
    
	public GCMPushManager(Context context) {
		this.context = context;
	}	
	
	/**
	 * Returns "" when no id is stored, when the app versionCode differs from the one saved at
	 * registration, or when the stored expiry has passed.
	 */
	public String getRegistrationID() {
	    String registrationId = AppSettings.getString("registration_id");
	    if (registrationId.length() == 0) {
	        return new String("");
	    }
	    
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = AppSettings.getInt("app_version");
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion || isRegistrationExpired()) {
	        return new String("");
	    }
	    
	    return registrationId;
	}

    /**
     * The callback is called exactly once. It is called at once on this thread when Play Services
     * is unavailable, otherwise from onPostExecute on the main thread. Success requires a
     * non-empty id.
     */
    public void registerInBackground(GCMPushManagerCallback callback) {
    	_callback = callback;
    	
    	// Check device for Play Services APK.
    	int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    	if (result != ConnectionResult.SUCCESS) {
    		_callback.registrationFailure();
    	}
    	else {
    		new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... params) {
                	String msg = "";
                	
                    try {
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(context);
                        }
                        
                        regid = gcm.register(SENDER_ID);
                        
                        msg = "Device registered, registration id=" + regid;

                        // Reached only when register returns, so an IOException leaves the
                        // previously stored id, version and expiry unchanged.
                        setRegistrationId(regid);
                    } catch (IOException ex) {
    					msg = "Error :" + ex.getMessage();
    					regid = null;
                        
                        // If there is an error, don't just keep trying to register.
                        // Require the user to click a button again, or perform
                        // exponential back-off.
                        
                    }
                    
                    return msg;
                }

                @Override
                protected void onPostExecute(String msg) {
                    if (regid != null && regid.length() > 0) {
						Log.v(TAG, "registrationId : " + regid);
                        _callback.registrationSuccess(regid);
					} else {
						_callback.registrationFailure();
					}

                }
            }.execute(null, null, null);
    	}
    }
		
    private void setRegistrationId(String regId) {

        int appVersion = getAppVersion(context);

		AppSettings.setString("registration_id", regId);
		AppSettings.setInt("app_version", appVersion);
		
		// Keep in store the registration information to expire after 15 days.
		long expirationTime = System.currentTimeMillis() + 1296000000L;
		AppSettings.setLong("onServerExpirationTimeMs", expirationTime);

    }

    /**
     * versionCode is saved with the id so that getRegistrationID can discard registrations made by
     * an earlier build.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * True once the current time is past the stored expiry.
     */
    private boolean isRegistrationExpired() {
        // checks if the information is not stale
		long expirationTime = AppSettings.getLong("onServerExpirationTimeMs");
        return System.currentTimeMillis() > expirationTime;
    }    
}

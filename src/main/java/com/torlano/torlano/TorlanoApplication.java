package com.torlano.torlano;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.torlano.torlano.utils.NetUtils;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.kissmetrics.sdk.KISSmetricsAPI;

import java.util.HashMap;

public class TorlanoApplication extends Application {

	/**
	 * Set only at the end of onCreate, so getApp returns null before then.
	 */
	static Application _app;
	
	// Google Analytics Service Manager
	private static final int GA_DISPATCH_PERIOD = 30;
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;
	private static final boolean GA_IS_DRY_RUN = false;

	private static Tracker mTracker;
	private static GoogleAnalytics mGa;	
	/**
	 * The preferences hold their listeners weakly; this keeps the opt-out listener alive.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;
	
	/**
	 * Sets up the shared tracker and global settings. The listener copies later changes of the
	 * "trackingPreference" boolean into the GA opt-out, with an absent value meaning not opted
	 * out. The value already stored at startup is not applied here.
	 */
	private void initializeGa() {
		mGa = GoogleAnalytics.getInstance(this);		
		// Initialize tracker.
		mTracker = mGa.getTracker(WebServicesConfig.GA_PROPERTY_ID);
		// Initialize dispatch period.
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
		// Set dryRun flag.
		mGa.setDryRun(GA_IS_DRY_RUN);
		// Set Google Analytics Log level.
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);
		
		// Set OptOut preference for this app.
		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Register a listener to track user preference changes.
		userPrefs.registerOnSharedPreferenceChangeListener(trackingListener =
		        new SharedPreferences.OnSharedPreferenceChangeListener() {
		        	
		          @Override
		          public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		            // Check if the key is equivalent to Google Analytics opt out key.
		            if (key.equals(TRACKING_PREF_KEY)) {
		              GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(
		                  sharedPreferences.getBoolean(key, false /* default value */));
		            }
		          }
		});
	}
	
	private void initializeKM() {
		KISSmetricsAPI.sharedAPI(WebServicesConfig.KISSMETRICS_KEY, getApplicationContext());	
	}
	
	public static Application getApp() {
		return _app;
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    
	    // Runs before the analytics setup, which reads its key and property id from
	    // WebServicesConfig.
	    WebServicesConfig.init();

	    // Initialize KISSmetrics and Google Analytics
	    initializeKM();
	    initializeGa();
	    
	    // Store the visit platform in KM.
	    HashMap<String, String> properties = new HashMap<String, String>();
	    // The no-argument sharedAPI() below relies on initializeKM having already created the
	    // instance with the key.
	    properties.put("Visit platform", NetUtils.getPlatformFromDeviceModel(getApplicationContext()));
	    KISSmetricsAPI.sharedAPI().set(properties);

	    // Initialize Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
	    
	    // Assigned last, after every SDK above has been initialized.
	    _app = this;		      
	}
	
	/**
	 * Returns the Google Analytics tracker
	 */
	public static Tracker getGaTracker() {
	  return mTracker;
	}

	/**
	 * Returns the Google Analytics instance
	 */
	public static GoogleAnalytics getGaInstance() {
	  return mGa;
	}	
	
}

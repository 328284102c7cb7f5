/*
 * Static access to one private SharedPreferences file, reached through the application object from
 * TorlanoApplication.getApp(). Each getter returns the stored value or a fixed default: false, 0,
 * -1 or an empty string. Each setter writes one key and commits before returning. The String
 * constants are the keys callers pass in, and the per-member purchase flag builds its key by
 * appending the member id.
 */
package com.torlano.torlano;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
	
	/**
	 * Every method here reads and writes this one preferences file.
	 */
	public static final String TORLANO_PREFS_NAME = "TorlanoPrefs";
	
	//settings
	public static final String NOT_FIRST_LAUNCH = "notFirstLaunch";
	public static final String NOT_FIRST_LAUNCH_V2 = "notFirstLaunchV2";
	public static final String COUNTDOWN_TIME = "countdown_time";
	public static final String REGISTRATION_ID = "registration_id";
	public static final String LAST_EXERCISE_SYNCHRO_DATE = "lastSynchroDate";
	public static final String LAST_PROGRAM_SYNCHRO_DATE = "lastProgramSynchroDate";

	//status
	public static final String MEMBER_STATUS = "member_status";
	public static final String UPDATE_MEMBERPROGRAMS = "needsToUpdateMemberPrograms";
	public static final String TRAINING_PROGRAM_COMPLETED = "trainingProgramCompleted";
	public static final String METRIC_NUMBER_SESSIONS = "metricNumberSessions";
	
	//in app purchase
	public static final String IN_APP_PURCHASE_TOKEN = "in_app_purchase_token";
	public static final String IN_APP_PURCHASE_PAYLOAD = "in_app_purchase_payload";
	public static final String IN_APP_PURCHASE_PRODUCT = "in_app_purchase_product";
	public static final String ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	
	//feedback
	public static final String FEEDBACK_WAITING = "waiting_feedback";

	public static final String HAS_LOADED_IMAGES = "hasLoadedImages";
	
	public static final String TRAINING_EXERCISES_VERSION_2_1 = "trainingExercisesVersion2.1";
	public static final String TRAINING_PROGRAMS_VERSION_2_1 = "trainingProgramsversion2.1";
	
	public static final String APP_VERSION = "app_version";
		
	/**
	 * Status codes. The unlogged code is 0, the same as getInt's default, so an int key that was
	 * never written reads back as STATUS_UNLOGGED.
	 */
	public static final int STATUS_UNLOGGED = 0;
	public static final int STATUS_GUEST = 1;
	public static final int STATUS_MEMBER_LOGGED = 2;
	
	//expirations times
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1296000000;
	
	//dynamic keys
	public static final String hasMemberAlreadyBoughtAProgram = "hasMemberAlreadyBoughtAProgram";

	

	  //boolean
	  public static boolean getBoolean(String key)
	  {
		    // Uses the application object, not a caller's context, so these helpers take only a
		    // key.
		    Application app = TorlanoApplication.getApp();
		  	SharedPreferences settings = app.getSharedPreferences(TORLANO_PREFS_NAME, Context.MODE_PRIVATE);
		  	// A key that was never written reads as false.
		  	boolean result = settings.getBoolean(key, false);
		    
		    return result;
	  }
	  
	  public static void setBoolean(String key, boolean bool)
	  {
		    Application app = TorlanoApplication.getApp();
		  	SharedPreferences settings = app.getSharedPreferences(TORLANO_PREFS_NAME, Context.MODE_PRIVATE);
		  	SharedPreferences.Editor editor = settings.edit();
		  	editor.putBoolean(key, bool);
		  	// commit writes synchronously, so a get made right after this returns sees the new
		  	// value. AfterSessionActivity calls these setters from onPostExecute on the UI thread.
		  	editor.commit();
	  }
	  
	  //int
	  public static int getInt(String key)
	  {
		    Application app = TorlanoApplication.getApp();
		  	SharedPreferences settings = app.getSharedPreferences(TORLANO_PREFS_NAME, Context.MODE_PRIVATE);
		  	// A missing key gives 0. This is why the session counter in AfterSessionActivity
		  	// starts from 0.
		  	int result = settings.getInt(key, 0);
		    
		    return result;
	  }
	  
	  public static void setInt(String key, int value)
	  {
		    Application app = TorlanoApplication.getApp();
		  	SharedPreferences settings = app.getSharedPreferences(TORLANO_PREFS_NAME, Context.MODE_PRIVATE);
		  	SharedPreferences.Editor editor = settings.edit();
		  	editor.putInt(key, value);
		  	editor.commit();
	  }
	  
	  //long
	  public static long getLong(String key)
	  {
		    Application app = TorlanoApplication.getApp();
		  	SharedPreferences prefs = app.getSharedPreferences(TORLANO_PREFS_NAME, Context.MODE_PRIVATE);
		    // The default is -1 here rather than 0, so callers can tell a missing key apart from a
		    // stored 0.
		    long result = prefs.getLong(key, -1);

		    return result;
	  }
	  
	  public static void setLong(String key, long value)
	  {
		    Application app = TorlanoApplication.getApp();
		    SharedPreferences settings = app.getSharedPreferences(TORLANO_PREFS_NAME, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putLong(key, value);
		    editor.commit();
	  }
	  
	  //String
	  public static String getString(String key)
	  {
		    Application app = TorlanoApplication.getApp();
		  	SharedPreferences settings = app.getSharedPreferences(TORLANO_PREFS_NAME, Context.MODE_PRIVATE);
		  	// A missing key reads back as an empty string.
		  	String result = settings.getString(key,"");
		    
		    return result;
	  }
	  
	  public static void setString(String key, String value)
	  {
		    Application app = TorlanoApplication.getApp();
		  	SharedPreferences settings = app.getSharedPreferences(TORLANO_PREFS_NAME, Context.MODE_PRIVATE);
		  	SharedPreferences.Editor editor = settings.edit();
		  	editor.putString(key, value);
		  	editor.commit();
	  }
	  
	  //has member already bought a program ?
		public static boolean hasMemberAlreadyBoughtAProgram(Context context, Member member)
		{
		    Application app = TorlanoApplication.getApp();
			// Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same file as the
			// other methods.
			SharedPreferences settings = app.getSharedPreferences(TORLANO_PREFS_NAME, 0);
			// The key is the constant plus "_" plus the member id. Member 42 gives
			// "hasMemberAlreadyBoughtAProgram_42", so each member on the device has a separate
			// flag.
			String dynamicKey = hasMemberAlreadyBoughtAProgram+"_"+member.getId();
			boolean result = settings.getBoolean(dynamicKey, false);
			
			return result;
		}
		
		public static void setMemberAlreadyBoughtAProgram(Context context, Member member)
		{
		    Application app = TorlanoApplication.getApp();
			SharedPreferences settings = app.getSharedPreferences(TORLANO_PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			String dynamicKey = hasMemberAlreadyBoughtAProgram+"_"+member.getId();
			// Only ever stores true. Nothing in this class clears the flag.
			editor.putBoolean(dynamicKey, true);
			editor.commit();
		}

}

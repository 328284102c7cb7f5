/*
 * Walks a new user through three radio-button questions (sex, level, days) on one screen that is
 * relabelled for each step. It then chains three web service calls: create the member, create its
 * first training program, and log it in, before opening the programs screen. The radio group's
 * check listener drives nextStep, which stores the chosen value for the current step and advances;
 * previousStep and the home button step back. A guest account is created on start if none is
 * stored. The shared progress dialog field is set when the chain starts and is dismissed by
 * whichever callback ends it, and each error path finishes the activity.
 */
package com.torlano.torlano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.TextUtils;
import com.torlano.torlano.utils.XMLUtils;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

public class SignUpProgramGeneration extends SherlockActivity {
	
	/**
	 * Intent extra keys filled by the launching screen; onCreate reads all six, and the Facebook
	 * id and sex are used only when the Facebook flag is true.
	 */
	public final static String FIRST_NAME_MESSAGE = "com.torlano.torlano.FIRST_NAME_MESSAGE";
	public final static String PASSWORD_MESSAGE = "com.torlano.torlano.PASSWORD_MESSAGE";
	public final static String EMAIL_MESSAGE = "com.torlano.torlano.EMAIL_MESSAGE";
	public final static String FACEBOOK_MESSAGE = "com.torlano.torlano.FACEBOOK_MESSAGE";
	public final static String FACEBOOK_ID = "com.torlano.torlano.FACEBOOK_ID";
	public final static String SEX_MESSAGE = "com.torlano.torlano.SEX_MESSAGE";
	
	/**
	 * Step ids compared against currentStep; nextStep moves through them in the order 0, 1, 2.
	 */
	int STEP_SEX = 0;
	int STEP_LEVEL = 1;
	int STEP_DAYS = 2;
	int currentStep;
	
	RelativeLayout relativeLayoutProgramGeneration;
	TextView textViewSectionTitle;
	ImageView imageViewHeader;
	ImageView line2;
	ImageView line3;
	ImageView line4;
	RadioGroup radioGroup;
	RadioButton button1;
	RadioButton button2;
	RadioButton button3;
	
	/**
	 * Answers collected across steps. sex, level and days start as empty strings and are replaced
	 * once a step is answered: sex by "1" or "2", level by "1" to "3", days by one of three day
	 * strings.
	 */
	String firstName;
	String email;
	String password;
	String facebookId;
	String sex;
	String level;
	String days;
	
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener;
	
	AlphaAnimation animationFadeIn;
	AlphaAnimation animationFadeOut;
	
	/**
	 * Progress dialog for the member-creation chain. nextStep sets it before the first call, and
	 * the callbacks in startProgramCreation and loginMember dismiss it, so those methods must only
	 * run after nextStep has assigned it.
	 */
	ProgressDialog dialog;
	
	/**
	 * guest is the stored or newly created guest; member holds the created member between the
	 * creation call and loginMember, which reads its email and password.
	 */
	Member guest;
	Member member;
	
	boolean withFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_program_generation);
		ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, getResources().getString(R.string.signup_activity_title));

		sex = "";
		level = "";
		days = "";
		firstName = getIntent().getStringExtra(FIRST_NAME_MESSAGE);
		email = getIntent().getStringExtra(EMAIL_MESSAGE);
		password = getIntent().getStringExtra(PASSWORD_MESSAGE);
		withFacebook = getIntent().getBooleanExtra(FACEBOOK_MESSAGE, false);
		if (withFacebook)
			facebookId = getIntent().getStringExtra(FACEBOOK_ID);
		else
			facebookId = null;
		
		// The Facebook sex is matched without regard to case: "male" gives "1" and "female" gives
		// "2". Anything else leaves sex empty, so the sex question is shown.
		String sexFacebook = getIntent().getStringExtra(SEX_MESSAGE);
		if (withFacebook && sexFacebook.equalsIgnoreCase("male"))
			sex = "1";
		else if (withFacebook && sexFacebook.equalsIgnoreCase("female"))
			sex = "2";
		
		currentStep = STEP_SEX;
		
		relativeLayoutProgramGeneration = (RelativeLayout) findViewById(R.id.relativeLayoutProgramGeneration);
		textViewSectionTitle = (TextView) findViewById(R.id.textViewSectionTitle);
		imageViewHeader = (ImageView) findViewById(R.id.imageViewHeader);
		line2 = (ImageView) findViewById(R.id.grayLineProgram1);
		line3 = (ImageView) findViewById(R.id.grayLineNo3);
		line4 = (ImageView) findViewById(R.id.grayLineNo4);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		button1 = (RadioButton) findViewById(R.id.radioButtonShare);
		button2 = (RadioButton) findViewById(R.id.radioButton2);
        button3 = (RadioButton) findViewById(R.id.radioButton3);
        // The sex step has only two answers, so the third button and its separator line start
        // hidden; the level and days steps show them again.
        button3.setVisibility(View.INVISIBLE);
        line4.setVisibility(View.INVISIBLE);
        
        guest = MemberUtils.getCurrentDBGuest(this);
        member = null;
        
        onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// clearCheck in nextStep and previousStep fires this listener with NO_ID; the
				// guard keeps that event from counting as an answer and calling nextStep again.
				if (checkedId != RadioGroup.NO_ID) 
					nextStep();
			}
		};
		
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

		animationFadeIn = new AlphaAnimation(0f, 1f);
		animationFadeIn.setInterpolator(new DecelerateInterpolator());
		animationFadeIn.setDuration(1500);

		animationFadeOut = new AlphaAnimation(1f, 0f);
		animationFadeOut.setInterpolator(new AccelerateInterpolator());
		// The fade-out waits 1500 ms before it starts, the same length as the fade-in.
		animationFadeOut.setStartOffset(1500);
		animationFadeOut.setDuration(1500);
		
        // Without a stored guest, one is created first. The local dialog below shadows the field,
        // so only this callback dismisses it. On success the parsed guest is stored and kept; an
        // unparsable reply, an auth error or a network failure shows the retry dialog and closes
        // the screen.
        if (guest == null) {
	        XMLGenerator xmlGenerator = new XMLGenerator();
	    	String getCreateGuestXML = xmlGenerator.getCreateGuestXML();
	
			final ProgressDialog dialog = TorlanoDialogUtils.displayGenericProgressDialog(this);
			final Activity generation = this;
			TorlanoRestClient.webServiceCall(getCreateGuestXML, new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(String response) {
			    	dialog.dismiss();
			    	String responseCode = XMLUtils.extractResponseCode(response);
			    	if (responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
			    		Member aGuest = MemberUtils.parseMemberXML(response, "members");
			    		if(aGuest != null) {
			    			MemberUtils.setCurrentDBGuest(generation, aGuest);
			    			guest = aGuest;
			    		}
			    		else {
							TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
							generation.finish();
			    		}
			    	}
			    	else if (responseCode.equals(ResponseCodes.ERROR_AUTH)) {
						TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
						generation.finish();
			    	}
			    }
			    
			    @Override
			    public void onFailure(Throwable e, String response) {
			    	dialog.dismiss();
					TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
					generation.finish();
			    }
			});
        }

		// Checking a button here fires the listener, so nextStep runs inside onCreate and a
		// Facebook sign-up with a recognised sex opens directly on the level step. Only the email
		// path logs the step-one screen view here; the Facebook path logs its first view in
		// nextStep.
		if (withFacebook) {
			if (sex.equalsIgnoreCase("1"))
				button1.setChecked(true);
			else if (sex.equalsIgnoreCase("2"))
				button2.setChecked(true);
		}
		else  {
			TorlanoApplication.getGaTracker().set(Fields.SCREEN_NAME, "SignUpMailStep1");
			TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean res = true;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	// Home closes the screen at the first step, and also at the level step for Facebook
	    	// sign-ups, whose sex step may have been answered automatically in onCreate; otherwise
	    	// it goes back one step.
	    	if (currentStep == STEP_SEX || (currentStep ==  STEP_LEVEL && withFacebook))
	    		finish();
			else
				previousStep();
	        break;
	    default:
	        res = super.onOptionsItemSelected(item);        
	    }
	    return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.sign_up_program_generation, menu);
		return true;
	}
	
	/**
	 * Restores only the labels and visibility of the previous step; the answer stored for the step
	 * being left stays in its field until nextStep overwrites it.
	 */
	public void previousStep() {
		
		// Clearing first makes the relabelled buttons appear unchecked; the listener ignores the
		// NO_ID event this causes.
		radioGroup.clearCheck();
		
		if (currentStep == STEP_SEX) {
			//Do nothing, shouldn't have gotten here
		}
		else if (currentStep == STEP_LEVEL) {
			currentStep = STEP_SEX;
			
			textViewSectionTitle.setText(getResources().getString(R.string.singup_header_sex));
			imageViewHeader.setImageDrawable(getResources().getDrawable(R.drawable.signup_icon_sex));
			button1.setText(getResources().getString(R.string.signup_sex_man));
			button2.setText(getResources().getString(R.string.signup_sex_woman));
			button3.setVisibility(View.INVISIBLE);
			line4.setVisibility(View.INVISIBLE);
		}
		else if (currentStep == STEP_DAYS) {
			currentStep = STEP_LEVEL;
			
			textViewSectionTitle.setText(getResources().getString(R.string.signup_header_level));
			imageViewHeader.setImageDrawable(getResources().getDrawable(R.drawable.signup_icon_profile));
			button1.setText(getResources().getString(R.string.signup_level_option_1));
			button2.setText(getResources().getString(R.string.signup_level_option_2));
			button3.setText(getResources().getString(R.string.signup_level_option_3));
			button3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reads the checked button, stores its code for the current step, relabels the three buttons
	 * for the next question and logs a screen view whose name depends on withFacebook. At the days
	 * step it instead hides the choices and starts the server chain.
	 */
	@SuppressLint("DefaultLocale")
	public void nextStep() {
		
		relativeLayoutProgramGeneration.startAnimation(animationFadeOut);
		relativeLayoutProgramGeneration.startAnimation(animationFadeIn);
		// The id is read before clearCheck below resets it.
		int radioButtonID = radioGroup.getCheckedRadioButtonId();
		// Reached only when called with nothing checked, since the listener filters NO_ID; the
		// user is asked to pick an option and the step does not change.
		if (radioButtonID == RadioGroup.NO_ID) {
			TorlanoDialogUtils.displayAlertMessage(this, getResources().getString(R.string.signup_radio_group_error));
		}
		else {
			radioGroup.clearCheck();
			
			if (currentStep == STEP_SEX) {
				
				// Buttons are compared by identity with the fields, so each code follows the order
				// of button1 to button3, not their current text; for example, the second button
				// gives sex "2", level "2" or days "2-4-6".
				RadioButton button = (RadioButton) findViewById(radioButtonID);
				if (button == button1)
					sex = "1";
				if (button == button2)
					sex = "2";
				
				currentStep = STEP_LEVEL;
				
				textViewSectionTitle.setText(getResources().getString(R.string.signup_header_level));
				imageViewHeader.setImageDrawable(getResources().getDrawable(R.drawable.signup_icon_profile));
				button1.setText(getResources().getString(R.string.signup_level_option_1));
				button2.setText(getResources().getString(R.string.signup_level_option_2));
				button3.setText(getResources().getString(R.string.signup_level_option_3));
				button3.setVisibility(View.VISIBLE);
				line4.setVisibility(View.VISIBLE);
				
				if (withFacebook) {
					TorlanoApplication.getGaTracker().set(Fields.SCREEN_NAME, "SignUpFacebookStep2");
					TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
				}
				else {
					TorlanoApplication.getGaTracker().set(Fields.SCREEN_NAME, "SignUpMailStep2");
					TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
				}
			}
			else if (currentStep == STEP_LEVEL) {

				RadioButton button = (RadioButton) findViewById(radioButtonID);
				if (button == button1)
					level = "1";
				if (button == button2)
					level = "2";
				if (button == button3)
					level = "3";

				currentStep = STEP_DAYS;

				textViewSectionTitle.setText(getResources().getString(R.string.signup_header_days));
				imageViewHeader.setImageDrawable(getResources().getDrawable(R.drawable.signup_icon_calendar));
				button1.setText(getResources().getString(R.string.signup_days_option_1));
				button2.setText(getResources().getString(R.string.signup_days_option_2));
				button3.setText(getResources().getString(R.string.signup_days_option_3));
				button3.setVisibility(View.VISIBLE);
				line4.setVisibility(View.VISIBLE);
				
				if (withFacebook) {
					TorlanoApplication.getGaTracker().set(Fields.SCREEN_NAME, "SignUpFacebookStep3");
					TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
				}
				else {
					TorlanoApplication.getGaTracker().set(Fields.SCREEN_NAME, "SignUpMailStep3");
					TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
				}
			}
			else if (currentStep == STEP_DAYS) {
				
				RadioButton button = (RadioButton) findViewById(radioButtonID);
				if (button == button1)
					days = "1-3-5";
				if (button == button2)
					days = "2-4-6";
				if (button == button3)
					days = "3-5-0";
				
				// The choices and lines are hidden so nothing can be picked again while the
				// requests run.
				radioGroup.setVisibility(View.INVISIBLE);
				button1.setVisibility(View.INVISIBLE);
				button2.setVisibility(View.INVISIBLE);
				button3.setVisibility(View.INVISIBLE);
				line2.setVisibility(View.INVISIBLE);
				line3.setVisibility(View.INVISIBLE);
				line4.setVisibility(View.INVISIBLE);

				XMLGenerator xmlGenerator = new XMLGenerator();
				// Name and password pass through convertSpecialCharacters before going into the
				// XML; email and facebookId are passed unchanged, and facebookId is null for email
				// sign-ups.
				String createMemberXML = xmlGenerator.getCreateMemberXML(sex, TextUtils.convertSpecialCharacters(firstName), email, TextUtils.convertSpecialCharacters(password), facebookId);
				
				// Stored in the field so the later callbacks in startProgramCreation and
				// loginMember can dismiss the same dialog; this callback captures the final local
				// copy.
				dialog = TorlanoDialogUtils.displayGenericProgressDialog(this);
				final ProgressDialog dialog = this.dialog;
				final Activity generation = this;
				TorlanoRestClient.webServiceCall(createMemberXML, new AsyncHttpResponseHandler() {
				    @Override
				    public void onSuccess(String response) {
				    	String responseCode = XMLUtils.extractResponseCode(response);
				    	// Success leaves the dialog open and moves on to program creation; every
				    	// other outcome dismisses it and finishes.
				    	if (responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
				    		Member aNewMember = MemberUtils.parseMemberXML(response, "members");
				    		if(aNewMember != null) {
				    			member = aNewMember;
				    			startProgramCreation();
				    		}
				    		else {
				    			dialog.dismiss();
				    			TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
				    			generation.finish();
				    		}
				    	}
				    	else {
							dialog.dismiss();
				    		// When the email is already in use, an alert is shown and the activity
				    		// finishes; any other code shows the retry dialog and finishes too.
				    		if (responseCode.equals(ResponseCodes.ERROR_EMAIL_ALREADY_EXISTS)) {
								TorlanoDialogUtils.displayAlertMessage(generation, getResources().getString(R.string.error_email_in_use));
								generation.finish();
				    		}
				    		else {
				    			TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
				    			generation.finish();
				    		}
				    	}
				    }
				    
				    @Override
				    public void onFailure(Throwable e, String response) {
						dialog.dismiss();
						TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
						generation.finish();
				    }
				});
			}
		}
	}
	
	/**
	 * Second request: builds the program from the created member and the three stored answers. Its
	 * success check uses CREATION_SUCCESS rather than SUCCESS_GLOBAL; success moves on to
	 * loginMember, and anything else dismisses the dialog and finishes.
	 */
	void startProgramCreation() {
		XMLGenerator xmlGeneratior = new XMLGenerator();
		String newProgramForNewMemberXML = xmlGeneratior.getNewProgramForNewMemberXML(member, sex, level, days);
		final Activity generation = this;
		TorlanoRestClient.webServiceCall(newProgramForNewMemberXML, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		    	String responseCode = XMLUtils.extractResponseCode(response);
		    	if (responseCode.equals(XMLUtils.CREATION_SUCCESS)) {
		    		loginMember();
		    	}
		    	else {
					dialog.dismiss();
		    		TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
		    		generation.finish();
		    	}
		    }
		    
		    @Override
		    public void onFailure(Throwable e, String response) {
				dialog.dismiss();
		    	TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
	    		generation.finish();
		    }
		});		
	}

	/**
	 * Third request: logs in with the email and password of the member returned by the creation
	 * call, so member must already be set.
	 */
	void loginMember() {
		XMLGenerator xmlGeneratior = new XMLGenerator();
		String loginXML = xmlGeneratior.getLogginMemberXML(member.getEmail(), member.getPassword(), true, "");
		final Activity generation = this;
		TorlanoRestClient.webServiceCall(loginXML, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
				// The dialog is dismissed first because every branch below ends the chain.
				dialog.dismiss();
		    	String responseCode = XMLUtils.extractResponseCode(response);
		    	if (responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
		    		// This local member, parsed from the login reply, shadows the field and is the
		    		// one stored as the current member.
		    		Member member = MemberUtils.parseMemberXML(response, "members");
		    		if(member != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Member Level", TrainingProgramUtils.getLevelCharFromLevel(level));
						map.put("Member Plan Name", "Free Trial");
						map.put("Member Gender", MemberUtils.getSexString(member));
						KISSmetricsAPI.sharedAPI().record("Registered User", map);
		    			if (withFacebook) {
		    				TorlanoApplication.getGaTracker().set(Fields.SCREEN_NAME, "SignUpFacebook");
		    				TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
		    			}
		    			else {
		    				TorlanoApplication.getGaTracker().set(Fields.SCREEN_NAME, "SignUpMail");
		    				TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
		    			}
		    			
		    			// Stored member data is cleared before the new member is set and the
		    			// status settings are written. ProgramsActivity then starts with
		    			// CLEAR_TOP, which removes activities above an existing ProgramsActivity
		    			// instance in the task.
		    			MemberUtils.removeCurrentDBMemberAndData(generation);
		    			MemberUtils.setCurrentDBMember(generation, member);
		    			AppSettings.setInt("member_status", AppSettings.STATUS_MEMBER_LOGGED);
		    			AppSettings.setBoolean("notFirstLaunch", false);
		    			AppSettings.setInt("countdown_time", 10);

						Intent intent = new Intent(generation, ProgramsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
		    		}
		    		else {
						TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
			    		generation.finish();
		    		}
		    	} else if (responseCode.equals(ResponseCodes.ERROR_AUTH)) {
					TorlanoDialogUtils.displayAlertMessage(generation, getResources().getString(R.string.error_auth));
		    		generation.finish();
		    	} else {
		    		TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
		    		generation.finish();
		    	}
		    }
		    
		    @Override
		    public void onFailure(Throwable e, String response) {
				dialog.dismiss();
		    	TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
	    		generation.finish();
		    }
		});
	}
}

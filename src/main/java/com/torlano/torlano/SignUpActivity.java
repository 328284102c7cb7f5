/*
 * Collects a first name, email and password for sign-up, either typed in and checked on a button
 * press or filled from a Facebook login, and hands them to SignUpProgramGeneration as intent
 * extras. onCreate styles the views, prefills the email from device accounts and registers a
 * Facebook callback on callbackManager. onActivityResult must forward results to that manager for
 * the callback to run. On Facebook success a Graph "me" request fetches email, first name and
 * gender, and a generated password is added; any empty value ends in an alert instead of
 * navigation. Both paths record a "Registered Lead" event before starting the next activity.
 */
package com.torlano.torlano;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.TextUtils;
import com.google.analytics.tracking.android.MapBuilder;
import com.kissmetrics.sdk.KISSmetricsAPI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignUpActivity extends SherlockActivity {
	
	/**
	 * These three inputs are read by onSignUpButtonClicked and are also written by the Graph
	 * callback, so the form shows whatever Facebook returned.
	 */
	EditText editFirstName;
	EditText editPassword;
	EditText editEmail;
	/**
	 * onCreate replaces this instance before registering the login callback, so onActivityResult
	 * forwards to the manager the button is actually bound to.
	 */
	CallbackManager callbackManager = CallbackManager.Factory.create();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sign_up);
		String title = getResources().getString(R.string.signup_activity_title);
		ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, title);

		//FONTS
		Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

		//FACEBOOK
		LoginButton facebook = (LoginButton) findViewById(R.id.buttonFacebook);
		facebook.setTypeface(regularTypeface);
		// Asking for the "email" read permission lets the Graph response include an email field,
		// though the user may still decline it.
		facebook.setReadPermissions(Arrays.asList("email"));
		
		facebook.setBackgroundResource(R.drawable.facebook_connect_button_states);
		facebook.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);				//Deletes the default icon displayed by the button
		
		facebook.setText(R.string.facebook_connect);

		//TEXT VIEWS
		TextView header = (TextView)findViewById(R.id.textViewSectionTitle);
		header.setTypeface(boldTypeface);
		
		editFirstName = (EditText)findViewById(R.id.editTextFirstName);
		editFirstName.setTypeface(regularTypeface);
		editFirstName.requestFocus();

		editEmail= (EditText)findViewById(R.id.editTextEmail);
		editEmail.setTypeface(regularTypeface);
		
		// Prefill the email field with the first device account that looks like an email address
		final Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(this).getAccounts();
		
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				editEmail.setText(possibleEmail);
				break;
			}
		}

		editPassword = (EditText)findViewById(R.id.editTextPassword);
		editPassword.setTypeface(regularTypeface);

		TextView cgus = (TextView)findViewById(R.id.textViewCGUs);
		cgus.setText(Html.fromHtml("En me connectant à Sportelia, je certifie avoir lu et accepter les <a href=\"http://www.sportelia.example/redirect/files/redirectToCGU\">Conditions Générales</a>."));
		cgus.setMovementMethod(LinkMovementMethod.getInstance());
		cgus.setTypeface(regularTypeface);

		//TRACKING
		TorlanoApplication.getGaTracker().set("&cd", "SignUpStep0");
		callbackManager = CallbackManager.Factory.create();

		facebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The progress dialog stays up while the Graph request runs and is dismissed on
				// both exits of onCompleted.
				final ProgressDialog dialog = TorlanoDialogUtils.displayGenericProgressDialog(SignUpActivity.this);

				// The user id is taken from the token before the asynchronous request so the
				// callback can pass it on as FACEBOOK_ID.
				final String id = loginResult.getAccessToken().getUserId();

				AccessToken accessToken = loginResult.getAccessToken();
				GraphRequest request = GraphRequest.newMeRequest(	accessToken, 
						new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) 
					{
						// optString returns "" rather than null for a missing key. A user who
						// withholds the email permission, like a failed request (no object),
						// therefore reaches the empty-email branch.
						String email = (object != null) ? object.optString("email") : "";
						String firstName = (object != null) ? object.optString("first_name") : "";
						// Facebook supplies no password, so one is generated and sent on like a
						// typed one.
						String passwd = TextUtils.generatePassword(); 

						// The fields are filled before validation, so the user sees the fetched
						// values even when the error alert appears.
						editEmail.setText(email);
						editFirstName.setText(firstName);
						editPassword.setText(passwd);

						// Any empty value stops the flow with the Facebook error alert, whose OK
						// button only closes it and leaves the user on this screen.
						if (	firstName == null || firstName.length() == 0
								|| email == null || email.length() == 0
								|| passwd == null || passwd.length() == 0)
						{
							dialog.dismiss();
							AlertDialog alert = new AlertDialog.Builder(SignUpActivity.this).create();
							alert.setMessage(getResources().getText(R.string.signup_facebook_error));
							alert.setCancelable(false);
							alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { }
							});
							alert.show();
							return;
						}

						Intent intent = new Intent(SignUpActivity.this, SignUpProgramGeneration.class);
						intent.putExtra("com.torlano.torlano.FIRST_NAME_MESSAGE", firstName);
						intent.putExtra("com.torlano.torlano.EMAIL_MESSAGE", email);
						intent.putExtra("com.torlano.torlano.PASSWORD_MESSAGE", passwd);
						intent.putExtra("com.torlano.torlano.FACEBOOK_ID", id);
						// object cannot be null here, because a null object gives an empty email
						// and returns above; a missing gender is passed as "".
						intent.putExtra("com.torlano.torlano.SEX_MESSAGE", object.optString("gender"));
						intent.putExtra("com.torlano.torlano.FACEBOOK_MESSAGE", true);

						HashMap<String, String> properties = new HashMap<String, String>();
						properties.put("Member Plan Name", "Lead");
						KISSmetricsAPI.sharedAPI().record("Registered Lead", properties);

						dialog.dismiss();
						startActivity(intent);
					}
				});
				// executeAsync returns at once, and the rest of the flow happens in onCompleted.
				request.executeAsync();
			}

			@Override
			public void onError(FacebookException exception) {
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Without this forwarding the Facebook login result never reaches the registered callback,
      // so onSuccess would not run.
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }

	public void onFacebookButtonClicked(View view) {
	}

	public void onSignUpButtonClicked(View selectedView) {
		String first = editFirstName.getText().toString();
		String email = editEmail.getText().toString();
		String passwd = editPassword.getText().toString();
		// The email check is computed up front but only consulted after the emptiness and length
		// checks pass.
		boolean isEmailValid = isValidEmail(editEmail.getText().toString());


		// The checks run in a fixed order: empty fields, then password length, then email format.
		// With first "", email "x" and password "abcdef", only the empty-fields alert shows.
		if (	first.length() == 0 || email.length() == 0 || passwd.length() == 0)
		{
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setMessage(getResources().getText(R.string.signup_fields_error));
			alert.setCancelable(false);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { }
			});
			alert.show();
			return;
		}

		// A five-character password such as "abc12" is rejected; "abc123" passes this check.
		if(passwd.length()<6)
		{
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setMessage(getResources().getText(R.string.signup_password_to_short));
			alert.setCancelable(false);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { }
			});
			alert.show();
			return;
		}

		if(isEmailValid)
		{
			Intent intent = new Intent(this, SignUpProgramGeneration.class);
			intent.putExtra("com.torlano.torlano.FIRST_NAME_MESSAGE", first);
			intent.putExtra("com.torlano.torlano.EMAIL_MESSAGE", email);
			intent.putExtra("com.torlano.torlano.PASSWORD_MESSAGE", passwd);
			intent.putExtra("com.torlano.torlano.FACEBOOK_MESSAGE", false);

			// identify links the event to the typed email before it is recorded; the Facebook path
			// records without calling identify.
			KISSmetricsAPI.sharedAPI().identify(email);
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("Member Plan Name", "Lead");
			KISSmetricsAPI.sharedAPI().record("Registered Lead", properties);

			startActivity(intent);
		}
		else
		{
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setMessage(getResources().getText(R.string.signup_email_not_valid));
			alert.setCancelable(false);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { }
			});
			alert.show();
			return;

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The action bar's home button closes this screen and returns to the previous activity.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}

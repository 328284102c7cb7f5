/*
 * Logs a member in from the launch screen: onCreate starts push registration when no registration
 * id is stored and forwards an already logged member, and the login button sends a login XML
 * carrying the push registration id. A success response is parsed into a Member, stored in place
 * of the previous one, and the logged status saved before ProgramsActivity opens. Both push
 * callbacks are empty, so the registration result is not used on this screen.
 */
package com.torlano.torlano;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.TextUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.XMLUtils;
import com.google.analytics.tracking.android.MapBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Launcher. A logged-in member goes straight to ProgramsActivity; this screen stays beneath it, so
 * that a logout (CLEAR_TOP) comes back here. Otherwise it offers log-in and sign-up.
 */
public class MainActivity extends SherlockActivity implements GCMPushManagerCallback {

	EditText editEmail;
	EditText editPassword;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBarUtils.setupActionBarWithJustTitleAndOverflow(this, getResources().getString(R.string.app_name));

		editEmail = (EditText) findViewById(R.id.editTextEmail);
		editPassword = (EditText) findViewById(R.id.editTextPassword);

		GCMPushManager pushManager = new GCMPushManager(this);
		// Registration runs in the background, so a login sent before it ends carries whatever
		// getRegistrationID returns at that moment.
		if (pushManager.getRegistrationID().length() == 0) {
			pushManager.registerInBackground(this);
		}

		// A restored activity already has ProgramsActivity above it.
		if (savedInstanceState == null && isMemberLogged()) {
			openPrograms();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		TorlanoApplication.getGaTracker().set("&cd", "Home");
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * Both the status setting and a stored member are needed; either one alone gives false.
	 */
	boolean isMemberLogged() {
		return AppSettings.getInt(AppSettings.MEMBER_STATUS) == AppSettings.STATUS_MEMBER_LOGGED
				&& MemberUtils.getCurrentDBMember(this) != null;
	}

	void openPrograms() {
		startActivity(new Intent(this, ProgramsActivity.class));
	}

	public void onSignUpButtonClicked(View view) {
		startActivity(new Intent(this, SignUpActivity.class));
	}

	public void onLoginButtonClicked(View view) {
		// Only the email is trimmed; spaces around the password are kept as typed.
		String email = editEmail.getText().toString().trim();
		String passwd = editPassword.getText().toString();

		// e.g. an email of "  " trims to empty and shows the fields alert without any request
		// being sent.
		if (email.length() == 0 || passwd.length() == 0) {
			TorlanoDialogUtils.displayAlertMessage(this, getResources().getString(R.string.signup_fields_error));
			return;
		}

		dialog = TorlanoDialogUtils.displayGenericProgressDialog(this);
		// The password goes through the same conversion as at sign-up.
		String loginXML = new XMLGenerator().getLogginMemberXML(email, TextUtils.convertSpecialCharacters(passwd), true, new GCMPushManager(this).getRegistrationID());
		final MainActivity activity = this;
		TorlanoRestClient.webServiceCall(loginXML, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dialog.dismiss();
				String responseCode = XMLUtils.extractResponseCode(response);
				if (responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
					// A success code whose response yields no member is still shown as a generic
					// error.
					Member member = MemberUtils.parseMemberXML(response, "members");
					if (member != null) {
						// Order: the old member is cleared, the new one stored, and only then the
						// status set to logged.
						MemberUtils.removeCurrentDBMemberAndData(activity);
						MemberUtils.setCurrentDBMember(activity, member);
						AppSettings.setInt(AppSettings.MEMBER_STATUS, AppSettings.STATUS_MEMBER_LOGGED);
						// This screen stays beneath ProgramsActivity, so the typed password is
						// wiped before leaving it.
						editPassword.setText("");
						openPrograms();
					}
					else {
						TorlanoDialogUtils.displayGenericErrorRetryDialog(activity);
					}
				}
				else if (responseCode.equals(ResponseCodes.ERROR_AUTH)) {
					// Only the auth code gets its own message; every other non-success code gets
					// the retry dialog.
					TorlanoDialogUtils.displayAlertMessage(activity, getResources().getString(R.string.error_auth));
				}
				else {
					TorlanoDialogUtils.displayGenericErrorRetryDialog(activity);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dialog.dismiss();
				TorlanoDialogUtils.displayGenericErrorRetryDialog(activity);
			}
		});
	}

	@Override
	public void registrationSuccess(String regId) {
	}

	@Override
	public void registrationFailure() {
	}
}

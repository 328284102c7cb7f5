/*
 * Re-plans a late program on the server: onCreate takes the member program and program from intent
 * extras, the replan button sends an XML request built with the stored member and the member
 * program id, and the response code decides the outcome. On global success, a local broadcast and
 * a CLEAR_TOP start of ProgramsActivity both carry the program slug before this screen finishes;
 * on any other code or a network failure the button is re-enabled and a retry dialog shown.
 */
package com.torlano.torlano;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.XMLUtils;
import com.google.analytics.tracking.android.MapBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Opened by SessionsActivity when two or more planned sessions are past: offers to re-plan the
 * program from today. Once done, SessionsActivity is told to go back, and ProgramsActivity is opened
 * anew (its first load refreshes the programs at once, where a resume waits for
 * DELAY_BEFORE_RESYNC), which re-opens this one.
 */
public class LateProgramActivity extends SherlockActivity {

	public final static String MESSAGE_MEMBER_PROGRAM = "com.torlano.torlano.MEMBER_PROGRAM";
	public final static String MESSAGE_PROGRAM = "com.torlano.torlano.PROGRAM";
	/**
	 * Action of the local broadcast sent on success; the slug rides in its "trainingProgramToPush"
	 * extra.
	 */
	public final static String BACK_TO_PROGRAMSACTIVITY = "com.torlano.torlano.BACK_TO_PROGRAMSACTIVITY";

	MemberProgram memberProgram;
	TrainingProgram program;
	Button buttonReplan;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		memberProgram = (MemberProgram) intent.getSerializableExtra(MESSAGE_MEMBER_PROGRAM);
		program = (TrainingProgram) intent.getSerializableExtra(MESSAGE_PROGRAM);
		// Only the member program is required: e.g. with MEMBER_PROGRAM set and PROGRAM absent,
		// the program comes from memberProgram.getTrainingProgram().
		if (program == null && memberProgram != null) {
			program = memberProgram.getTrainingProgram();
		}
		// Finishing before setContentView and returning keeps every later method from seeing a
		// null memberProgram or program.
		if (memberProgram == null || program == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_late_program);
		ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, getResources().getString(R.string.late_program_title));

		TextView programLabel = (TextView) findViewById(R.id.textViewLateProgramLabel);
		programLabel.setText(program.getLabel());
		buttonReplan = (Button) findViewById(R.id.buttonReplan);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TorlanoApplication.getGaTracker().set("&cd", "LateProgram");
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}

	public void onReplanButtonClicked(View view) {
		Member member = MemberUtils.getCurrentDBMember(this);
		// Without a stored member the request cannot be built, so nothing is sent and the button
		// stays enabled.
		if (member == null) {
			TorlanoDialogUtils.displayGenericErrorRetryDialog(this);
			return;
		}

		// Disabled before sending so a second tap cannot start a second replan; each failure path
		// below enables it again, while success leaves it off as the activity finishes.
		buttonReplan.setEnabled(false);
		dialog = TorlanoDialogUtils.displayGenericProgressDialog(this);
		String replanXML = new XMLGenerator().getReplanProgramXML(member, memberProgram.getId().intValue());
		// The handler is an anonymous class, so the activity is captured here for the calls that
		// need a Context.
		final LateProgramActivity activity = this;
		TorlanoRestClient.webServiceCall(replanXML, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dialog.dismiss();
				String responseCode = XMLUtils.extractResponseCode(response);
				// Any code other than the global success, an auth error included, falls to the
				// generic retry dialog.
				if (responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
					Intent back = new Intent(BACK_TO_PROGRAMSACTIVITY);
					back.putExtra("trainingProgramToPush", program.getSlug());
					LocalBroadcastManager.getInstance(activity).sendBroadcast(back);
					// CLEAR_TOP closes the activities above an existing ProgramsActivity in the
					// task instead of stacking another copy on top of them.
					Intent programs = new Intent(activity, ProgramsActivity.class);
					programs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					programs.putExtra(ProgramsActivity.MESSAGE_TRAINING_PROGRAM_TO_PUSH, program.getSlug());
					startActivity(programs);
					finish();
				}
				else {
					buttonReplan.setEnabled(true);
					TorlanoDialogUtils.displayGenericErrorRetryDialog(activity);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dialog.dismiss();
				buttonReplan.setEnabled(true);
				TorlanoDialogUtils.displayGenericErrorRetryDialog(activity);
			}
		});
	}

	public void onLaterButtonClicked(View view) {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

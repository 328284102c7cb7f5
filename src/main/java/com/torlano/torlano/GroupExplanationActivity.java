/*
 * Explains a group of exercises: it reads a MemberExercise and two flags from the intent, picks an
 * explanation string and title from the exercise's group name, and sets the title on either the
 * go-mode or the regular action bar. Group names are compared case-insensitively against the known
 * groups in order, the first match winning; an unmatched group falls back to a circuit,
 * calibration or default explanation.
 */
package com.torlano.torlano;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.google.analytics.tracking.android.MapBuilder;

public class GroupExplanationActivity extends SherlockActivity {

	public final static String MEMBER_EXERCISE = "com.torlano.torlano.MEMBER_EXERCISE";
	public final static String IS_CALIBRATION = "com.torlano.torlano.IS_CALIBRATION";

	public TextView textViewDescription;
	public boolean duringGoMode;

	public MemberExercise currentMemberExercise;
	public boolean isCalibration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_group_explanation);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Verdana.ttf");
		
		// MEMBER_EXERCISE must be present and its group non-null, since the checks below call
		// equalsIgnoreCase on it.
		currentMemberExercise = (MemberExercise) getIntent().getSerializableExtra(MEMBER_EXERCISE);
		// getExtras() must not be null here; a missing key reads as false.
		duringGoMode = getIntent().getExtras().getBoolean("com.torlano.torlano.GO_MODE_MESSAGE");
		isCalibration = getIntent().getExtras().getBoolean(IS_CALIBRATION);

		textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewDescription.setTypeface(tf);

		// Stays empty for a challenge group, so that screen shows an empty title and no
		// explanation text.
		String title = "";

		if (currentMemberExercise.getExercise_group().equalsIgnoreCase(Constants.EXERCISE_GROUP_ABS)) {
			textViewDescription.setText(getString(R.string.group_abs_explanation));
			title = "Abdominaux";
		} else if (currentMemberExercise.getExercise_group().equalsIgnoreCase(Constants.EXERCISE_GROUP_CHALLENGE)) {
			// Challenge groups get no explanation and no title
		} else if (currentMemberExercise.getExercise_group().equalsIgnoreCase(Constants.EXERCISE_GROUP_METCON)) {
			textViewDescription.setText(getString(R.string.group_defi_explanation));
			title = "Défi";
		} else if (currentMemberExercise.getExercise_group().equalsIgnoreCase(Constants.EXERCISE_GROUP_HIIT)) {
			textViewDescription.setText(getString(R.string.group_hiit_explanation));
			title = "HIIT";
		} else if (currentMemberExercise.getExercise_group().equalsIgnoreCase(Constants.EXERCISE_GROUP_WARMUP)) {
			textViewDescription.setText(getString(R.string.group_warmup_explanation));
			title = "Echauffement";
		} else if (currentMemberExercise.getExercise_group().equalsIgnoreCase(Constants.EXERCISE_GROUP_STRETCHING)) {
			textViewDescription.setText(getString(R.string.group_stretching_explanation));
			title = "Stretching";
		} else {
			// A non-zero round count wins over calibration: a group with 3 rounds shows the
			// circuit text even in a calibration session, while null or 0 rounds fall through.
			if (currentMemberExercise.getNb_rounds() != null && currentMemberExercise.getNb_rounds() != 0) {
				textViewDescription.setText(getString(R.string.group_default_loop_explanation));
				title = "Circuit";
			} else {
				if (isCalibration) {
					textViewDescription.setText(getString(R.string.group_default_calibration_explanation));
					title = "Evaluation";
				} else {
					textViewDescription.setText(getString(R.string.group_default_explanation));
					title = "Entrainement";
				}
			}
		}
		
		// GoExerciseListActivity always passes true for go mode, so screens opened from it use the
		// go-style bar.
		if (duringGoMode)
			ActionBarUtils.setupGoActionBarWithBackButtonAndTitle(this, title);
		else
			ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, title);
	}

	@Override
	protected void onStart() {
		super.onStart();

		TorlanoApplication.getGaTracker().set("&cd", "Group"); // All subsequent hits will be send with screen name = Group
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.group_explanation, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Passes false to ProgramsActivity.setNeedsToRefresh before closing, on the action bar
			// back button only; the system back key does not reach this handler.
			ProgramsActivity.setNeedsToRefresh(false);

			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

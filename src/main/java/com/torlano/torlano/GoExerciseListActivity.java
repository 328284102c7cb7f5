/*
 * Lists the exercises of a weight-training session while a workout is in progress and can show a
 * countdown in the action bar. onCreate reads the session, selected exercise and remaining time
 * from the intent and starts a CountDownStopWatch when time remains; its callbacks rewrite the
 * title on each tick and restore the plain title when done. Tapping a row opens
 * GroupExplanationActivity for group rows or ExerciseDetailsActivity for single exercises, both
 * flagged for go mode. Leaving by the home button or destroying the activity resets the countdown
 * to 0.
 */
package com.torlano.torlano;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TimeUtils;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

public class GoExerciseListActivity extends SherlockActivity implements
		CountDownStopWatchCallback {

	/**
	 * Intent extra keys read in onCreate; a caller leaving one out gets -1 for the exercise id and
	 * 0 for the time left.
	 */
	public final static String BLOCK_OFFSET = "com.torlano.torlano.BLOCK_OFFSET";
	public final static String TIME_LEFT = "com.torlano.torlano.TIME_LEFT";
	public final static String EXERCISE_ID = "com.torlano.torlano.EXERCISE_ID";

	/**
	 * Null unless TIME_LEFT was positive.
	 */
	CountDownStopWatch timer;
	MemberSession currentSession;
	private int selectedExerciseId;

	private ExerciseListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_go_exercise_list);
		ActionBarUtils.setupGoActionBarWithBackButtonAndTitle(this,
				getResources().getString(R.string.title_activity_go_list));
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		currentSession = (MemberSession) getIntent().getSerializableExtra(
				"com.torlano.torlano.MEMBER_SESSION");
		// -1 when absent; passed to the adapter as the selected exercise.
		selectedExerciseId = getIntent().getIntExtra(EXERCISE_ID, -1);
		int timeLeft = getIntent().getIntExtra(TIME_LEFT, 0);

		timer = null;

		// The countdown is created only for a positive time left. Otherwise timer stays null,
		// which the home handler and onDestroy check.
		if (timeLeft > 0) {
			timer = new CountDownStopWatch(this, this);
			timer.reset(timeLeft);
			timer.startWithoutSounds();
			ActionBarUtils.setupGoActionBarWithBackButtonAndTitle(this,
					TimeUtils.getShortStopwatchFormattedTime(timeLeft)); // Timer label on
		}

		if (currentSession != null) {
			ListView listViewSession = (ListView) findViewById(R.id.listViewSession);

			// Only weight-training sessions fill the list; for any other category, or a null
			// session, the list is left without an adapter or click listener.
			if (currentSession.getCategory().equals(
					Constants.SESSION_TYPE_WEIGHT_TRAINING)) {
				List<MemberExercise> exos = currentSession
						.getExerciseListForDisplay(this);

				adapter = new ExerciseListAdapter(this, exos, true,
						currentSession);

				adapter.setSelectedExerciseId(selectedExerciseId);

				listViewSession.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// Set click on exo
				final ExerciseListAdapter adapter = this.adapter;
				final GoExerciseListActivity activity = this;

				listViewSession
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									final View view, final int position,
									long id) {

								MemberExercise mExo = adapter
										.getMemberExerciceForRowIndex(position);

								if (mExo != null) {
									TrainingExercise exo = mExo
											.getExercise(activity);

									if (exo != null) {
										// Is a group of exos
										if (adapter.isCellTypeGroup(position))
										{
											Intent intent = new Intent(
													activity,
													GroupExplanationActivity.class);
											intent.putExtra(
													GroupExplanationActivity.MEMBER_EXERCISE,
													mExo);

											// IS_CALIBRATION is added only when the flag is
											// non-null and non-zero; otherwise it is absent and
											// the receiver's getBoolean reads it as false.
											if (currentSession
													.getIs_calibration() != null
													&& currentSession
															.getIs_calibration() != 0)
												intent.putExtra(
														GroupExplanationActivity.IS_CALIBRATION,
														true);

											intent.putExtra(
													"com.torlano.torlano.GO_MODE_MESSAGE",
													true);

											startActivity(intent);

										} else {
											// The tapped row view must contain textViewSubtitle;
											// its text becomes the title passed to the details
											// screen.
											TextView textViewSubTitle = (TextView) view
													.findViewById(R.id.textViewSubtitle);

											Intent intent = new Intent(
													activity,
													ExerciseDetailsActivity.class);
											intent.putExtra(
													"com.torlano.torlano.EXERCISE_MESSAGE",
													exo);

											intent.putExtra(
													"com.torlano.torlano.GO_MODE_MESSAGE",
													true);
											intent.putExtra(
													"com.torlano.torlano.TITLE_MESSAGE",
													textViewSubTitle.getText());
											startActivity(intent);
										}
									}
								}
							}
						});
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		TorlanoApplication.getGaTracker().set("&cd", "GoList"); // All subsequent
		// hits will be
		// send with
		// screen name =
		// GoList
		TorlanoApplication.getGaTracker().send(
				MapBuilder.createAppView().build());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The same reset as the home button, so the countdown is also zeroed when the activity
		// ends another way, such as the system back key.
		if (timer != null)
			timer.reset(0);
	}

	/**
	 * Called by the stopwatch with the remaining time, narrowed to int for the formatter; each
	 * call rewrites the action bar title.
	 */
	@Override
	public void timeRemaining(CountDownStopWatch stopWatch, long timeLeft) {
		ActionBarUtils.setupGoActionBarWithBackButtonAndTitle(this,
				TimeUtils.getShortStopwatchFormattedTime((int) timeLeft)); // Timer label on
	}

	/**
	 * Called once the countdown ends, putting back the screen's normal title.
	 */
	@Override
	public void timeElapsed(CountDownStopWatch stopWatch) {
		ActionBarUtils.setupGoActionBarWithBackButtonAndTitle(this,
				this.getResources().getString(
						R.string.title_activity_go_list)); // Timer label off
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.go_exercise_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The action bar back button resets any countdown before closing the screen; every other
		// item goes to the superclass.
		case android.R.id.home:
			if (timer != null)
				timer.reset(0);

			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

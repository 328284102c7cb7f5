/*
 * Shows one member session received through the launching Intent and, for weight-training
 * sessions, lists its exercises so that each row opens either a group explanation or an exercise
 * detail screen. The Go button appears in the action bar only when the GO_ENABLED extra is true.
 * Unless the session is itself a calibration session, it checks that every listed exercise is
 * calibrated, then routes to CalibrationActivity or GoActivity. The Go handler reads the adapter
 * built in onCreate, so its calibration check relies on that adapter existing for weight-training
 * sessions. Leaving through home or back tells ProgramsActivity not to refresh.
 */
package com.torlano.torlano;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.MemberSessionUtils;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Iterator;
import java.util.List;

// MemberSession selection
public class NextTrainingActivity extends SherlockActivity {

    /**
     * Intent extra keys under which callers pass the Go flag, program and session. IS_CALIBRATION
     * is also put on the group explanation intent.
     */
    public static final String GO_ENABLED = "com.torlano.torlano.GO_ENABLED";
    public static final String IS_CALIBRATION = "com.torlano.torlano.IS_CALIBRATION";
    public static final String MEMBER_PROGRAM = "com.torlano.torlano.MEMBER_PROGRAM";
    public static final String MEMBER_SESSION = "com.torlano.torlano.MEMBER_SESSION";

    /**
     * Created only for weight-training sessions; it stays null for other categories.
     */
    private ExerciseListAdapter adapter = null;

    /**
     * Public so the Go button listener can read it through the captured activity reference.
     */
    public MemberSession currentSession = null;

    /**
     * Defaults to false when the extra is absent, which selects the menu without an active Go
     * button.
     */
    private boolean goEnabled;
    private MemberProgram memberProgram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        currentSession = null;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_next_training);

        // The session and program arrive serialized in the Intent. Without a session, onCreate
        // only sets the layout and never calls refreshCurrentSessionUI.
        currentSession = (MemberSession) getIntent().getSerializableExtra(MEMBER_SESSION);
        memberProgram = (MemberProgram) getIntent().getSerializableExtra(MEMBER_PROGRAM);
        goEnabled = getIntent().getBooleanExtra(GO_ENABLED, false);
        if (currentSession != null) {
            String title = this.currentSession.getTitle();

            ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, title);
            final NextTrainingActivity activity = this;

            final ListView sessionListView = (ListView) findViewById(R.id.sessionListView);
            // Only weight-training sessions fill the list and get row click handling; other
            // categories leave the list empty.
            if (currentSession.getCategory().equals( Constants.SESSION_TYPE_WEIGHT_TRAINING)) {
                adapter = new ExerciseListAdapter(this, null, false, currentSession);
                List<MemberExercise> exercises = currentSession.getExerciseListForDisplay(activity);
                adapter.setExercises(exercises);
                sessionListView.setAdapter(adapter);

                adapter.notifyDataSetChanged();

                // Final local copy so the anonymous click listener can capture the adapter.
                final ExerciseListAdapter adp = this.adapter;

                sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter maps the row position to a member exercise. Rows where that
                        // lookup, or the exercise lookup, yields null do nothing on click.
                        MemberExercise mExo = adp.getMemberExerciceForRowIndex(position);
                        if (mExo != null) {
                            TrainingExercise ex = mExo.getExercise(activity);
                            if (ex != null) {

                                if (adp.isCellTypeGroup(position)) {
                                    // If the row is a group, go to the group explanation activity

                                    Intent groupExplanationIntent = new Intent(activity, GroupExplanationActivity.class);
                                    groupExplanationIntent.putExtra("com.torlano.torlano.MEMBER_EXERCISE", mExo);

                                    // Any nonzero calibration value counts here, while the Go
                                    // handler treats only the value 1 as calibration; a value of 2
                                    // would set this extra but not route Go as calibration.
                                    if (currentSession.getIs_calibration() != null && currentSession.getIs_calibration() != 0) {
                                        groupExplanationIntent.putExtra(IS_CALIBRATION, true);
                                    }


                                    startActivity(groupExplanationIntent);
                                } else {
                                    // The tapped row's subtitle text becomes the title of the
                                    // detail screen.
                                    TextView viewTitle = (TextView) view.findViewById(R.id.textViewSubtitle);

                                    Intent exerciseDetailsIntent = new Intent(activity, ExerciseDetailsActivity.class);
                                    exerciseDetailsIntent.putExtra("com.torlano.torlano.EXERCISE_MESSAGE", ex);
                                    // The detail screen is opened with Go mode off because it is
                                    // reached by browsing the list.
                                    exerciseDetailsIntent.putExtra("com.torlano.torlano.GO_MODE_MESSAGE", false);
                                    exerciseDetailsIntent.putExtra("com.torlano.torlano.TITLE_MESSAGE", viewTitle.getText());
                                    startActivity(exerciseDetailsIntent);
                                }
                            }
                        }

                    }
                });
            }

            // Swaps the spinner for the list once the session has been loaded from the Intent.
            refreshCurrentSessionUI();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics is skipped unless both program and session were supplied.
        if (memberProgram == null || currentSession == null)
            return;
        // Google Analytics
        TorlanoApplication.getGaTracker().set("&cd", "MemberSession" + memberProgram.getTrainingProgram().getLabel().replace(" ", "") + "_" + currentSession.getSession_no());
        // The screen name must be set on the tracker before the app view hit is built and sent, so
        // the hit carries it.
        TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Choose whether to show the Go or the Go disabled menu
        if (goEnabled) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getSupportMenuInflater().inflate(R.menu.next_training, menu);

            // Listener for the Go button.

            final NextTrainingActivity activity = this;

            MenuItem item = menu.findItem(R.id.action_go);
            // Go is a custom action view, so the click is bound to the image button inside it
            // rather than handled in onOptionsItemSelected.
            View btn = item.getActionView().findViewById(R.id.action_go_image_button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean coachAdviceLongIsSet;
                    // Long coach advice counts as set only when it is non-null and non-empty.
                    coachAdviceLongIsSet = (activity.currentSession.getCoach_advice_long() != null && activity.currentSession.getCoach_advice_long().length() > 0);


                    boolean isCalibration;
                    isCalibration = (activity.currentSession.getIs_calibration() != null &&
                            activity.currentSession.getIs_calibration() == 1);


                    if (activity.currentSession != null) {
                        // We check if each exercise for this session has been calibrated
                        // we do that only if weight training
                        if (!isCalibration && activity.currentSession.getCategory().equals(Constants.SESSION_TYPE_WEIGHT_TRAINING)) {
                            boolean memberSessionNotCalibrated = false;
                            // Scans the same exercises the list displays, taken from the adapter
                            // created in onCreate.
                            Iterator<MemberExercise> exos = activity.adapter.exercises.iterator();
                            while (exos.hasNext()) {
                                MemberExercise me = exos.next();
                                // An exercise is uncalibrated when its summary text equals the
                                // not_calibrated string, ignoring case. The first match ends the
                                // scan, and the alert blocks any launch.
                                if (ExerciseUtils.getMemberExerciseRepsWeightSummaryNewMethod(activity, me).equalsIgnoreCase(getString(R.string.not_calibrated))) {
                                    memberSessionNotCalibrated = true;
                                    break;
                                }
                            }
                            if (memberSessionNotCalibrated) {
                                TorlanoDialogUtils.displayAlertMessage(activity, getString(R.string.member_session_not_calibrated));
                                return;
                            }
                        }


                        // Launches calibration if the member session contains a metcon, is a calibration session
                        // or has a long coach advice
                        if (MemberSessionUtils.isGroupInMemberSession(activity.currentSession, Constants.EXERCISE_GROUP_METCON)
                                || isCalibration
                                || coachAdviceLongIsSet) {
                            // The calibration screen takes priority whenever the session has a
                            // metcon group, is a calibration session, or has long coach advice.
                            // With advice, the advice flag is true and the metcon flag is added
                            // only if a metcon exists. A calibration session without advice sets
                            // both flags false, even when it contains a metcon. A metcon alone
                            // sets only the metcon flag.
                            Intent intent = new Intent(activity, CalibrationActivity.class);
                            intent.putExtra(MEMBER_SESSION, activity.currentSession);
                            if (coachAdviceLongIsSet) {
                                intent.putExtra("com.torlano.torlano.COACH_ADVICE_LONG_IS_SET", true);
                                if ( MemberSessionUtils.isGroupInMemberSession(activity.currentSession, Constants.EXERCISE_GROUP_METCON)) {
                                    intent.putExtra("com.torlano.torlano.MEMBERSESSION_CONTAINS_METCON", true);
                                }
                            }
                            else if (isCalibration) {
                                intent.putExtra("com.torlano.torlano.MEMBERSESSION_CONTAINS_METCON", false);
                                intent.putExtra("com.torlano.torlano.COACH_ADVICE_LONG_IS_SET", false);
                            }
                            else if (MemberSessionUtils.isGroupInMemberSession(activity.currentSession, Constants.EXERCISE_GROUP_METCON)) {
                                intent.putExtra("com.torlano.torlano.MEMBERSESSION_CONTAINS_METCON", true);
                            }
                            activity.startActivity(intent);
                        } else if (activity.currentSession.getCategory().equals( Constants.SESSION_TYPE_WEIGHT_TRAINING)) {
                            // A weight-training session needing no calibration goes straight to
                            // GoActivity. Other categories with none of those conditions start
                            // nothing.
                            Intent intent = new Intent(activity, GoActivity.class);
                            intent.putExtra(MEMBER_SESSION, activity.currentSession);
                            startActivity(intent);
                        }
                    }
                }
            });

        } else {
            // Inflate the menu without an active Go button.
            getSupportMenuInflater().inflate(R.menu.next_training_no_go, menu);
        }

        // Returning true makes the inflated menu show in both branches.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home and back both clear ProgramsActivity's refresh flag before closing this
                // screen.
                ProgramsActivity.setNeedsToRefresh(false);
                this.finish();
                return true;
            default:
                // Other items fall through to the superclass handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        ProgramsActivity.setNeedsToRefresh(false);
        super.onBackPressed();
    }

    /**
     * Hides the spinner and shows the list. It is called only after a session has been read from
     * the Intent.
     */
    public void refreshCurrentSessionUI() {
        // When data is not available, the progress bar spinner is displayed.
        RelativeLayout progressBarSpinnerLayout = (RelativeLayout) findViewById(R.id.progressBarSpinnerLayout);
        progressBarSpinnerLayout.setVisibility(View.INVISIBLE);

        // When data is refreshed, the session list view is displayed.
        RelativeLayout sessionListViewLayout = (RelativeLayout) findViewById(R.id.sessionListViewLayout);
        sessionListViewLayout.setVisibility(View.VISIBLE);
    }

}

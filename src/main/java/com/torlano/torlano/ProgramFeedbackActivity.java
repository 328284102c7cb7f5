/*
 * Shows a finished training program's results and collects the member's rating and comment about
 * it. onCreate reads the member program id from the intent and sends a report request through
 * TorlanoRestClient, with a progress dialog covering the wait. The XML reply fills in the
 * progress, accuracy and session-count fields. onCreate also uses shared preferences and the
 * Appirater state to decide whether a store-rating panel replaces the feedback form.
 * onSaveButtonClicked sends the rating, the text and the share flag, and every outcome of that
 * request flags ProgramsActivity for refresh and returns to it, as does any failed report request.
 */
package com.torlano.torlano;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.XMLUtils;
import com.google.analytics.tracking.android.MapBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Date;
import java.util.Locale;

public class ProgramFeedbackActivity extends SherlockActivity {

    /**
     * Taken from the intent (0 when the extra is absent) and passed unchanged into both the report
     * request and the save request.
     */
    int memberProgramId;
    Button buttonSave;
    TextView textViewProgress;
    TextView textViewRespect;
    TextView textViewNumTrainings;
    EditText editTextFeedback;
    CheckBox checkBoxShare;
    SeekBar seekBarEval;
    TextView textViewEvalValue;
    /**
     * Reassigned by each request, and each response handler dismisses whichever dialog this field
     * holds at that moment.
     */
    ProgressDialog progress_dialog;
    /**
     * Used in onCreate to check whether the current version was already rated, and in the
     * store-panel click handler to open the rating and record it.
     */
    Appirater appirater;
    /**
     * The program panel and the store panel are always toggled opposite each other: either the
     * feedback form or the store-rating prompt is visible.
     */
    RelativeLayout relativeLayoutFeedbackProgram;
    RelativeLayout relativeLayoutFeedbackStore;


    /**
     * Intent extra key under which callers pass the member program id as an int.
     */
    public final static String MESSAGE_PROGRAM_ID = "com.torlano.torlano.MESSAGE_PROGRAM_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_feedback);

        // Settings action bar title depending on orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActionBarUtils.setupActionBarWithBackButtonAndTitleAndLandscapeOverflow(this, getResources().getString(R.string.title_activity_program_feedback));
        } else {
            ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, getResources().getString(R.string.title_activity_program_feedback));
        }

        Intent intent_context = getIntent();
        memberProgramId = intent_context.getIntExtra(MESSAGE_PROGRAM_ID, 0);

        relativeLayoutFeedbackProgram = (RelativeLayout) findViewById(R.id.relativeLayoutFeedbackProgram);
        relativeLayoutFeedbackStore = (RelativeLayout) findViewById(R.id.relativeLayoutFeedbackStore);
        textViewProgress = (TextView) findViewById(R.id.textViewProgressValue);
        textViewRespect = (TextView) findViewById(R.id.textViewRespectValue);
        textViewNumTrainings = (TextView) findViewById(R.id.textViewNumTrainingsValue);
        textViewEvalValue = (TextView) findViewById(R.id.textViewEvaluateValue);
        editTextFeedback = (EditText) findViewById(R.id.editTextFeedback);
        checkBoxShare = (CheckBox) findViewById(R.id.checkBoxShare);
        // Sharing starts checked, so the save request sends share as true unless the member
        // unticks it.
        checkBoxShare.setChecked(true);
        seekBarEval = (SeekBar) findViewById(R.id.seekBarEvaluate);
        // The rating runs from 0 to 5 in steps of 1, and getProgress() is later sent as the
        // evaluation without conversion.
        seekBarEval.setMax(5);
        seekBarEval.incrementProgressBy(1);
        buttonSave = (Button) findViewById(R.id.buttonSave);

        // On change du curseur d'évaluation, on change son label;
        seekBarEval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(android.widget.SeekBar seekBar, int i, boolean b) {
                // The label shows the value out of five, e.g. progress 3 gives "3/5".
                textViewEvalValue.setText(String.format(Locale.FRENCH, "%d/5", i));
            }

            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

            }

            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

            }
        });
        // Set after the listener is attached so the listener writes the initial "5/5" label; the
        // default rating is the maximum.
        seekBarEval.setProgress(5);

        // Récupération des données du programme
        progress_dialog = TorlanoDialogUtils.displayGenericProgressDialog(this);

        // Created before the rating check below, which asks it whether the current version was
        // already rated.
        appirater = new Appirater(this);

        Member member = MemberUtils.getCurrentDBMember(this);

        XMLGenerator generator = new XMLGenerator();
        String report_xml = generator.getProgramReportXML(member, memberProgramId);

        final ProgramFeedbackActivity activity = this;


        // The call is asynchronous, so the panel visibility further down in onCreate is set before
        // the reply is handled.
        TorlanoRestClient.webServiceCall(report_xml, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {

                        String responseCode = XMLUtils.extractResponseCode(response);

                        // Only the global success code fills the fields; any other code takes the
                        // same path as a network failure.
                        if (responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
                            String progress = XMLUtils.extractNamedTag(response, "progression");
                            String respect = XMLUtils.extractNamedTag(response, "accuracy");
                            String num_sess = XMLUtils.extractNamedTag(response, "nb_membersessions");

                            // The extracted values still carry their element tags, so these are
                            // stripped. A comma decimal in progression is turned into a dot
                            // because Float.parseFloat accepts only a dot, e.g. "12,5" becomes
                            // 12.5.
                            progress = progress.replace("</progression>", "").replace("<progression>", "").replace(",", ".");
                            respect = respect.replace("</accuracy>", "").replace("<accuracy>", "");
                            num_sess = num_sess.replace("</nb_membersessions>", "").replace("<nb_membersessions>", "");

                            // -1 marks a missing progression or session count and is displayed as
                            // "NC". Accuracy instead defaults to 100 and always shows a
                            // percentage.
                            float p = -1;

                            if ((progress != null) && (progress.length() > 0)) {
                                p = Float.parseFloat(progress);
                            }

                            float r = 100;
                            if ((respect != null) && (respect.length() > 0)) {
                                r = Float.parseFloat(respect);
                            }

                            int s = -1;
                            if ((num_sess != null) && (num_sess.length() > 0)) {
                                s = Integer.parseInt(num_sess);
                            }

                            progress_dialog.dismiss();


                            if (p != -1) {
                                // The French locale prints a comma decimal and "%%" gives a
                                // literal percent sign, so 12.5 shows as "12,5%".
                                textViewProgress.setText(String.format(Locale.FRENCH, "%.1f%%", p));
                            } else {
                                textViewProgress.setText("NC");
                            }
                            textViewRespect.setText(String.format(Locale.FRENCH, "%.1f%%", r));
                            if (s != -1) {
                                textViewNumTrainings.setText(String.format(Locale.FRENCH, "%d", s));
                            } else {
                                textViewNumTrainings.setText("NC");
                            }


                        } else {
                            progress_dialog.dismiss();

                            TorlanoDialogUtils.displayGenericErrorRetryDialog(activity);

                            // After the retry dialog, the member is sent back to the program list,
                            // which is asked to reload its data.
                            ProgramsActivity.setNeedsToRefresh(true);
                            goToProgramActivity();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        progress_dialog.dismiss();

                        TorlanoDialogUtils.displayGenericErrorRetryDialog(activity);

                        ProgramsActivity.setNeedsToRefresh(true);
                        goToProgramActivity();
                    }

                }

        );

        // for second part of appirater
        Boolean rate_before = true;
        // Preferences file named after the package; it holds the date written when the store panel
        // was last shown.
        SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long firstLaunch = settings.getLong("APPIRATER_FIRST_USE_DATE", -1);
        // rate_before stays true only while a date is stored and at most 15 days have passed since
        // it. A missing date or an older one clears it, so the prompt may show.
        if (-1 == firstLaunch) {
            rate_before = false;
        } else {
            long timeSinceFirstLaunch = new Date().getTime() - firstLaunch;
            // 15*24*60*60*1000 = 1,296,000,000 ms, which still fits in int arithmetic before it is
            // widened to long.
            long timeUntilRate = 15 * 24 * 60 * 60 * 1000; // 15 days
            if (timeSinceFirstLaunch > timeUntilRate) {
                rate_before = false;
            }
        }

        // The store panel replaces the form only when the current version is unrated, a training
        // program has been completed and rate_before is false. For example, if the stored date is
        // 20 days old, the panel shows again.
        if (!appirater.getRatedCurrentVersion() && AppSettings.getBoolean("trainingProgramCompleted") && !rate_before) {
            if (relativeLayoutFeedbackProgram != null) {
                relativeLayoutFeedbackProgram.setVisibility(View.GONE);
            }
            if (relativeLayoutFeedbackStore != null) {
                relativeLayoutFeedbackStore.setVisibility(View.VISIBLE);
            }
            buttonSave.setVisibility(View.GONE);
            // Storing the current time restarts the 15-day window, so the prompt stays hidden for
            // the next 15 days.
            editor.putLong("APPIRATER_FIRST_USE_DATE", new Date().getTime());
            editor.commit();
        } else {
            if (relativeLayoutFeedbackProgram != null) {
                relativeLayoutFeedbackProgram.setVisibility(View.VISIBLE);
            }
            if (relativeLayoutFeedbackStore != null) {
                relativeLayoutFeedbackStore.setVisibility(View.GONE);
            }
        }

    }

    @Override
	protected void onStart() {
	    super.onStart();
	    // The screen name is set before the view hit is sent, so the hit is recorded under it.
	    TorlanoApplication.getGaTracker().set("&cd", "MemberProgramFeedback");
	    TorlanoApplication.getGaTracker().send(MapBuilder
	        .createAppView()
	        .build()
	    );
    }

    /**
     * Reads the form at click time. The evaluation is 0 to 5 and the feedback text may be empty.
     */
    public void onSaveButtonClicked(View v) {
        final String feedback = editTextFeedback.getText().toString();
        boolean share = checkBoxShare.isChecked();
        int evaluation = seekBarEval.getProgress();

        // Récupération des données du programme
        Member member = MemberUtils.getCurrentDBMember(this);

        XMLGenerator generator = new XMLGenerator();
        String save_xml = generator.getProgramFeedbackXML(member, memberProgramId, evaluation, feedback, share);

        // Replaces the dialog reference kept from onCreate; only this new dialog is dismissed by
        // the handlers below.
        progress_dialog = TorlanoDialogUtils.displayGenericProgressDialog(this);

        final ProgramFeedbackActivity activity = this;

        TorlanoRestClient.webServiceCall(save_xml, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {

                        String responseCode = XMLUtils.extractResponseCode(response);

                        if (responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
                            progress_dialog.dismiss();

                            // La sauvegarde s'est bien passée, on reset le flag waiting_feedback
                            AppSettings.setInt("waiting_feedback", 0);

                            // A successful save also returns to the program list and asks it to
                            // reload.
                            ProgramsActivity.setNeedsToRefresh(true);
                            goToProgramActivity();

                        } else {
                            progress_dialog.dismiss();

                            TorlanoDialogUtils.displayGenericErrorRetryDialog(activity);

                            ProgramsActivity.setNeedsToRefresh(true);
                            goToProgramActivity();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        progress_dialog.dismiss();

                        TorlanoDialogUtils.displayGenericErrorRetryDialog(activity);

                        ProgramsActivity.setNeedsToRefresh(true);
                        goToProgramActivity();
                    }

                }

        );

    }

    // appirater
    public void onRelativeLayoutFeedbackStoreClicked(View v) {
        // Opens the store rating and marks the version as rated, so the check in onCreate no
        // longer shows the panel. It then restores the form and the save button that onCreate hid.
        appirater.rateApp();
        appirater.setRatedCurrentVersion(true);
        relativeLayoutFeedbackProgram.setVisibility(View.VISIBLE);
        relativeLayoutFeedbackStore.setVisibility(View.GONE);
        buttonSave.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Leaving through the home button does not ask the program list to reload, unlike
                // the request handlers.
                ProgramsActivity.setNeedsToRefresh(false);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.program_feedback, menu);
        return true;
    }

    /**
     * With CLEAR_TOP, if a ProgramsActivity is already in the task, every activity above it, this
     * one included, is closed instead of a new list screen being stacked on top.
     */
    private void goToProgramActivity() {
        Intent intent = new Intent(this, ProgramsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


}

/*
 * Lets the member review a finished session before saving it. onCreate fills a title field, an
 * empty description, a 0 to 10 difficulty slider and a one-entry duration spinner from the
 * MemberSession passed in the intent. Pressing save copies the edited fields back into that same
 * object, shows a progress dialog and hands the session to UploadSessionTask. In the background
 * the task builds the upload XML, stores it in an XMLForUpload row, marks the session checked and
 * starts ProgramsActivity. onPostExecute then sends analytics, updates the program-completed flag
 * in AppSettings and closes the dialog. The up button asks for confirmation before returning to
 * ProgramsActivity without saving.
 */
package com.torlano.torlano;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.TimeUtils;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.kissmetrics.sdk.KISSmetricsAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AfterSessionActivity extends SherlockActivity {
	
	/**
	 * Session received through the MEMBER_SESSION extra. onSaveButtonClicked writes the edited
	 * fields into this object, and onPostExecute reads it again to look up the program.
	 */
	MemberSession currentSession;
	
	EditText editTextTitle;
	EditText editTextDescription;
	Spinner spinnerDuration;
	SeekBar seekBarDifficulty;
	CheckBox checkBoxPublish;
	TextView textViewDifficultyValue;
	
	/**
	 * Opened in onSaveButtonClicked and dismissed only at the end of onPostExecute.
	 */
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_session);

		// The extra must be present, because the title and difficulty reads below dereference the
		// session without a null check.
		currentSession = (MemberSession) getIntent().getSerializableExtra(
				"com.torlano.torlano.MEMBER_SESSION");
			
		ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, getResources()
				.getString(R.string.save_session_title));

		editTextTitle = (EditText) findViewById(R.id.editTextTitle);
		editTextDescription = (EditText) findViewById(R.id.editTextDescription);
		spinnerDuration = (Spinner) findViewById(R.id.spinnerDuration);
		seekBarDifficulty = (SeekBar) findViewById(R.id.seekBarDifficulty);
		checkBoxPublish = (CheckBox) findViewById(R.id.checkBoxPublish);
		textViewDifficultyValue = (TextView) findViewById(R.id.textViewDifficultyValue);

		//******typeface
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		editTextTitle.setTypeface(tf);
		editTextDescription.setTypeface(tf);
		editTextTitle.setText(currentSession.getTitle());
		editTextDescription.setText("");
		
		// Progress runs from 0 to 10 in steps of 1, which matches the "n/10" label.
		seekBarDifficulty.setMax(10);
		seekBarDifficulty.incrementProgressBy(1);
		seekBarDifficulty
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Progress 7, for example, shows "7/10".
						textViewDifficultyValue.setText(String.format(Locale.FRENCH, "%d/10", progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		// The stored difficulty is multiplied by 10 and then divided by 10 again below. A stored 6
		// becomes 60, and the slider gets 60/10 = 6. A null difficulty starts the slider at 0.
		int difficultyScaled;
		if(currentSession.getDifficulty() != null)
		{
			difficultyScaled = currentSession.getDifficulty().intValue()*10;
		}
		else
		{
			difficultyScaled = 0;
		}
		
		seekBarDifficulty.setProgress(difficultyScaled/10);
		textViewDifficultyValue.setText(String.format(Locale.FRENCH, "%d/10", difficultyScaled/10));
		
		//time spinner
		Date duration = currentSession.getGenerated_duration();
		String value = TimeUtils.getFullStopwatchFormattedTime(duration);
		// Publishing is on by default. doInBackground reads this box when it builds the XML.
		checkBoxPublish.setChecked(true);

		// The spinner holds only the formatted duration, so there is nothing else to pick. The
		// save step leaves the duration unchanged.
		List<String> objects = new ArrayList<String>();
		objects.add(value);
		
		ArrayAdapter<String> durationAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, objects);
		spinnerDuration.setAdapter(durationAdapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// google analytics 
		TorlanoApplication.getGaTracker().set("&cd", "GoSave");
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.after_session, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret;
		// Captured by the listener below, where "this" would refer to the listener rather than the
		// activity.
		AfterSessionActivity activity = this;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					// Only the positive button navigates. "Non" or dismissing the dialog leaves
					// the form open with its edits intact.
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(activity, ProgramsActivity.class);
					    // If ProgramsActivity is already on the back stack, the activities above
					    // it, this one included, are finished, so Back does not return to the
					    // unsaved form.
					    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    startActivity(intent);
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Voulez-vous vraiment quitter sans enregistrer votre séance?").setPositiveButton("Oui", dialogClickListener)
			    .setNegativeButton("Non", dialogClickListener).show();
			
			// The event is consumed here, and the dialog decides whether to leave.
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	public void onSaveButtonClicked(View v)
	{
		// Shown before the task starts so it covers the whole background save.
		dialog = TorlanoDialogUtils.displayGenericProgressDialog(this);
		//update and save current session from GUI
		currentSession.setTitle(editTextTitle.getText().toString());
		currentSession.setDescription(editTextDescription.getText().toString());
		// Difficulty is saved as the raw 0 to 10 progress, without scaling.
		currentSession.setDifficulty(seekBarDifficulty.getProgress());
		//we don't change duration as the cell is not editable in GUI

		UploadSessionTask task = new UploadSessionTask(this);
		// The edited session object itself is handed to the task as params[0].
		task.execute(currentSession);
	}
	
	private class UploadSessionTask extends AsyncTask<MemberSession, Integer, Long> 
	{
		/**
		 * Reference to the activity. doInBackground reads its checkbox and starts the next screen
		 * through it.
		 */
		AfterSessionActivity parent; 
		
        public UploadSessionTask(AfterSessionActivity parent)
        {
            this.parent = parent;
        }
        
		protected Long doInBackground(MemberSession... params) {
            long result = 0;
            
            MemberSession memberSessionToUpload = params[0];
            
            Member member = MemberUtils.getCurrentDBMember(parent);

    		// The publish checkbox sets the flag that goes into the generated XML.
    		boolean publish = parent.checkBoxPublish.isChecked();
    		
    		//get XML string from DB member + currentSession + publish boolean
    		XMLGenerator generator = new XMLGenerator();
    		String session_xml = generator.getCreateNewSessionXML(member, memberSessionToUpload, publish);

            DaoSession dao = DatabaseManager.getDatabaseSession(parent);
            XMLForUploadDao xml_dao = dao.getXMLForUploadDao();
            MemberSessionDao member_session_dao = dao.getMemberSessionDao();
            
            XMLForUpload xml_for_upload = new XMLForUpload();
            // The row's key is the session id, so insertOrReplace overwrites an earlier row for
            // the same session instead of adding a second one. getId() must be non-null here.
            xml_for_upload.setId(memberSessionToUpload.getId());
            xml_for_upload.setMembersession_id(memberSessionToUpload.getId().intValue());
            xml_for_upload.setXml(session_xml);
            
            // A row still pending for this session is replaced by the new XML. If the write
            // throws, the exception is only printed. The session is still marked checked and saved.
            try {
            	xml_dao.insertOrReplace(xml_for_upload);
			} catch (Exception e) {
				e.printStackTrace();
			}
           
            // The session is flagged checked, then written back with update, which changes the
            // existing row rather than inserting one.
            memberSessionToUpload.setChecked(1);
            
            member_session_dao.update(memberSessionToUpload);
            
    		// ProgramsActivity uses these extras to highlight the saved session and open its
    		// category tab. Without a program, it opens its default category.
    		Intent intent = new Intent(parent, ProgramsActivity.class);
    		// Started from the background thread, before onPostExecute runs, so the progress
    		// dialog is still showing at this point.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //pass member session id to main activity so that the session set checked is shown
            intent.putExtra("com.torlano.torlano.SESSION_TO_UPLOAD_MESSAGE", params[0].getId().intValue());
            //pass category to main activity so that right tab is shown
            if (params[0].getMemberProgram() != null)
            	intent.putExtra("com.torlano.torlano.MESSAGE_CURRENT_CATEGORY", params[0].getMemberProgram().getTrainingProgram().getTraining_goalcategory_label());
    		startActivity(intent);

            return result;
        }
     // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(Long result) {
        	// Runs on the UI thread after doInBackground returns. The "training/end" event is sent
        	// for every save.
        	Tracker tracker = TorlanoApplication.getGaTracker();
        	tracker.send(MapBuilder.createEvent("training", "end", null, null).build());
    		
        	Member member = MemberUtils.getCurrentDBMember(parent);
        	
        	// Everything below, apart from the dialog dismissal, needs the session to belong to a
        	// member program. A session without a program only sends the event above.
        	if(currentSession.getMember_program_id() != null)
        	{
            	DaoSession dao = DatabaseManager.getDatabaseSession(parent);
            	MemberProgramDao memberProgramDao = dao.getMemberProgramDao();
            	TrainingProgramDao trainingProgramDao = dao.getTrainingProgramDao();
        		
            	// list().get(0) throws if no row matches, so both the member program and its
            	// training program must exist in the local database.
            	MemberProgram currentMemberProgram = memberProgramDao.queryBuilder().where(MemberProgramDao.Properties.Id.eq((long) currentSession.getMember_program_id().intValue())).limit(1).list().get(0);
        		
            	TrainingProgram currentTrainingProgram = trainingProgramDao.queryBuilder().where(TrainingProgramDao.Properties.Id.eq((long) currentMemberProgram.getTraining_program_id().intValue())).limit(1).list().get(0);
            	
            	//HashMap for Kiss Metrics properties
            	HashMap<String, String> properties = new HashMap<String, String>();
            	
            	// Checks for the last session of the program. With a frequency of 3 and 4 weeks
            	// the total is 12, so only session_no 12 sets the completed flag, and any other
            	// number resets it to false.
            	if(currentSession.getSession_no() == currentTrainingProgram.getFrequency()*currentTrainingProgram.getNb_weeks())
            	{
            		//currentSession is the last session of the program
                	AppSettings.setBoolean(AppSettings.TRAINING_PROGRAM_COMPLETED, true);
                	
                	// The null check comes first, because comparing a null Integer with 1 would
                	// unbox it and throw.
                	if(currentTrainingProgram.getIs_purchased()!= null && currentTrainingProgram.getIs_purchased() == 1)
                	{
                		//paying program completed
                		properties.put("Member Plan Name", "Reactivation");
                	}
            	}
            	else
            	{
            		//currentSession is not the last session of the program
            		AppSettings.setBoolean(AppSettings.TRAINING_PROGRAM_COMPLETED, false);
            	}
                	
            	//set custom metric number of sessions if needed
            	if(currentTrainingProgram.isLevel() && !member.isClubTorlano())
            	{
            		//level program - free member
	            	int metricNumberSessions = AppSettings.getInt(AppSettings.METRIC_NUMBER_SESSIONS);
	            	// The counter starts at 0 (the getInt default), so the first counted save
	            	// gives 1. tracker.set attaches the value to later hits; it sends nothing by
	            	// itself.
	            	metricNumberSessions++;
	            	tracker.set(Fields.customMetric(1), Integer.toString(metricNumberSessions));
	            	AppSettings.setInt(AppSettings.METRIC_NUMBER_SESSIONS, metricNumberSessions);
	            	
	            	
	                // record program completion - level - Kiss Metrics
	                properties.put("Member Level", TrainingProgramUtils.getLevelCharFromLevelInt( currentTrainingProgram.getLevel() ));

	            	// Recorded only for level programs of members who are not club members. The
	            	// properties may also carry the plan name set above.
	            	KISSmetricsAPI.sharedAPI().record("Workout Saved", properties);
            	}
        	}

            // Skipped when the dialog is null or already closed. Any exception from dismiss is
            // printed and ignored.
            if (dialog != null) {
        		if(dialog.isShowing()){
        					try{dialog.dismiss();
        					} catch (Exception e) {
        						e.printStackTrace();
        					}
                }
        	}
        }
    }
}

/*
 * Runs a short wizard that asks the signed-in member how many days they can train and, for higher
 * levels, what equipment they have, then asks the server to build the new program or level. Each
 * step sends one request built from the same generator call, with more arguments filled in as
 * answers are collected. The server's entries fill up to four radio buttons. A single
 * checked-change listener reads the picked button's tag into `days` or `hardwares`, advances
 * `currentStep` and either loads the next step or starts generation. Generation then opens the
 * programs screen.
 */
package com.torlano.torlano;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.TextUtils;
import com.torlano.torlano.utils.XMLUtils;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class ProgramNewLevelGeneration extends SherlockActivity {
	
	/**
	 * Wizard steps; `currentStep` only moves forward, from 1 to 2 to 3, inside the checked-change
	 * listener.
	 */
	public static final int STEP_DAYS_AVAILABLE = 1;
	public static final int STEP_HARDWARES = 2;
	public static final int STEP_GENERATE_PROGRAM = 3;
	public static final String PROGRAM = "com.torlano.torlano.PROGRAM";
	public static final String NEXT_LEVEL = "com.torlano.torlano.NEXT_LEVEL";
	/**
	 * `days` and `hardwares` hold the tag (the server's associatedResult) of the chosen button;
	 * both start empty.
	 */
	int currentStep;
	String days;
	String hardwares;
	
	RadioGroup radioGroupProgramGeneration;
	RadioButton radioButton1;
	RadioButton radioButton2;
	RadioButton radioButton3;
	RadioButton radioButton4;
	ImageView grayLineProgramGeneration1;
	ImageView grayLineProgramGeneration2;
	ImageView grayLineProgramGeneration3;
	TextView textViewSectionTitle;
	
	TrainingProgram program;
	Member member;
	int nextLevel = 0;
	
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_new_level_generation);
		
		Intent intent = getIntent();
		program = (TrainingProgram) intent.getSerializableExtra(PROGRAM);
		
		radioGroupProgramGeneration = (RadioGroup) findViewById(R.id.radioGroupProgramGeneration);
		radioButton1 = (RadioButton) findViewById(R.id.radioButtonNewProgram1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButtonNewProgram2);
		radioButton3 = (RadioButton) findViewById(R.id.radioButtonNewProgram3);
		radioButton4 = (RadioButton) findViewById(R.id.radioButtonNewProgram4);
		
		grayLineProgramGeneration1 = (ImageView)findViewById(R.id.grayLineProgramGeneration1);
		grayLineProgramGeneration2 = (ImageView)findViewById(R.id.grayLineProgramGeneration2);
		grayLineProgramGeneration3 = (ImageView)findViewById(R.id.grayLineProgramGeneration3);
		textViewSectionTitle = (TextView) findViewById(R.id.textViewSectionTitle);
		
		// Buttons stay hidden until a response fills them; this file never makes the gray lines
		// visible again.
		radioButton1.setVisibility(View.INVISIBLE);
		radioButton2.setVisibility(View.INVISIBLE);
		radioButton3.setVisibility(View.INVISIBLE);
		radioButton4.setVisibility(View.INVISIBLE);
		grayLineProgramGeneration1.setVisibility(View.INVISIBLE);
		grayLineProgramGeneration2.setVisibility(View.INVISIBLE);
		grayLineProgramGeneration3.setVisibility(View.INVISIBLE);
		
		days = "";
		hardwares = "";
		
		currentStep = STEP_DAYS_AVAILABLE;
		
		member = MemberUtils.getCurrentDBMember(this);
		String title = "";
		// A plain program gets a "start X" title from its label. Otherwise the level comes from
		// the program or, with no program, from the member's current level. For example, nextLevel
		// 3 (when 3 ≥ LEVEL_1) gives the title with X replaced by "3". A level matching no branch
		// leaves the title empty.
		if (program != null && !program.isLevel()) {
			title = getResources().getString(R.string.start_programX).replace("X", program.getLabel());
		} else {
			if (program != null)
				nextLevel = program.getLevel();
			else
				nextLevel = member.getCurrent_level_no();
			
			if (nextLevel >= Constants.METHOD_TORLANO_LEVEL_1) {
				title = getResources().getString(R.string.go_to_levelX).replace("X", String.valueOf(nextLevel));
			} else if (nextLevel == Constants.METHOD_TORLANO_LEVEL_A_OLD || nextLevel == Constants.METHOD_TORLANO_LEVEL_A_NEW) {
				title = getResources().getString(R.string.go_to_levelX).replace("X", "A");
			} else if (nextLevel == Constants.METHOD_TORLANO_LEVEL_B) {
				title = getResources().getString(R.string.go_to_levelX).replace("X", "B");
			} else if (nextLevel == Constants.METHOD_TORLANO_LEVEL_C) {
				title = getResources().getString(R.string.go_to_levelX).replace("X", "C");
			}
		}
		
		ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, title);
		
		webServiceCallFirstStep();
		
		final ProgramNewLevelGeneration generation = this;
		// Hides all four buttons first, so the next response's fill loop starts again at
		// radioButton1.
		onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		        RadioButton rb = (RadioButton)findViewById(checkedId);
		        radioButton1.setVisibility(View.GONE);
		        radioButton2.setVisibility(View.GONE);
		        radioButton3.setVisibility(View.GONE);
		        radioButton4.setVisibility(View.GONE);
		        
		        if (currentStep == STEP_DAYS_AVAILABLE) {
		        	days = rb.getTag().toString();
		        	currentStep = STEP_HARDWARES;
		        	// At or below LEVEL_1 the equipment step is skipped and generation runs with
		        	// `hardwares` still empty.
		        	if (nextLevel <= Constants.METHOD_TORLANO_LEVEL_1) {
		        		webServiceCallGenerateProgram();
		        		// Started right after the request is sent, without waiting for its
		        		// response. It uses `intentProgramsActivity`, which is assigned below;
		        		// that is in time because the listener only fires on a later user
		        		// selection.
		        		startActivity(intentProgramsActivity);
		        	} else {
		        		webServiceCallSecondStep();
		        	}
		        } else if (currentStep == STEP_HARDWARES) {
		        	hardwares = rb.getTag().toString();
		        	currentStep = STEP_GENERATE_PROGRAM;
		        	webServiceCallGenerateProgram();
	        		startActivity(intentProgramsActivity);
		        }
		    }
		};
		radioGroupProgramGeneration.setOnCheckedChangeListener(onCheckedChangeListener);
		
		// CLEAR_TOP returns to an existing programs screen in the task and closes the screens
		// above it. The extras carry the program's slug and category label, or null when no
		// program was passed.
		intentProgramsActivity = new Intent(this, ProgramsActivity.class);
		intentProgramsActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentProgramsActivity.putExtra("com.torlano.torlano.MESSAGE_NEW_PROGRAM_GENERATED", program != null ? program.getSlug() : null);
		intentProgramsActivity.putExtra("com.torlano.torlano.MESSAGE_CURRENT_CATEGORY", program != null ? program.getTraining_goalcategory_label() : null);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        
        // Get tracker.
        Tracker t = TorlanoApplication.getGaTracker();

        // Set screen name.
        t.set("&cd", "TrainingProgramGeneration" + (program != null ? program.getLabel().replace(" ", "") : ""));

        // Send a screen view.
        t.send(MapBuilder
            .createAppView()
            .build()
        );
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.program_new_level_generation, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Action-bar home acts as back and closes the wizard without generating anything.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	Intent intentProgramsActivity;
	
	private void webServiceCallFirstStep() {
		// With no member in the local DB, nothing is requested and the buttons stay hidden.
		if (member == null)
			return;
		
		XMLGenerator gen = new XMLGenerator();
		// First step sends only the member and slug, with every answer empty, to get the day
		// choices.
		String xml = gen.getNewMethodProgramCreation(member, program != null ? program.getSlug() : null, "", "", "", "");
		
		final ProgramNewLevelGeneration generation = this;
		
		TorlanoRestClient.webServiceCall(xml, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String s = TextUtils.prepareServerStringForDisplay(response);
				
				String responseCode = XMLUtils.extractResponseCode(s);
				
				// Each entry's "val" becomes a button label and its "associatedResult" becomes the
				// tag sent back later. isShown is false for hidden buttons, so each entry goes to
				// the first hidden one. Entries past the fourth are dropped.
				if (responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
					List<String> entryListXML = XMLUtils.extractNamedTags(s, "entry");
					for (String entry : entryListXML) {
						String val = XMLUtils.extractValueFromTag(entry, "val");
						String associatedResult = XMLUtils.extractValueFromTag(entry, "associatedResult");
						
						if (!radioButton1.isShown()) {
							radioButton1.setText(val);
							radioButton1.setTag(associatedResult);
							radioButton1.setVisibility(View.VISIBLE);
						} else if (!radioButton2.isShown()) {
							radioButton2.setText(val);
							radioButton2.setTag(associatedResult);
							radioButton2.setVisibility(View.VISIBLE);
						} else if (!radioButton3.isShown()) {
							radioButton3.setText(val);
							radioButton3.setTag(associatedResult);
							radioButton3.setVisibility(View.VISIBLE);
						} else if (!radioButton4.isShown()) {
							radioButton4.setText(val);
							radioButton4.setTag(associatedResult);
							radioButton4.setVisibility(View.VISIBLE);
						}
						
					}
				} else {
					// Shown both for a non-success response code and for an HTTP failure.
					TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
			}
		});
	}
	
	private void webServiceCallSecondStep() {
		
		if (member == null)
			return;
		
		XMLGenerator gen = new XMLGenerator();
		// Same request as the first step, now with the chosen days, to get the equipment choices.
		String xml = gen.getNewMethodProgramCreation(member, program != null ? program.getSlug() : null, days, "", "", "");
		
		final ProgramNewLevelGeneration generation = this;
		
		TorlanoRestClient.webServiceCall(xml, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String s = TextUtils.prepareServerStringForDisplay(response);
				
				String responseCode = XMLUtils.extractResponseCode(s);
				
				if (responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
					
					// The listener is detached while clearing the previous check. Otherwise
					// clearCheck would fire it with no checked button and re-run the step logic.
					radioGroupProgramGeneration.setOnCheckedChangeListener(null);
					radioGroupProgramGeneration.clearCheck();
					radioGroupProgramGeneration.setOnCheckedChangeListener(onCheckedChangeListener);
					// Only the section title changes between steps; the radio group is reused.
					textViewSectionTitle.setText(R.string.signup_header_hardware);
					
					List<String> entryListXML = XMLUtils.extractNamedTags(s, "entry");
					for (String entry : entryListXML) {
						String val = XMLUtils.extractValueFromTag(entry, "val");
						String associatedResult = XMLUtils.extractValueFromTag(entry, "associatedResult");
						
						if (!radioButton1.isShown()) {
							radioButton1.setText(val);
							radioButton1.setTag(associatedResult);
							radioButton1.setVisibility(View.VISIBLE);
						} else if (!radioButton2.isShown()) {
							radioButton2.setText(val);
							radioButton2.setTag(associatedResult);
							radioButton2.setVisibility(View.VISIBLE);
						} else if (!radioButton3.isShown()) {
							radioButton3.setText(val);
							radioButton3.setTag(associatedResult);
							radioButton3.setVisibility(View.VISIBLE);
						} else if (!radioButton4.isShown()) {
							radioButton4.setText(val);
							radioButton4.setTag(associatedResult);
							radioButton4.setVisibility(View.VISIBLE);
						}
						
					}
				} else {
					TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
			}
		});
		
	}
	
	private void webServiceCallGenerateProgram() {
		
		if (member == null)
			return;
		
		XMLGenerator gen = new XMLGenerator();
		
		// An empty value, which happens when the equipment step was skipped, is sent as the
		// literal "(null)". The field itself is overwritten.
		if (hardwares.equalsIgnoreCase(""))
			hardwares = "(null)";
		
		// The final "1" separates the generation request from the earlier steps, which pass ""
		// there.
		String xml = gen.getNewMethodProgramCreation(member, program != null ? program.getSlug() : null, days, hardwares, "", "1");
		
		final ProgramNewLevelGeneration generation = this;
		
		TorlanoRestClient.webServiceCall(xml, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String s = TextUtils.prepareServerStringForDisplay(response);
				
				String responseCode = XMLUtils.extractResponseCode(s);
				
				// Generation counts as successful only with CREATION_SUCCESS, not the
				// SUCCESS_GLOBAL used by the earlier steps. On success nothing more happens here.
				if (!responseCode.equals(XMLUtils.CREATION_SUCCESS)) {
					TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
				} 
				
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				TorlanoDialogUtils.displayGenericErrorRetryDialog(generation);
			}
		});
		
		
	}
	
}

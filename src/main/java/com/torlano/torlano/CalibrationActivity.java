/*
 * Shows the advice screen shown before a session starts. For weight-training sessions, onCreate
 * picks a title, scrolling instructions and a footer from the session's long coach advice, its
 * calibration index and the metcon flag passed in the intent. The action-bar "go" view then starts
 * GoActivity with the same session and an IS_CALIBRATION flag derived from those inputs. Sessions
 * of other categories keep the texts defined in the layout, and the go button does nothing for
 * them. The up button finishes the activity.
 */
package com.torlano.torlano;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.google.analytics.tracking.android.MapBuilder;

public class CalibrationActivity extends SherlockActivity {

	MemberSession currentSession;
	//true if currentSession contains a metcon exercise
	boolean memberSessionContainsMetcon;
	/**
	 * Both flags come from intent extras under the keys below. A missing extra reads as false.
	 */
	boolean coachAdviceLongIsSet; 
	/**
	 * Set to true only when there is no long coach advice and the calibration index is neither 0
	 * nor 1.
	 */
	boolean retest;
	boolean last_step;
	
	public static final String MEMBERSESSION_CONTAINS_METCON = "com.torlano.torlano.MEMBERSESSION_CONTAINS_METCON";
	public static final String COACH_ADVICE_LONG_IS_SET = "com.torlano.torlano.COACH_ADVICE_LONG_IS_SET";
	
	
	Menu optionsMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		last_step = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calibration);
		
		currentSession = (MemberSession) getIntent().getSerializableExtra("com.torlano.torlano.MEMBER_SESSION");
		
		// Without a session nothing below runs, so the action bar title and all texts stay as the
		// layout defines them.
		if(currentSession != null)
		{
			// getExtras() is non-null here, because the session was just read from the same
			// extras.
			memberSessionContainsMetcon = getIntent().getExtras().getBoolean(MEMBERSESSION_CONTAINS_METCON);
			coachAdviceLongIsSet = getIntent().getExtras().getBoolean(COACH_ADVICE_LONG_IS_SET);
			
			String sessionTitle = currentSession.getTitle();
			ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, sessionTitle);
			
			Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
			Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			Typeface tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

			TextView title = (TextView) findViewById(R.id.textViewFormTitle);
			title.setTypeface(tf1);
			
			TextView instructions = (TextView) findViewById(R.id.textViewInstructions);
			instructions.setTypeface(tf2);
			instructions.setMovementMethod(ScrollingMovementMethod.getInstance());
			
			TextView footer = (TextView) findViewById(R.id.textViewFooter);
			footer.setTypeface(tf3);

			retest = false;
			
			if(currentSession.getCategory().equals(Constants.SESSION_TYPE_WEIGHT_TRAINING) == true)
			{
				// Order of priority: long coach advice first, then a nonzero calibration index,
				// then metcon, and finally the first-calibration texts as a fallback.
				if(coachAdviceLongIsSet == true)
				{
					title.setText(R.string.coach_advice);
					instructions.setText(Html.fromHtml((currentSession.getCoach_advice_long())));
					if(memberSessionContainsMetcon == true)
					{
						footer.setText(R.string.metcon_footer);
					}
					else if(currentSession.getCalibration_index() != null && Integer.parseInt(currentSession.getCalibration_index()) != 0)
					{
						// parseInt throws if the index is not an integer string. An index of "2"
						// shows footer 2, while "3" falls through to the member-session footer.
						if(Integer.parseInt(currentSession.getCalibration_index()) == 1)
						{
							footer.setText(R.string.calibration_footer_1);
						}
						else if(Integer.parseInt(currentSession.getCalibration_index()) == 2)
						{
							footer.setText(R.string.calibration_footer_2);
						}
						else
						{
							footer.setText(R.string.member_session_footer);
						}
					}
					else { footer.setText(R.string.member_session_footer); }
				}
				else if(currentSession.getCalibration_index() != null && Integer.parseInt(currentSession.getCalibration_index()) != 0)
				{
					// Without advice, any nonzero index other than 1 counts as a retest, so "2"
					// and "5" both show the second set of calibration texts.
					if(Integer.parseInt(currentSession.getCalibration_index()) == 1)
					{
						title.setText(R.string.calibration_title_1);
						instructions.setText(R.string.calibration_instructions_1);
						footer.setText(R.string.calibration_footer_1);
					}
					else
					{
						retest = true;
						title.setText(R.string.calibration_title_2);
						instructions.setText(R.string.calibration_instructions_2);
						footer.setText(R.string.calibration_footer_2);
					}
				}
				else if(memberSessionContainsMetcon == true)
				{
					//no weights are needed
					title.setText(R.string.metcon_title);
					instructions.setText(R.string.metcon_instructions);
					footer.setText(R.string.metcon_footer);					
				}
				else
				{
					// A weight session with no advice, no calibration index and no metcon is
					// treated as a first calibration. The go button sends IS_CALIBRATION true for
					// this same case.
					title.setText(R.string.calibration_title_1);
					instructions.setText(R.string.calibration_instructions_1);
					footer.setText(R.string.calibration_footer_1);
				}
			}

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Send a screen view when the Activity is displayed to the user.
		TorlanoApplication.getGaTracker().set("&cd", "CoachAdvice");
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getSupportMenuInflater().inflate(R.menu.calibration_no_weights, menu);
		final CalibrationActivity activity = this;
		// Clicks are taken from the image button inside the item's custom action view, not from
		// onOptionsItemSelected.
		menu.findItem(R.id.action_go).getActionView().findViewById(R.id.action_go_image_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((activity.currentSession != null) && (activity.currentSession.getCategory().equals(Constants.SESSION_TYPE_WEIGHT_TRAINING) == true))
				{
					Intent intent = new Intent(activity, GoActivity.class);
					intent.putExtra("com.torlano.torlano.MEMBER_SESSION", activity.currentSession);
					// A nonzero index always sends true. With no index, true is sent only when
					// there is neither metcon nor long advice. For example, index "0" with no
					// metcon and no advice sends true.
					if(CalibrationActivity.this.currentSession.getCalibration_index() != null && Integer.parseInt(CalibrationActivity.this.currentSession.getCalibration_index()) != 0)
					{
						intent.putExtra("com.torlano.torlano.IS_CALIBRATION", true);
					}
					else
					{
						if((memberSessionContainsMetcon == true) || (coachAdviceLongIsSet == true))
						{
							intent.putExtra("com.torlano.torlano.IS_CALIBRATION", false);								
						}
						else
						{
							intent.putExtra("com.torlano.torlano.IS_CALIBRATION", true);
						}
					}
					startActivity(intent);
				}
			}
		});
		
		// Returning true makes the inflated menu show.
		optionsMenu = menu;
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Back button clicked on top left of the screen
			// finish activity and go to previous activity
			finish();
			ret = true;
			break;
			
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}

/*
 * Settings screen whose spinner edits the stored "countdown_time" value, with buttons to send
 * feedback by email and to open CgViewActivity. onCreate turns the stored value into a spinner
 * position, and onItemSelected turns a position back into a value and stores it. The two switches
 * must therefore stay in step with each other and with the order of countdown_items_array.
 */
package com.torlano.torlano;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.google.analytics.tracking.android.MapBuilder;

public class SettingsActivity extends SherlockActivity implements AdapterView.OnItemSelectedListener{

	Spinner spinnerCountDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, getResources().getString(R.string.title_activity_settings));

		spinnerCountDown = (Spinner) findViewById(R.id.spinnerCountdown);
		// Spinners report their initial selection to the listener, so onItemSelected also runs
		// when the screen opens and stores the value shown.
		spinnerCountDown.setOnItemSelectedListener(this);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.countdown_items_array, android.R.layout.simple_spinner_item);
		    // Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    // Apply the adapter to the spinner
		spinnerCountDown.setAdapter(adapter);
		
		// Stored values 0, 5, 10, 15 and 30 map to positions 0 to 4. Any other value, such as 20,
		// leaves the default position 0, and the initial selection callback then stores 0.
		int countdown = AppSettings.getInt("countdown_time");
		switch (countdown) {
			case 0:
				spinnerCountDown.setSelection(0);
				break;
			case 5:
				spinnerCountDown.setSelection(1);
				break;
			case 10:
				spinnerCountDown.setSelection(2);
				break;
			case 15:
				spinnerCountDown.setSelection(3);
				break;
			case 30:
				spinnerCountDown.setSelection(4);
				break;
			
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//set custom dimension
		TorlanoApplication.getGaTracker().set("&cd", "Settings");
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	public void onReportBugButtonClicked(View view) {
		// Opens a chooser of apps that handle ACTION_SEND, prefilled with the support recipient
		// and a fixed subject; no body is set.
		String subject_str = "Feedback [Mobile Android]";
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@app.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject_str);
		startActivity(Intent.createChooser(intent, "Bug ou probl\u00e8me"));
	}
	
	public void onCGButtonClicked(View view) {
		Intent myIntent = new Intent(this, CgViewActivity.class); 
		startActivity(myIntent);
	}
 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	// Respond to the action bar's Up/Home button
	        case android.R.id.home:
	        	// Leaving settings tells ProgramsActivity not to refresh its list.
	        	ProgramsActivity.setNeedsToRefresh(false);
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Only android.R.id.home is handled in onOptionsItemSelected; every other item goes to the
	    // superclass.
	    getSupportMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
	
	@Override
	public void onBackPressed() {
		ProgramsActivity.setNeedsToRefresh(false);
        super.onBackPressed();
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Inverse of the switch in onCreate; a position outside 0 to 4 stores 0.
		int countdown = 0;
		switch (pos) {
			case 0:
				countdown = 0;
				break;
			case 1:
				countdown = 5;
				break;
			case 2:
				countdown = 10;
				break;
			case 3:
				countdown = 15;
				break;
			case 4:
				countdown = 30;
				break;
		
		}
		AppSettings.setInt("countdown_time", countdown);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}

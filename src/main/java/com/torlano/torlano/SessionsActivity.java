/*
 * Shows the sessions still planned for a member program passed in the launching intent, along with
 * a progress bar and a percentage label, and opens a session's training screen when it is tapped.
 * refreshCurrentProgramUI rebuilds the list and progress from memberProgram and runs on every
 * resume and every window focus change. When there is no program, or it is completed, it sends the
 * user back to ProgramsActivity instead. It also launches LateProgramActivity at most once per
 * activity instance. Two local broadcast receivers, registered in onCreate and unregistered in
 * onDestroy, either reload the program from the database or close this screen.
 */
package com.torlano.torlano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.NetUtils;
import com.torlano.torlano.utils.TimeUtils;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Date;
import java.util.List;

public class SessionsActivity extends SherlockActivity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Intent extra key for the serialized MemberProgram. When it is absent, onCreate sets up no
	 * views and the refresh falls through to ProgramsActivity.
	 */
	public final static String MESSAGE_MEMBER_PROGRAM = "com.torlano.torlano.MEMBER_PROGRAM";
	/**
	 * Local broadcast action that makes this screen reload its program from the database.
	 */
	public final static String REFRESH_FINISHED = "com.torlano.torlano.REFRESH_FINISHED"; 
	
	RelativeLayout relativeLayoutHeader;
	ListView sessionsList;
	MemberProgram memberProgram;
	SessionListAdapter adapter;
	ImageView imageViewProgram;
	TextView textViewPercentProgress;
	/**
	 * Gate for the single LateProgramActivity launch. It is set in onCreate and cleared once that
	 * activity starts, so later refreshes don't reopen it.
	 */
	boolean canPush;
	/**
	 * This activity, used by the broadcast receivers as the Context for the database load; it is
	 * assigned first thing in onCreate.
	 */
	SessionsActivity parent;
	
	/**
	 * Reloads the program by id so the list and progress show changes saved elsewhere. The UI is
	 * refreshed even when memberProgram is null, which leads to ProgramsActivity.
	 */
	private BroadcastReceiver mMessageReceiverFromProgramsActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (memberProgram != null) {
				memberProgram = MemberProgramUtils.loadProgramFromDatabase(parent, memberProgram.getId().intValue(), true);
			}
			refreshCurrentProgramUI();
		}
	};
	
	/**
	 * Hands the "trainingProgramToPush" extra to ProgramsActivity through its static field, asks
	 * it to refresh, and closes this screen.
	 */
	private BroadcastReceiver mMessageReceiverFromLateProgramActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ProgramsActivity.trainingProgramToPush = intent.getStringExtra("trainingProgramToPush");
			ProgramsActivity.setNeedsToRefresh(true);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		parent = this;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sessions);
	
		memberProgram = (MemberProgram) getIntent().getSerializableExtra(MESSAGE_MEMBER_PROGRAM);
		
		if (memberProgram != null) {
			String title = memberProgram.getTrainingProgram().getLabel();
			ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, title);
			
			relativeLayoutHeader = (RelativeLayout) findViewById(R.id.relativeLayoutHeader);
			
			sessionsList = (ListView) findViewById(R.id.listViewSessions);
			sessionsList.setVisibility(View.VISIBLE);
			
			imageViewProgram = (ImageView) findViewById(R.id.imageViewProgram);		
			
			// The drawable is found by name from the thumbnail file name; getIdentifier returns 0
			// when no drawable has that name.
			int resID = getResources().getIdentifier(memberProgram.getTrainingProgram().getFileThumbnail(true, true, null), "drawable", getPackageName());
			imageViewProgram.setImageResource(resID);
			imageViewProgram.setVisibility(View.VISIBLE);
			
			canPush = true;
			
			// Captured because inside the listener the parameter named parent shadows the field,
			// and this refers to the listener.
			final SessionsActivity activity = this;
			
			sessionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MemberSession session = (MemberSession) adapter.getItem(position);
					if (session != null) {
						// The restriction message replaces opening the session only if four things
						// hold: the program has a store ref, the ref lacks ".free.", is_purchased
						// is not 1, and the session has a non-empty restriction. Otherwise the
						// session opens.
						if (memberProgram.getTrainingProgram().getStore_product_ref() != null && !memberProgram.getTrainingProgram().getStore_product_ref().contains(".free.") && memberProgram.getTrainingProgram().getIs_purchased() != 1 && session.getRestriction() != null && session.getRestriction().length() > 0) {
							TorlanoDialogUtils.displayAlertMessage(activity, session.getRestriction());
						}
						else {
							Intent intent = new Intent(activity, NextTrainingActivity.class);
							
							intent.putExtra("com.torlano.torlano.MEMBER_SESSION", session);
							// Only the first row, position 0, opens with GO enabled.
							intent.putExtra("com.torlano.torlano.GO_ENABLED", (position == 0));
							intent.putExtra("com.torlano.torlano.MEMBER_PROGRAM", memberProgram);
							
							startActivity(intent);
						}
					}
				}
			});
			
			LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverFromProgramsActivity,
				      new IntentFilter(REFRESH_FINISHED));
			LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverFromLateProgramActivity,
				      new IntentFilter("com.torlano.torlano.BACK_TO_PROGRAMSACTIVITY"));
		    
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (memberProgram == null)
			return;
		//set custom dimension
		TorlanoApplication.getGaTracker().set("&cd", "MemberProgram" + memberProgram.getTrainingProgram().getLabel().replace(" ", ""));
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build()); 
	}

		
	@Override
	protected void onResume() {
		super.onResume();
		
		// This also runs from onWindowFocusChanged, so the adapter and progress are rebuilt
		// several times per visit.
		refreshCurrentProgramUI();
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverFromProgramsActivity);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverFromLateProgramActivity);
	    super.onDestroy();
	}

	public void refreshCurrentProgramUI() {
		if (memberProgram != null && !memberProgram.isCompleted()) {
			
			// A new adapter is built on each refresh so the list matches the current planned
			// sessions after a reload.
			adapter = new SessionListAdapter(this, memberProgram.getMemberSessionPlannedList()); 
			
			sessionsList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			SaundProgressBar progress = (SaundProgressBar) findViewById(R.id.programProgressBar);
			// Percent done comes from how many planned sessions remain out of frequency × weeks.
			// Example: 3 per week for 4 weeks gives 12; with 9 left, p = (3 × 100) / 12 = 25.
			int nb_sessions = memberProgram.getTrainingProgram().getFrequency() * memberProgram.getTrainingProgram().getNb_weeks();
			int p = ((nb_sessions - memberProgram.getMemberSessionPlannedList().size()) * 100 / nb_sessions);
			// orig keeps the true percentage for the label, while the bar gets at least 10. At 0%
			// the bar shows 10 but the label reads "0%".
			int orig = p;
			if (p < 10) {
				p = 10;
			}
			progress.setProgress(p);
			float cpw = 0.0f;
			
			textViewPercentProgress = (TextView) findViewById(R.id.textViewPercentProgress);
			textViewPercentProgress.setText(String.format("%d%%", orig));
			
			// Moves the label to follow the bar's end. The left margin is (p − 10)% of half the
			// bar width, plus 46 on xhigh and xxhigh screens or 16 otherwise. Example: p = 25 and
			// width 600 give cpw 300, so 15 × 300 / 100 = 45, plus 46 is 91.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewPercentProgress.getLayoutParams();
			// getWidth is 0 until the bar has been laid out; then the margin is only the fixed
			// offset.
			int width = progress.getWidth();
			switch (getResources().getDisplayMetrics().densityDpi) {
				case DisplayMetrics.DENSITY_XHIGH:
					cpw = width / 2;
					params.leftMargin = (((p - 10) * (int)cpw) / 100) + 46;
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					cpw = width / 2;
					params.leftMargin = (((p - 10) * (int)cpw) / 100) + 46;
					break;
				default:
					cpw = width / 2;
					params.leftMargin = (((p - 10) * (int)cpw) / 100) + 16;
					break;
			}
			
			textViewPercentProgress.setLayoutParams(params);
			textViewPercentProgress.setVisibility(View.VISIBLE);
			
			if (memberProgram != null) {
				List<MemberSession> sessions = memberProgram.getMemberSessionList();
				int count = 0;
				// Scans the full session list, not only the planned one, counting sessions for
				// which getDaysBetweenDates(now, session date) is negative. It stops at two, since
				// only "more than one" matters.
				for (MemberSession m : sessions) {
					if (TimeUtils.getDaysBetweenDates(new Date(), m.getDate()) < 0) {
						count++;
					}
					if (count > 1) {
						break;
					}
				}
				
				// When offline, canPush stays true, so a later refresh can still launch the
				// late-program screen.
				if (count > 1 && canPush && NetUtils.isOnline(this)) {
					Intent intent = new Intent(this, LateProgramActivity.class);
					intent.putExtra("com.torlano.torlano.MEMBER_PROGRAM", memberProgram);
					intent.putExtra("com.torlano.torlano.PROGRAM", memberProgram.getTrainingProgram());
					canPush = false;
					startActivity(intent);
				}
			}
		}
		else {
			// With no program or a completed one, the user returns to ProgramsActivity. CLEAR_TOP
			// drops any activities above an existing instance of it.
			Intent intent = new Intent(this, ProgramsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	/**
	 * Takes a View so it can serve as an onClick handler. It opens the program's details, flagged
	 * as not reached through ProgramsActivity.
	 */
	public void programDetailsButtonClicked(View sender) {
		if (memberProgram != null) {
			Intent intent = new Intent(this, ProgramDetailsActivity.class);
			intent.putExtra("com.torlano.torlano.PROGRAM", memberProgram.getTrainingProgram());
			intent.putExtra("com.torlano.torlano.VIA_PROGRAMS_ACTIVITY", false);
			startActivity(intent);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	// Respond to the action bar's Up/Home button
            case android.R.id.home:
            	// Leaving through Up or Back tells ProgramsActivity not to refresh. The
            	// late-program broadcast sets this to true instead.
            	ProgramsActivity.setNeedsToRefresh(false);
                finish();
                return true;
            default:
            	return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onBackPressed() {
		ProgramsActivity.setNeedsToRefresh(false);
        super.onBackPressed();
    }
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {	
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * This fires on both gaining and losing focus, so the progress layout and the late-session
	 * check are recomputed each time.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
				
		refreshCurrentProgramUI();
	}
	
	
}

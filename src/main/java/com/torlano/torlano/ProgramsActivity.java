/*
 * Shows the member's training programs for one category as a list, keeps the local database in
 * step with the web service, and moves the member on to feedback, sessions or the next level
 * screen. onCreate reads the current member and category and builds the views; each onResume
 * refreshes the member, starts exercise and program synchro, and then either uploads stored
 * session XML or calls refreshData. A refresh goes LoadProgramsTask, then RefreshProgramsTask (the
 * web call), then ParseProgramsXMLTask (database update and store price refresh), with upload
 * success also starting RefreshProgramsTask. The tasks share the training_programs, member and
 * current_category fields and the task fields that keep one refresh at a time.
 * refreshCurrentProgramsUI filters and shows the list, and its automatic screen pushes are gated
 * by canPush, which is cleared whenever this activity opens another screen.
 */
package com.torlano.torlano;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.MemberDataUtils;
import com.torlano.torlano.utils.MemberExerciseUtils;
import com.torlano.torlano.utils.MemberSessionUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.NetUtils;
import com.torlano.torlano.utils.XMLUtils;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing hooks (refreshProducts, refreshUI, markProductPurchased, provisionPurchasedProduct) are
 * overrides of the base activity. The item-selected listener serves the category spinner that
 * setupCategories puts in the action bar.
 */
public class ProgramsActivity extends SherlockActivityWithBilling implements AdapterView.OnItemSelectedListener {

	/**
	 * Sends every stored XMLForUpload row to the web service. Each row's outcome is handled on the
	 * UI thread by PostUploadRunnable or FailedUploadRunnable. Those runnables are the only signal
	 * that the upload is done, because the result is always -1 and onPostExecute does nothing.
	 */
	private class UploadSessionsTask extends AsyncTask<String, Integer, Long> {
		
		ProgramsActivity parent;
		
		public UploadSessionsTask(ProgramsActivity parent) {
			super();
			this.parent = parent;
		}
		
		@Override
		protected Long doInBackground(String... params) {
			
			long result = -1;
			
			DaoSession dao = DatabaseManager.getDatabaseSession(this.parent);
			XMLForUploadDao xml_dao = dao.getXMLForUploadDao();
	
			// Takes every pending row with no filter, so rows left by earlier failed uploads are
			// sent again here.
			List<XMLForUpload> xmls = xml_dao.queryBuilder()
					.list();
			
			for (XMLForUpload xml : xmls) {
				
				// Captured for each row so its callbacks know which member session row to delete
				// or report.
				int session_id = xml.getMembersession_id();
				String xml_data = xml.getXml();
				
				TorlanoRestClient.webServiceCall(xml_data, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(String response) {
						
						String responseCode = XMLUtils.extractResponseCode(response);
						
						// Only the SUCCESS_GLOBAL code counts as delivered. Any other code is
						// handled like a transport failure, and the row stays queued.
						if(responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
							
							// The runnables change views, so they are posted to the UI thread and
							// not run on the callback thread.
							parent.runOnUiThread(new PostUploadRunnable(parent, session_id));
						}
						else {
							
							parent.runOnUiThread(new FailedUploadRunnable(parent, session_id));
						}
					}
					
					@Override
				    public void onFailure(Throwable e, String response) {
						
						parent.runOnUiThread(new FailedUploadRunnable(parent, session_id));
				    }
				});
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Long result) {
		}
	}
	
	/**
	 * Runs after one upload succeeds. It removes that session's stored XML, clears the upload
	 * state once the queue is empty, and starts a program refresh if none is running.
	 */
	private class PostUploadRunnable implements Runnable {
		
		ProgramsActivity parent;
		int session_id;
		
		public PostUploadRunnable(ProgramsActivity parent, int session_id) {
			
			super();
			this.parent = parent;
			this.session_id = session_id;
		}
		
		@Override
		public void run() {
			
			// In this class the flag is cleared only here (onCreate sets it true). A successful
			// upload is what lets the next refreshCurrentProgramsUI open the feedback screen for a
			// waiting program.
			ProgramsActivity.this.feedbackReportIsAlreadyPushed = false;
			
			parent.sessionUploadLayout.setVisibility(View.INVISIBLE);
			
			DaoSession dao = DatabaseManager.getDatabaseSession(parent);
			XMLForUploadDao xml_dao = dao.getXMLForUploadDao();

			// limit(1) deletes at most one row per success. Other rows with the same session id
			// stay queued for a later upload.
			List<XMLForUpload> list = xml_dao.queryBuilder()
					.where(XMLForUploadDao.Properties.Membersession_id.eq((long) this.session_id))
					.limit(1)
					.list();
			
			if ((list != null) && (list.size() == 1)) {
				XMLForUpload xml = list.get(0);
				xml_dao.delete(xml);
			}
			
			List<XMLForUpload> remaining = xml_dao.queryBuilder().list();
			
			// Once the queue is empty, clearing the task field lets onResume start a new upload,
			// and the uploaded session id goes back to -1. canPush is not recomputed here.
			if ((remaining == null) || (remaining.size() == 0)) {
				
				parent.session_upload_task = null;
				parent.uploadingSessionId = -1;
			}
			
			// refresh_tasks is empty only when no RefreshProgramsTask is pending, since that task
			// clears the list in onPostExecute. The check keeps refreshes from running side by
			// side.
			if (ProgramsActivity.this.refresh_tasks.size() == 0) {
				
				RefreshProgramsTask task = new RefreshProgramsTask(this.parent);
				task.execute(new String[] {});
				
				ProgramsActivity.this.refresh_tasks.add(task);
			}
		}
	}
	
	/**
	 * Handles a rejected or failed upload by hiding the upload banner and clearing the task field.
	 */
	private class FailedUploadRunnable implements Runnable {
		
		ProgramsActivity parent;
		
		public FailedUploadRunnable(ProgramsActivity parent, int session_id) {
			
			super();
			this.parent = parent;
		}
		
		@Override
		public void run() {

			parent.sessionUploadLayout.setVisibility(View.INVISIBLE);
			
			// The stored XML is not deleted, so the next onResume with a connection uploads it
			// again.
			parent.session_upload_task = null;
		}
	}
	
	/**
	 * Loads programs from the database off the UI thread, then chains a web refresh. A null or
	 * empty result becomes an empty list, so later loops over training_programs get a list and not
	 * null.
	 */
	private class LoadProgramsTask extends AsyncTask<String, Integer, Long> {
		
		ProgramsActivity parent;
		
		public LoadProgramsTask(ProgramsActivity parent) {
			super();
			this.parent = parent;
		}
		
		@Override
		protected Long doInBackground(String... params) {
			
			long result = 0;
			
			List<TrainingProgram> training_programs = TrainingProgramUtils.loadProgramsFromDatabase(this.parent, ProgramsActivity.this.member);
			
			if (training_programs != null && training_programs.size() > 0) {
			    this.parent.training_programs = training_programs;
			}
			else {
				this.parent.training_programs = new ArrayList<TrainingProgram>();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Long result) {
		    
		    // The same single-refresh guard as the upload path: a new refresh starts only when
		    // none is pending.
		    if (ProgramsActivity.this.refresh_tasks.size() == 0) {
		    	
		    	RefreshProgramsTask task = new RefreshProgramsTask(this.parent);
				task.execute(new String[] {});
				
				ProgramsActivity.this.refresh_tasks.add(task);
		    }
		}
	}
	
	/**
	 * Handles a successful programs response: it notes a program waiting for feedback, writes the
	 * response to the database, reloads the list and starts the store price refresh.
	 */
	private class ParseProgramsXMLTask extends AsyncTask<String, Integer, Long> {
		
		ProgramsActivity parent;
		
		public ParseProgramsXMLTask(ProgramsActivity parent) {
			super();
			this.parent = parent;
		}
		
		@Override
		protected Long doInBackground(String... xmls) {
			
			long result = 0;
			
			// Only exactly one response string is parsed. With any other count the database is
			// untouched, but onPostExecute still reloads from it.
			if (xmls.length == 1) {
				
				String response = xmls[0];
				
				List<MemberProgram> completedPrograms = MemberProgramUtils.parseCompletedMemberProgramsFromXML(this.parent, response);
				
				boolean feedbackFound = false;
				// Scans completed programs from last to first and stops at the first one with no
				// feedback id. For example, with [A(feedback 5), B(null), C(null)], C is seen
				// first and its id is stored. refreshCurrentProgramsUI reads the stored value.
				for (int i = completedPrograms.size() - 1; !feedbackFound && i >= 0; i--) {
					
					MemberProgram memberProgram = completedPrograms.get(i);
					
					if (memberProgram.getTraining_programfeedback_id() == null) {
						
						AppSettings.setInt("waiting_feedback", memberProgram.getId().intValue());
						feedbackFound = true;
					}
				}
				
				// The database is updated only after the feedback scan, and from the same response
				// text.
				MemberProgramUtils.updateDatabaseFromXML(this.parent, response);
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			
		    if (this.parent.member != null) {
		    	
				// Reloads from the database so the list reflects what updateDatabaseFromXML wrote.
				this.parent.training_programs = TrainingProgramUtils.loadProgramsFromDatabase(this.parent, ProgramsActivity.this.member);
		    
			    ArrayList<String> program_store_refs = new ArrayList<String>();
			    
			    for (TrainingProgram training_program : this.parent.training_programs) {
			    	
			    	// Collects store references for pricing, skipping null ones and any containing
			    	// ".free.". The list goes to the base class's price refresh.
			    	if (training_program.getStore_product_ref() != null && !training_program.getStore_product_ref().contains(".free.")) {
			    		program_store_refs.add(training_program.getStore_product_ref());
			    	}
			    }
			    
			    startProductPriceRefreshTask(program_store_refs);
			}
		}
	}
	
	/**
	 * Asks the web service for the member's programs and hands a successful response to
	 * ParseProgramsXMLTask. An auth error logs the member out, and a transport failure shows a
	 * retry dialog.
	 */
	private class RefreshProgramsTask extends AsyncTask<String, Integer, Long> {
		
		ProgramsActivity parent;
		
		public RefreshProgramsTask(ProgramsActivity parent) {
			super();
			this.parent = parent;
		}
		
		@Override
		protected void onPreExecute() {
			
			// This only warns. The task is not cancelled, so doInBackground still runs and
			// attempts the call.
			if (!NetUtils.isOnline(this.parent)) {
			    Toast.makeText(this.parent, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected Long doInBackground(String... params) {

			// No member (RefreshMemberTask was refused): -1 makes onPostExecute log out.
			long result = this.parent.member == null ? -1 : 0;
			
			if (this.parent.member != null) {
				
				XMLGenerator gen = new XMLGenerator();
				
				// The largest local ids of member sessions, exercises and member data are passed
				// into the request XML together with every local member program.
				int nextMemberSessionId = MemberSessionUtils.getMaxId(this.parent);
				int nextMemberExerciseId = MemberExerciseUtils.getMaxId(this.parent);
				int nextMemberDataId = MemberDataUtils.getMaxId(this.parent);
				
				List<MemberProgram> programs = MemberProgramUtils.loadProgramsFromDatabase(this.parent);

				// member is a shared field that RefreshMemberTask's response handler can set to
				// null, so it is checked again right before it is dereferenced.
				if (this.parent.member == null) {
					return -1L;
				}

				String xml = gen.getProgramsXML(this.parent.member, nextMemberSessionId, nextMemberExerciseId, nextMemberDataId, programs, false);
				
				TorlanoRestClient.webServiceCall(xml, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(String response) {
						
						String responseCode = XMLUtils.extractResponseCode(response);
						
						// The parse task is kept in xml_tasks so logoutMember can cancel it.
						if(responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
							
							ParseProgramsXMLTask xml_task = new ParseProgramsXMLTask(RefreshProgramsTask.this.parent);
							xml_task.execute(new String[] {response});
							
							ProgramsActivity.this.xml_tasks.add(xml_task);
						}
						else if (responseCode.equals(ResponseCodes.ERROR_AUTH)) {
							
							TorlanoDialogUtils.displayAlertMessage(RefreshProgramsTask.this.parent, RefreshProgramsTask.this.parent.getResources().getString(R.string.error_auth));
							
							MemberUtils.removeCurrentDBMemberAndData(RefreshProgramsTask.this.parent);
							AppSettings.setInt("member_status", AppSettings.STATUS_UNLOGGED);
							
							Intent myIntent = new Intent(RefreshProgramsTask.this.parent, MainActivity.class);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							startActivity(myIntent);
						}
					}
					
					@Override
				    public void onFailure(Throwable e, String response) {
						
						TorlanoDialogUtils.displayGenericErrorRetryDialog(RefreshProgramsTask.this.parent);
				    }
				});
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Long result) {
		    
			// Clearing the whole list reopens the single-refresh guard used by the upload, load
			// and refreshData paths.
			RefreshProgramsTask.this.parent.refresh_tasks.clear();
			
			// -1 is set only when there was no member, and it turns into a logout on the UI
			// thread.
			if (result == -1L) {
				ProgramsActivity.this.logoutMember(this.parent);
			}
		}
	}
	
	/**
	 * Incremental exercise synchro from the stored last synchro date: it deletes, updates and
	 * inserts exercises from the response, then stores the server's response date for the next
	 * request. onFailure is empty, so the stored date stays the same and the next run asks from
	 * the same date again.
	 */
	private class SyncExercisesTask extends AsyncTask<String, Integer, Long> {
		
		ProgramsActivity parent;
		
		public SyncExercisesTask(ProgramsActivity parent) {
			super();
			this.parent = parent;
		}
		
		@Override
		protected Long doInBackground(String... params) {
			
			long result = -1;
			
			XMLGenerator gen = new XMLGenerator();
			String xml = gen.getSynchroRequest("exercises", ExerciseUtils.getLastSynchroDate(), "-1");
			
			TorlanoRestClient.webServiceCall(xml, new AsyncHttpResponseHandler() {
				
				@Override
			    public void onSuccess(String response) {
					
					// Each delete operation tag gives one id. The delete call is skipped when the
					// response has none.
					List<String> deleteExercisesList = XMLUtils.extractNamedTags(response, "deleteExerciseSynchroOperation");
					List<String> deleteExercisesListId = new ArrayList<String>();
					for (String s : deleteExercisesList) {
						deleteExercisesListId.add(XMLUtils.extractValueFromTag(s, "id"));
					}
					if (deleteExercisesListId.size() > 0) {
						ExerciseUtils.deleteExercises(SyncExercisesTask.this.parent, deleteExercisesListId);
					}
					
					List<TrainingExercise> exercisesToUpdate = ExerciseUtils.parseExercisesToUpdate(response);
					ExerciseUtils.updateExercises(SyncExercisesTask.this.parent, exercisesToUpdate);
					
					List<TrainingExercise> exercisesToInsert = ExerciseUtils.parseExercisesToInsert(response);
					ExerciseUtils.addExercises(SyncExercisesTask.this.parent, exercisesToInsert);
					
					// The new synchro date is stored only after all database changes from this
					// response are applied.
					String synchroResponseDate = XMLUtils.extractValueFromTag(response, "synchroResponseDate");
					ExerciseUtils.setLastSynchroDate(synchroResponseDate);
			    }
				
				@Override
			    public void onFailure(Throwable e, String response) {}
			});
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Long result) {
		    
			// Clearing the field lets the next onResume start another exercise synchro.
			ProgramsActivity.this.sync_exercises_task = null;
		}
	}
	
	/**
	 * Incremental synchro of training programs, built like SyncExercisesTask. updatePrograms also
	 * receives the in-memory program list.
	 */
	private class SyncProgramsTask extends AsyncTask<String, Integer, Long> {
		
		ProgramsActivity parent;
		
		public SyncProgramsTask(ProgramsActivity parent) {
			super();
			this.parent = parent;
		}
		
		@Override
		protected Long doInBackground(String... params) {
			
			long result = -1;
			
			XMLGenerator gen = new XMLGenerator();
			String xml = gen.getSynchroRequest("trainingPrograms", TrainingProgramUtils.getLastSynchroDate(), "-1");
			
			TorlanoRestClient.webServiceCall(xml, new AsyncHttpResponseHandler() {
				
				@Override
			    public void onSuccess(String response) {
					
					List<String> deleteProgramsList = XMLUtils.extractNamedTags(response, "deleteTrainingProgramsSynchroOperation");
					List<String> deleteProgramsListId = new ArrayList<String>();
					for (String s : deleteProgramsList) {
						deleteProgramsListId.add(XMLUtils.extractValueFromTag(s, "id"));
					}
					if (deleteProgramsListId.size() > 0) {
						TrainingProgramUtils.deletePrograms(SyncProgramsTask.this.parent, deleteProgramsListId);
					}
					
					List<TrainingProgram> programsToUpdate = TrainingProgramUtils.parseProgramsToUpdate(response);
					TrainingProgramUtils.updatePrograms(SyncProgramsTask.this.parent, programsToUpdate, SyncProgramsTask.this.parent.training_programs);
					
					List<TrainingProgram> programsToInsert = TrainingProgramUtils.parseProgramsToInsert(response);
					TrainingProgramUtils.addPrograms(SyncProgramsTask.this.parent, programsToInsert);
					
					String synchroResponseDate = XMLUtils.extractValueFromTag(response, "synchroResponseDate");
					TrainingProgramUtils.setLastSynchroDate(synchroResponseDate);
					
			    }
				
				@Override
			    public void onFailure(Throwable e, String response) {}
			});
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Long result) {

			ProgramsActivity.this.sync_programs_task = null;
			
			// Reloads the in-memory list from the database when a member is known. The visible
			// list is not redrawn here.
			if (this.parent.member != null) {
			
				this.parent.training_programs = TrainingProgramUtils.loadProgramsFromDatabase(this.parent, this.parent.member);
			}
		}
	}
	
	/**
	 * Fetches the member's info by id and password. On success it replaces the stored member,
	 * reloads it and resets the category by sex. A non-success code sets member to null. A missing
	 * member makes onPostExecute log out.
	 */
	private class RefreshMemberTask extends AsyncTask<String, Integer, Long> {
		
		ProgramsActivity parent;
		
		public RefreshMemberTask(ProgramsActivity parent) {
			super();
			this.parent = parent;
		}
		
		@Override
		protected Long doInBackground(String... params) {
			
			long result = 1;
			
			// No member at all goes straight to logout through onPostExecute.
			if (ProgramsActivity.this.member == null) {
				return -1L;
			}
			
			XMLGenerator generator = new XMLGenerator();
			String memberInfoXML = generator.getMemberInfo(this.parent.member.getId(), this.parent.member.getPassword());
			TorlanoRestClient.webServiceCall(memberInfoXML, new AsyncHttpResponseHandler() {
				
				@Override
			    public void onSuccess(String response) {
					
					String responseCode = XMLUtils.extractResponseCode(response);
					
					if(responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
						
						Member m = MemberUtils.parseMemberXML(response, "members");
						
						if (m != null) {
							
							MemberUtils.setCurrentDBMember(RefreshMemberTask.this.parent, m);
							
							RefreshMemberTask.this.parent.member = MemberUtils.getCurrentDBMember(RefreshMemberTask.this.parent);
							
							if (RefreshMemberTask.this.parent.member != null) {
							    // These labels are the category filter. refreshCurrentProgramsUI
							    // compares them, ignoring case, with each program's goal category
							    // label.
							    if (RefreshMemberTask.this.parent.member.getSex() == Constants.SEX_MEN) {
								    RefreshMemberTask.this.parent.current_category = "Programme homme";
							    }
							    else {
								    RefreshMemberTask.this.parent.current_category = "Programme femme";
							    }
							}
						}
					}
					else {
						RefreshMemberTask.this.parent.member = null;
					}
				}
			});
			
			// The member field is read again after the call, so a null set by a response handler
			// that has already run also leads to logout.
			if (this.parent.member == null) {
				result = -1;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Long result) {
		    
			if (result == -1L) {
				ProgramsActivity.this.logoutMember(this.parent);
			}
		}
	}
	
	ListView programsList;
	
	/**
	 * Banner shown while stored session uploads are being sent.
	 */
	RelativeLayout sessionUploadLayout;
	
	ProgramListAdapter adapter;
	
	/**
	 * Null until loaded. It is replaced by the load, parse, synchro and restore paths and read by
	 * the UI and billing hooks.
	 */
	List<TrainingProgram> training_programs;
	
	List<TrainingProgramCategory> categories;
	
	/**
	 * Goal category label used to filter which programs are shown.
	 */
	String current_category;
	
	/**
	 * Single-instance task fields: null means no task of that kind is running, and onResume starts
	 * one only then.
	 */
	UploadSessionsTask session_upload_task;
	
	SyncExercisesTask sync_exercises_task;
	
	SyncProgramsTask sync_programs_task;
	
	/**
	 * Running tasks kept so logoutMember can cancel them. refresh_tasks also serves as the
	 * single-refresh guard.
	 */
	ArrayList<ParseProgramsXMLTask> xml_tasks;
	
	ArrayList<LoadProgramsTask> load_tasks;
	
	ArrayList<RefreshProgramsTask> refresh_tasks;
	
	ArrayList<RefreshMemberTask> refresh_member_tasks;
	
	/**
	 * Session id from the launch intent, -1 when none. onResume derives canPush from it.
	 */
	int uploadingSessionId;
	
	Member member;
	/**
	 * Gate for automatic screen pushes in refreshCurrentProgramsUI. Every path that opens another
	 * screen sets it false.
	 */
	boolean canPush;
	
	/**
	 * After refreshCurrentProgramsUI runs with a program list, exactly one of these is true, with
	 * the new flow path as the default.
	 */
	boolean isFollowingOldFlowPath, isFollowingNewFlowPath;
	
	MenuItem refreshMenuItem;
	
	/**
	 * The first refreshData that runs with a connection loads from the database, and later ones go
	 * to the web service.
	 */
	boolean firstLoad;
	
	/**
	 * Schedules the delayed re-enable of canReSync. It is cancelled in onDestroy and created again
	 * in each onCreate, since a cancelled Timer cannot take new tasks.
	 */
	Timer timerSync;
	
	/**
	 * Static, so it is shared by all instances. onStop, onCreate and setNeedsToRefresh set it, and
	 * refreshData clears it.
	 */
	static boolean needsToRefresh;
	
	/**
	 * Read once by onCreateOptionsMenu to start the refresh spinner when the menu exists.
	 */
	static boolean startSpinner;
	
	/**
	 * Slug of a program whose sessions screen opens automatically. After one push it is set to "",
	 * so it fires only once.
	 */
	static String trainingProgramToPush;
	
	boolean feedbackReportIsAlreadyPushed;
	
	/**
	 * Throttle for web refreshes: it is cleared when a refresh starts and set again by the timer
	 * or by the refresh menu item.
	 */
	boolean canReSync;
	
	List<String> pushedDelays;
	List<String> pushedSessions;
	
	/**
	 * Intent extra keys read by onCreate and onResume.
	 */
	static final String SESSION_TO_UPLOAD_MESSAGE = "com.torlano.torlano.SESSION_TO_UPLOAD_MESSAGE";
    static final String MESSAGE_CURRENT_CATEGORY = "com.torlano.torlano.MESSAGE_CURRENT_CATEGORY";
    static final String MESSAGE_TRAINING_PROGRAM_TO_PUSH = "com.torlano.torlano.MESSAGE_NEW_PROGRAM_GENERATED";
	
    TextView textViewLoadingImages;
    
	@Override
	protected void onStop() {
		super.onStop();
		// Marks the data as stale so the next onResume calls refreshData when no upload is
		// pending.
		needsToRefresh = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any pending resync timer task so it does not run after the activity is gone.
		timerSync.cancel();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        // Any exception from the app-events activation is swallowed, so it cannot stop the rest of
        // onResume.
        try{
           AppEventsLogger.activateApp(this, getString(R.string.app_id));
        }catch(Exception ex){
            // do nothing
         }
        
        RefreshMemberTask refresh_member_task = new RefreshMemberTask(this);
		refresh_member_task.execute(new String[] {});

        // For example, an extra of 42 gives canPush false, which blocks automatic pushes while
        // that session is pending. No extra gives -1 and canPush true.
        this.uploadingSessionId = this.getIntent().getIntExtra(ProgramsActivity.SESSION_TO_UPLOAD_MESSAGE, -1);
        
        canPush = (uploadingSessionId == -1);
        
        AppSettings.setBoolean("notFirstLaunchV2", true);
        
        if(!AppSettings.getBoolean("notFirstLaunch")) {
			
			AppSettings.setBoolean("notFirstLaunch", true);
		}

		// Synchro tasks start only when none of their kind is running, because their fields are
		// cleared in onPostExecute.
		if (this.sync_exercises_task == null) {
			
			this.sync_exercises_task = new SyncExercisesTask(this);
			this.sync_exercises_task.execute(new String[] {});
		}
		if (this.sync_programs_task == null) {
			
			this.sync_programs_task = new SyncProgramsTask(this);
			this.sync_programs_task.execute(new String[] {});
		}
        
        // Pending uploads take precedence when online, and the refresh then follows from
        // PostUploadRunnable. Offline with pending rows, or with no rows, it falls through to
        // refreshData when needed.
        if (this.session_upload_task == null) {
        	
        	DaoSession dao = DatabaseManager.getDatabaseSession(this);
    		XMLForUploadDao xml_dao = dao.getXMLForUploadDao();
    	
    		List<XMLForUpload> xmls = xml_dao.queryBuilder()
    				.list();
        	
    		if (xmls != null && xmls.size() > 0 && NetUtils.isOnline(this)) {
    			
    			this.sessionUploadLayout.setVisibility(View.VISIBLE);
    			
    			this.session_upload_task = new UploadSessionsTask(this);
    			this.session_upload_task.execute(new String[] {});
    		}
    		else {
    			if (needsToRefresh) {
    				refreshData(NetUtils.isOnline(this));
    				
    				if (!NetUtils.isOnline(this)) {
                        Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    }
    			}
        	}
        }
        
        // Offline, the programs already in the database are shown right away. fromWebservice is
        // false, so there is no sync-done toast.
        if (!NetUtils.isOnline(this)) {
    		
            this.training_programs = TrainingProgramUtils.loadProgramsFromDatabase(this, this.member);
            refreshCurrentProgramsUI(false);
    	}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Club members get a different menu resource. Both are expected to contain the refresh
		// item looked up next.
		if (this.member != null && this.member.isClubTorlano()) {
			
			getSupportMenuInflater().inflate(R.menu.programs_club_torlano, menu);
		}
		else {
			
		    getSupportMenuInflater().inflate(R.menu.programs, menu);
		}
		this.refreshMenuItem = menu.findItem(R.id.action_refresh);
		
		// The one-shot flag set in onCreate is consumed here, once the refresh item exists to
		// carry the spinner.
		if (startSpinner) {
			
			startSpinner = false;
		
			this.animateMenuSpinner(NetUtils.isOnline(this));
		}
        
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		    // The home button is consumed with no action.
		    case android.R.id.home:
			
			    return true;
			
		    case R.id.action_unlog:
			
			    logoutMember(this);
			    break;
			    
		    case R.id.action_restore:
	        
		    	ProgressDialog dialog = TorlanoDialogUtils.displayGenericProgressDialog(this);
		        
		        checkPurchases();
		        
		        this.training_programs = TrainingProgramUtils.loadProgramsFromDatabase(this, this.member);
		        
		        dialog.dismiss();
		        
			    break;
			    
		    case R.id.action_refresh:
		    	
		    	// A manual refresh sets canReSync first, so it bypasses the timer throttle but
		    	// still needs no refresh to be pending.
		    	if (NetUtils.isOnline(this)) {
		    	    this.canReSync = true;
		    	    this.refreshData(true);
				}
				else
					Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			    
		    	break;
		    	
			case R.id.action_invite:
				String subject_str = getResources().getString(R.string.invite_email_subject);
				String body_str = getResources().getString(R.string.invite_email_body);
				// "XXX" in the resource strings is replaced with the member's full name (a last
				// name that sign-up never asks for is left out). This needs a non-null member.
				String name = (this.member.getFirst_name() + " " + (this.member.getLast_name() != null ? this.member.getLast_name() : "")).trim();
				subject_str = subject_str.replace("XXX", name);
		    	body_str = body_str.replace("XXX", name);
		    	
				// Shares the invitation through any app that accepts a text/html send, picked from
				// a chooser.
				Intent intent = new Intent(Intent.ACTION_SEND); 
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_SUBJECT, subject_str);
				intent.putExtra(Intent.EXTRA_TEXT, body_str);
				
				startActivity(Intent.createChooser(intent, "Invitation par Email"));
	
			    break;
			    
			case R.id.action_settings:
				
				Intent myIntent = new Intent(this, SettingsActivity.class);
			    startActivity(myIntent);
			    break;

		}
		// Handled items other than home still return false.
		return false;
	}
	
	/**
	 * Cancels every tracked task and empties the list, then logs out. With no member it only wipes
	 * local data. With a member it logs out of Facebook, sends a logout request with the push
	 * registration id, and wipes local data and returns to MainActivity on both success and
	 * failure.
	 */
	private void logoutMember(final ProgramsActivity parent) {
		
		if (this.refresh_tasks != null) {
			
			for (RefreshProgramsTask task : refresh_tasks) {
				task.cancel(true);
			}
			this.refresh_tasks.clear();
		}
		
		if (this.xml_tasks != null) {
			
			for (ParseProgramsXMLTask task : xml_tasks) {
				task.cancel(true);
			}
			this.xml_tasks.clear();
		}
		
		if (this.load_tasks != null) {
			
			for (LoadProgramsTask task : load_tasks) {
				task.cancel(true);
			}
			this.load_tasks.clear();
		}
		
		if (this.refresh_member_tasks != null) {
			
			for (RefreshMemberTask task : refresh_member_tasks) {
				task.cancel(true);
			}
			this.refresh_member_tasks.clear();
		}
		
		if (this.sync_exercises_task != null) {
			
			this.sync_exercises_task.cancel(true);
		}
		
		if (this.sync_programs_task != null) {
			
			this.sync_programs_task.cancel(true);
		}
		
		if (this.adapter != null) {
			
			this.adapter.getPrograms().clear();
			this.adapter.notifyDataSetChanged();
		}
		
		// With no member there is nothing to build a logout request from, so only the local wipe
		// and navigation run.
		if (this.member == null) {
			
			MemberUtils.removeCurrentDBMemberAndData(parent);
			AppSettings.setInt("member_status", AppSettings.STATUS_UNLOGGED);
			
			Intent myIntent = new Intent(parent, MainActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(myIntent);
		}
		else {
		
			LoginManager.getInstance().logOut();
			
			XMLGenerator gen = new XMLGenerator();
			GCMPushManager pushManager = new GCMPushManager(getApplicationContext());
			
			String xml = gen.getLogoutMemberXML(this.member, pushManager.getRegistrationID());
		
			TorlanoRestClient.webServiceCall(xml, new AsyncHttpResponseHandler() {
			
				@Override
				public void onSuccess(String response) {
				
					MemberUtils.removeCurrentDBMemberAndData(parent);
					AppSettings.setInt("member_status", AppSettings.STATUS_UNLOGGED);
				
					Intent myIntent = new Intent(parent, MainActivity.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
					startActivity(myIntent);
				}
			
				@Override
			    public void onFailure(Throwable e, String response) {

					MemberUtils.removeCurrentDBMemberAndData(parent);
					AppSettings.setInt("member_status", AppSettings.STATUS_UNLOGGED);
				
					Intent myIntent = new Intent(parent, MainActivity.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
					startActivity(myIntent);
			    }
			});
		}
	}
	
	/**
	 * Rebuilds the visible program list for the current category and chooses the flow path. It may
	 * push the feedback, sessions or next-level screen. fromWebservice true means the data came
	 * from a web refresh, which stops the spinner and reports completion.
	 */
	public void refreshCurrentProgramsUI(boolean fromWebservice){
		
		int waiting_member_program_id = AppSettings.getInt("waiting_feedback");
		
		// waiting_feedback is reset to 0 in onCreate and set by ParseProgramsXMLTask. The feedback
		// screen opens at most once until PostUploadRunnable clears feedbackReportIsAlreadyPushed.
		if (waiting_member_program_id > 0 && !this.feedbackReportIsAlreadyPushed && NetUtils.isOnline(this)) {
			
			Intent intent = new Intent(this, ProgramFeedbackActivity.class);
			intent.putExtra("com.torlano.torlano.MESSAGE_PROGRAM_ID", waiting_member_program_id);
	        
			this.canPush = false;
			
			this.feedbackReportIsAlreadyPushed = true;
			
			startActivity(intent);
		}
		
		// Everything below needs a loaded list. With null, neither the list nor the categories
		// change.
		if(training_programs!=null){
			setupCategories();
			// The first level program with member programs whose slug matches an old or new level
			// constant decides the flow path. For example, a match on the men's level B old slug
			// gives the old path. If nothing matches, the new path stays.
			this.isFollowingOldFlowPath = false;
			this.isFollowingNewFlowPath = true;
			for (TrainingProgram trainingProgram : training_programs) {
				String slug = trainingProgram.getSlug();
				if (trainingProgram.isLevel() && trainingProgram.getAssociateMemberPrograms() != null
						&& trainingProgram.getAssociateMemberPrograms().size() > 0) {
					
					if (slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_A_OLD_FLOWPATH)
							|| slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_B_OLD_FLOWPATH)
							|| slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_C_OLD_FLOWPATH)
							|| slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_A_OLD_FLOWPATH)
							|| slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_B_OLD_FLOWPATH)
							|| slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_C_OLD_FLOWPATH)){
						
						this.isFollowingOldFlowPath = true;
						this.isFollowingNewFlowPath = false;
						break;
					}
					else if (slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_A_NEW_FLOWPATH)
							|| slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_B_NEW_FLOWPATH)
							|| slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_C_NEW_FLOWPATH)
							|| slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_A_NEW_FLOWPATH)
							|| slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_B_NEW_FLOWPATH)
							|| slug.equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_C_NEW_FLOWPATH)) {
						
						this.isFollowingNewFlowPath = true;
						this.isFollowingOldFlowPath = false;
						break;
			        }
				}
			}
			
			// i counts only the displayed rows, so rowToScroll is an index into
			// programs_to_display. If several programs are in progress, the last one wins.
			ArrayList<TrainingProgram> programs_to_display = new ArrayList<TrainingProgram>();
			
			int i = 0;
			int rowToScroll = -1;
			for (TrainingProgram trainingProgram : training_programs) {
				
				// If current_category is null, equalsIgnoreCase returns false for every program,
				// so nothing is displayed.
				if (trainingProgram.getTraining_goalcategory_label().equalsIgnoreCase(current_category)
						&& ((this.isFollowingOldFlowPath && trainingProgram.isAppropriateForOldFlowPathAndForMember(member))
							||
							(this.isFollowingNewFlowPath && trainingProgram.isAppropriateForNewFlowPathAndForMember(member)))) {
				
					programs_to_display.add(trainingProgram);
					
					if (trainingProgram.getAssociateMemberProgram() != null && trainingProgram.getAssociateMemberProgram().isInProgress()) {
						
						rowToScroll = i;
					}
					
					i += 1;
				}
				
				// The push check runs over all programs, not only the displayed ones, and needs at
				// least one planned session on the associated member program.
				if (trainingProgramToPush != null
						&& trainingProgramToPush.equalsIgnoreCase(trainingProgram.getSlug())
						&& trainingProgram.getAssociateMemberProgram() != null
						&& trainingProgram.getAssociateMemberProgram().getMemberSessionPlannedList() != null
						&& trainingProgram.getAssociateMemberProgram().getMemberSessionPlannedList().size() > 0) {
			        
					trainingProgramToPush = "";
					
			        Intent intent = new Intent(this, SessionsActivity.class);
			        intent.putExtra("com.torlano.torlano.MEMBER_PROGRAM", trainingProgram.getAssociateMemberProgram());
			        this.canPush = false;
			        startActivity(intent);
                }
			}
		    if(programs_to_display.size()>0){
		    	
		    	RelativeLayout progressLayout = (RelativeLayout)findViewById(R.id.progressBarSpinnerLayout);
				progressLayout.setVisibility(View.INVISIBLE);
		    	
		    	AppSettings.setBoolean("hasLoadedImages", true);
		    	
		    	// The spinner stops only for a web-service result or when offline. A plain local
		    	// re-render while online leaves it spinning.
		    	if (refreshMenuItem != null && refreshMenuItem.getActionView() != null && (fromWebservice || !NetUtils.isOnline(this))) {
		    		refreshMenuItem.getActionView().clearAnimation();
		    		refreshMenuItem.setActionView(null);

		    		// A web-service result also shows the sync-done toast and sends the local
		    		// refresh-finished broadcast.
		    		if (fromWebservice) {
                        Toast.makeText(getApplicationContext(), R.string.synchro_done, Toast.LENGTH_LONG).show();
                        
                        sendMessage();
		    		}
		    	}
		    	
		    	sendCustomDimensionsForGA();
		    	
			    programsList.setVisibility(View.VISIBLE);
			    // A new adapter is made on each call and kept in the field read by the click
			    // handlers.
			    adapter = new ProgramListAdapter(this, programs_to_display, member);
			    programsList.setAdapter(adapter);
			    
			    adapter.notifyDataSetChanged();
			    
			    if (rowToScroll != -1) {
			    	
			    	programsList.smoothScrollToPosition(rowToScroll);
			    }
		    }
		    else{
		    	
		    	// No matching program: the progress layout is shown in place of the list.
		    	RelativeLayout progressLayout = (RelativeLayout)findViewById(R.id.progressBarSpinnerLayout);
			    progressLayout.setVisibility(View.VISIBLE);
			    programsList.setVisibility(View.INVISIBLE);
		    }
		    
		    // Opens the next Torlano method level only when pushing is allowed, the device is
		    // online, and no level program has a member program in progress.
		    if (this.canPush && NetUtils.isOnline(this)) {
		    
			    boolean followTorlanoMethod = false;
			    for (TrainingProgram training_program : this.training_programs) {
			    	
			    	if (training_program.isLevel()) {
			    		
			    		for (MemberProgram member_program : training_program.getAssociateMemberPrograms()) {
			    		
			    			if (member_program.getStatus() != null && member_program.isInProgress()) {
			    				followTorlanoMethod = true;
			    				break;
			    			}
			    		}
			    	}
			    }
			    
			    // The next level is looked up by the member's current level number and sex. The
			    // boolean picks the new flow path (true) or the old one (false).
			    if (!followTorlanoMethod) {
			    	
			    	TrainingProgram trainingProgramNextLevel = null;
			
			        if (this.isFollowingNewFlowPath) {
			        	
			        	trainingProgramNextLevel = TrainingProgramUtils.loadTorlanoMethodProgramWithLevel(this, member.getCurrent_level_no(), member.getSex(), true);
				    }
				    else {
				    	trainingProgramNextLevel = TrainingProgramUtils.loadTorlanoMethodProgramWithLevel(this, member.getCurrent_level_no(), member.getSex(), false);
				    }
						     
				    if (trainingProgramNextLevel != null) {
				
					
					    Intent intent = new Intent(this, ProgramDetailsActivity.class);
			            intent.putExtra("com.torlano.torlano.PROGRAM", trainingProgramNextLevel);
			            intent.putExtra("com.torlano.torlano.VIA_PROGRAMS_ACTIVITY", true);
					
			            this.canPush = false;
					
			            startActivity(intent);
			        }
			    }
		    }
        }
	}
	
	/**
	 * Local broadcast, delivered only to receivers registered in this app process.
	 */
	private void sendMessage() {
		
		Intent intent = new Intent("com.torlano.torlano.REFRESH_FINISHED");
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Sets three analytics custom dimensions: plan type (clubber first, then inapp, else free),
	 * email, and sex string. The inapp case also records the purchase for the member in
	 * AppSettings. Needs a non-null member.
	 */
	private void sendCustomDimensionsForGA() {
		
		String dimensionValue = "free";
		
		if (this.member.isClubTorlano()) {
			
			dimensionValue = "clubber";
		}
		else if (TrainingProgramUtils.hasPurchasedTrainingPrograms(this.training_programs)) {
			
			dimensionValue = "inapp";
			
			AppSettings.setMemberAlreadyBoughtAProgram(this, member);
		}
		
		TorlanoApplication.getGaTracker().set(Fields.customDimension(1), dimensionValue);
		TorlanoApplication.getGaTracker().set(Fields.customDimension(2), this.member.getEmail());
		
		if (this.member.getSex() == Constants.SEX_MEN) {
		}
		
		TorlanoApplication.getGaTracker().set(Fields.customDimension(3), MemberUtils.getSexString(member));
	}
	
	@Override
    public void onBackPressed() {

        // super is not called, so back never leaves this screen and only shows a toast.
        Toast.makeText(getApplicationContext(), R.string.back_button_pressed_programs, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// State is set before super.onCreate, and waiting_feedback is reset so a value left from
		// an earlier run cannot open the feedback screen.
		pushedDelays = new ArrayList<String>();
		pushedSessions = new ArrayList<String>();
		
		AppSettings.setInt("waiting_feedback", 0);
		
		this.canReSync = true;
		this.feedbackReportIsAlreadyPushed = true;
		ProgramsActivity.startSpinner = true;
		ProgramsActivity.needsToRefresh = true;
		this.canPush = true;
		this.firstLoad = true;
		
		this.sync_exercises_task = null;
		this.sync_programs_task = null;
		this.session_upload_task = null;
		
		this.xml_tasks = new ArrayList<ParseProgramsXMLTask>();
		this.load_tasks = new ArrayList<LoadProgramsTask>();
		this.refresh_tasks = new ArrayList<RefreshProgramsTask>();
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_programs);
		
		String title = this.getResources().getString(R.string.title_activity_programs);
        ActionBarUtils.setupActionBarWithJustTitleAndOverflow(this, title);
		
        this.sessionUploadLayout = (RelativeLayout) findViewById(R.id.layoutSessionUpload);
        this.sessionUploadLayout.setVisibility(View.INVISIBLE);
        
        this.programsList = (ListView) findViewById(R.id.listViewPrograms);
        this.programsList.setVisibility(View.INVISIBLE);
        
        RelativeLayout progressLayout = (RelativeLayout)findViewById(R.id.progressBarSpinnerLayout);
        progressLayout.setVisibility(View.VISIBLE);
        
        final TextView textViewLoadingImages = (TextView) findViewById(R.id.textViewLoadingImages);
        // Once programs have been displayed, the flag set in refreshCurrentProgramsUI hides this
        // loading text on later launches.
        if(AppSettings.getBoolean("hasLoadedImages")) {
        	textViewLoadingImages.setVisibility(View.GONE);
        }
        
        final ProgramsActivity activity = this;
		programsList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // The row is read from the current adapter field. A program in progress opens its
		        // sessions, and any other opens its details. Both clear canPush.
		        TrainingProgram program = (TrainingProgram)adapter.getItem(position);
		        
		        if (program != null) {
		        	if (program.getAssociateMemberProgram() != null && program.getAssociateMemberProgram().isInProgress()) {
			        	
		        		Intent intent = new Intent(activity, SessionsActivity.class);
			            intent.putExtra("com.torlano.torlano.MEMBER_PROGRAM", program.getAssociateMemberProgram());

			            canPush = false;
			            startActivity(intent);
			        }
			        else {
				    	Intent intent = new Intent(activity, ProgramDetailsActivity.class);
		                intent.putExtra("com.torlano.torlano.PROGRAM", program);
		                intent.putExtra("com.torlano.torlano.VIA_PROGRAMS_ACTIVITY", true);

		                canPush = false;
			            startActivity(intent);
		            }
	            }
            }
		});
		
		timerSync = new Timer();
		
		training_programs = null;
		categories = null;
		this.member = MemberUtils.getCurrentDBMember(this);
		this.current_category = this.getIntent().getStringExtra(ProgramsActivity.MESSAGE_CURRENT_CATEGORY);

		// With no category extra, the category comes from the member's sex and a screen view is
		// sent. A supplied category starts the spinner and turns off automatic pushes.
		if (this.current_category == null || this.current_category.length() == 0) {
			
			if(this.member != null){
			if(this.member.getSex() == Constants.SEX_MEN)
				this.current_category = "Programme homme";
			else
				this.current_category = "Programme femme";

			// Screen name is "TrainingPrograms" plus the label without spaces, so "Programme
			// homme" gives "TrainingProgramsProgrammehomme".
			TorlanoApplication.getGaTracker().set("&cd", "TrainingPrograms"+ this.current_category.replace(" ", ""));
			TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
			}
		}
		else {
			
			animateMenuSpinner(NetUtils.isOnline(this));
			this.canPush = false;
		}
		
		// Overwritten on every onCreate, and null when the intent has no such extra.
		trainingProgramToPush = this.getIntent().getStringExtra(ProgramsActivity.MESSAGE_TRAINING_PROGRAM_TO_PUSH);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> aParentView, View aView, int aPosition, long anId) {
		
	    // Switches to the chosen category, redraws the list without web-service handling, and
	    // reports the new screen view.
	    if (this.current_category != categories.get(aPosition).getLabel()) {
	    	
	        this.current_category = this.categories.get(aPosition).getLabel();
		    refreshCurrentProgramsUI(false);
		    
		    TorlanoApplication.getGaTracker().set("&cd", "TrainingPrograms"+ this.current_category.replace(" ", ""));
			TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
	    }
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> aParentView) {}

	
	/**
	 * Builds the distinct categories (by label, ignoring case) of the loaded programs, each with
	 * the id of the first program seen. Men never get the women's category id and women never get
	 * the men's. Any other sex value adds no category. Needs a non-null member.
	 */
	private void setupCategories() {
		
		categories = null;
		if (this.training_programs!=null) {
			
			categories = new ArrayList<TrainingProgramCategory>();    		
    		
			for (TrainingProgram trainingProgram : training_programs) {
    			
				boolean found = false;
				for (TrainingProgramCategory category : categories) {
    				
					if (category.getLabel().equalsIgnoreCase(trainingProgram.getTraining_goalcategory_label())) {
			
						found = true;
						break;
    				}
    			}
				
				if (!found) {
    				
					TrainingProgramCategory category = new TrainingProgramCategory(trainingProgram.getTraining_goalcategory_id().longValue(), trainingProgram.getTraining_goalcategory_label());
					
					if (member.getSex() == Constants.SEX_MEN) {
						
    					if (trainingProgram.getTraining_goalcategory_id().longValue() != Constants.TRAINING_GOAL_CATEGORY_WOMEN) {
    						
    						categories.add(category);
    					}
					}
    				else if (member.getSex() == Constants.SEX_WOMEN) {
    					
    					if (trainingProgram.getTraining_goalcategory_id().longValue() != Constants.TRAINING_GOAL_CATEGORY_MEN) {
						    
    						categories.add(category);
    					}
    				}
    			}
			}    		
		}
		
		// With categories, the action bar gets a spinner with one entry per category, and the
		// current category is preselected by label.
		if (categories != null && categories.size() > 0) {
		
            final Spinner spinner = ActionBarUtils.setupActionBarWithSpinnerMenu(this);
            final ArrayAdapter<String> adapt = (ArrayAdapter<String>) spinner.getAdapter();
		
		    int i = 0;
            for (TrainingProgramCategory category : categories) {
            	
            	adapt.add(category.getLabel());
            	
            	if (category.getLabel().equalsIgnoreCase(current_category)) {
            		
            		spinner.setSelection(i);
            	}
            	i+= 1;
		    }
            
            adapt.notifyDataSetChanged();

		    final ProgramsActivity activity = this;
		    
		    // attach the listener after the initial selection has been applied
		    spinner.post(new Runnable() {
		       public void run() {
		           spinner.setOnItemSelectedListener(activity);
		       }
		    });
		}
		else {
			
			// With no category, the action bar falls back to the plain title.
			String title = this.getResources().getString(R.string.title_activity_programs);
		    ActionBarUtils.setupActionBarWithJustTitleAndOverflow(this, title);
		}
	}
	
	/**
	 * The row of the tapped button gives the program. canPush is cleared before the base class's
	 * purchase or start flow.
	 */
	public void onButtonPurchaseProgramClicked(View aView) {
		canPush = false;
		performStartAction(member, (TrainingProgram) adapter.getItem(programsList.getPositionForView(aView)));
	}
	
	private void animateMenuSpinner(boolean isOnline) {
		
		// Only when online, with the menu created, and with no action view yet, so repeated calls
		// never stack spinners. The rotation repeats until refreshCurrentProgramsUI clears the
		// action view.
		if (isOnline && this.refreshMenuItem != null && this.refreshMenuItem.getActionView() == null) {
	        
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageView iv = (ImageView)inflater.inflate(R.layout.indeterminate_progress_action, null);
			
			 // Attach an rotation Animation to it...
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.animation_rotate);
            rotation.setRepeatCount(Animation.INFINITE);
            
            // Start the Animation
            iv.startAnimation(rotation);
            
           this.refreshMenuItem.setActionView(iv);
		}
	}
	
	/**
	 * The first call with a connection loads from the database, which chains a web refresh. Later
	 * calls start a web refresh when online, with none pending and canReSync set. Every call, even
	 * offline, schedules canReSync to come back after DELAY_BEFORE_RESYNC and clears
	 * needsToRefresh.
	 */
	private void refreshData(boolean isOnline) {
		
		if (this.firstLoad && isOnline) {
			
			// The progress layout and spinner are shown only when nothing is loaded yet, and
			// canReSync is used up then so the timer throttles the next refresh.
			if (this.training_programs == null || this.training_programs.size() == 0) {
				
				RelativeLayout progressLayout = (RelativeLayout)findViewById(R.id.progressBarSpinnerLayout);
		        progressLayout.setVisibility(View.VISIBLE);
		        programsList.setVisibility(View.INVISIBLE);
		    
		        animateMenuSpinner(isOnline);
		        
		        this.canReSync = false;
			}
		        
		    LoadProgramsTask task = new LoadProgramsTask(this);
			task.execute(new String[] {});
			
			this.load_tasks.add(task);
			
		    // Offline calls never reach here, so firstLoad stays true until a call with a
		    // connection.
		    firstLoad = false;
		}
		else {
			
			if (isOnline && this.refresh_tasks.size() == 0 && this.canReSync) {
				
				animateMenuSpinner(isOnline);
				
				this.canReSync = false;
				
				RefreshProgramsTask task = new RefreshProgramsTask(this);
				task.execute(new String[] {});
				
				this.refresh_tasks.add(task);
			}
		}
		
		timerSync.schedule(new TimerTask() {
			
			@Override
			public void run() {
				canReSync = true;
			}
		},
		WebServicesConfig.DELAY_BEFORE_RESYNC);
		
		needsToRefresh = false;
	}
	
	/**
	 * Lets other screens mark this list as stale before it resumes.
	 */
	public static void setNeedsToRefresh(boolean b) {
		
		ProgramsActivity.needsToRefresh = b;
	}

	/**
	 * Marks the bought program purchased, records a screen view, a transaction and an item in
	 * analytics and a billing event, then opens level generation for that program.
	 */
	@Override
	protected void provisionPurchasedProduct(String sku, boolean alreadyOwn) {
		
		TrainingProgram program = (TrainingProgram)this.markProductPurchased(sku);
		
			TorlanoApplication.getGaTracker().set("&cd", "TrainingProgramPaid"+ program.getLabel().replace(" ", ""));
			TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
			
			Locale locale = Locale.getDefault(); 
			Currency curr = Currency.getInstance(locale);
			
			// One id ties the transaction and its item together in the analytics reports.
			String uuid = UUID.randomUUID().toString();
			// The paid branch parses the stored price: "4,99 €" becomes "4.99 €" after the comma
			// swap, and cutting at the original length minus 2 (6 - 2 = 4) leaves "4.99".
			// Otherwise zero revenue is sent.
			if(boughtItem != null && !sku.contains(".free."))
			{
				TorlanoApplication.getGaTracker().send(MapBuilder
					    .createTransaction(uuid,    // transaction ID
					                       "In-app Store",   // affiliation
					                       Double.valueOf(program.getStore_price().replace(",", ".").substring(0, program.getStore_price().length()-2)),   // revenue
					                       (double) 0,               // tax
					                       (double) 0,               // shipping
					                       curr.getCurrencyCode())   // currency
					    .build());
				
				TorlanoApplication.getGaTracker().send(MapBuilder
					    .createItem(uuid,          // transaction ID
					                program.getLabel(), // product/program name
					                sku,       // SKU/code
					                "In-App Purchase",      // category
					                Double.valueOf(program.getStore_price().replace(",", ".").substring(0, program.getStore_price().length()-2)),                     // unit price
					                (long) 1,                 // quantity
					                curr.getCurrencyCode())   // currency
						.build());
			}	else{
				TorlanoApplication.getGaTracker().send(MapBuilder
					    .createTransaction(uuid,    // transaction ID
					                       "In-app Store",   // affiliation
					                       (double) 0,   // revenue
					                       (double) 0,               // tax
					                       (double) 0,               // shipping
					                       curr.getCurrencyCode())   // currency
					    .build());
				
				TorlanoApplication.getGaTracker().send(MapBuilder
					    .createItem(uuid,          // transaction ID
					                program.getLabel(), // product/program name
					                sku,       // SKU/code
					                "In-App Purchase",      // category
					                (double) 0,                     // unit price
					                (long) 1,                 // quantity
					                curr.getCurrencyCode())   // currency
						.build());
			}
			
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("Billing Amount", program.getStore_price());
			properties.put("Billing Type", "Program");
			properties.put("Billing Program Amount", program.getStore_price());
			properties.put("Billing Program Type", "Android "+TrainingProgramUtils.getProgramTypeForKISSmetrics(program));
			properties.put("Member Plan Name", "Loyality");
			
			KISSmetricsAPI.sharedAPI().record("Billed Program", properties);
			
			// Level generation starts after all tracking calls have been sent.
			this.startProgramNewLevelGeneration(program);
	}
	
	public void startProgramNewLevelGeneration(TrainingProgram trainingProgram) {
		
	    Intent intent = new Intent(this, ProgramNewLevelGeneration.class);
        intent.putExtra("com.torlano.torlano.PROGRAM", trainingProgram);
        
        startActivity(intent);
	}
	
	@Override
	protected void refreshProducts(ArrayList<String> responseList) {
		
		// Applies store prices: every program whose store reference matches a response's
		// productId, ignoring case, gets that price saved to the database.
		TrainingProgramDao training_program_dao = DatabaseManager.getDatabaseSession(this).getTrainingProgramDao();
		
		// The try wraps the whole loop, so a JSONException stops processing the remaining
		// responses and is swallowed.
		try {
			for (String thisResponse : responseList) {

				/** Making a json object of the response */
				JSONObject object = new JSONObject(thisResponse);

				/** Taking some data of the response */
				String sku = object.getString("productId");
				String price = object.getString("price");

				for (TrainingProgram training_program : training_programs) {
					
					if (training_program.getStore_product_ref() != null
							&& training_program.getStore_product_ref().equalsIgnoreCase(sku)) {
						
						training_program.setStore_price(price);
						
						training_program_dao.update(training_program);
					}
				}
			}
		}
		catch (JSONException e) {
			
		}
	}

	@Override
	protected void refreshUI() {
		
		// Passes true, so the redraw stops the spinner and shows the sync-done toast and
		// broadcast.
		this.refreshCurrentProgramsUI(true);
	}

	/**
	 * Sets is_purchased to 1 and saves every program matching the SKU, ignoring case. It returns
	 * the last match, or null when none matches.
	 */
	@Override
	protected Object markProductPurchased(String sku) {
		
		TrainingProgram program = null;
		
		TrainingProgramDao training_program_dao = DatabaseManager.getDatabaseSession(this).getTrainingProgramDao();
		
		for (TrainingProgram training_program : training_programs) {
			
			if (training_program.getStore_product_ref() != null
					&& training_program.getStore_product_ref().equalsIgnoreCase(sku)) {
				
				training_program.setIs_purchased(1);
				
				training_program_dao.update(training_program);
				
				program = training_program;
			}
		}
		
		return program;
	}
}

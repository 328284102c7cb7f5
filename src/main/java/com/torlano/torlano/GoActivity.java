/*
 * Runs a workout session screen. It reads a serialized session from the launching intent, removes
 * the superset marker entries and records which exercises belong to the same superset, then walks
 * the user through each exercise's series and the rests between them. Two enums drive a state
 * machine: eStateModeGo (init, countdown, play, pause) and eStateExercise (exercise or rest).
 * centralButtonAction advances it, whether called by the user, by timeElapsed when the countdown
 * chrono reaches zero, or by itself. simulateNextStepAndReturnNextExerciseIndex predicts the next
 * exercise and series without moving there, and the footer, the series labels and the advance
 * logic all reuse it; it may also raise sessionIsDone. Four stopwatches report back to this
 * activity: one counts down timed exercises and rests, one counts the whole session, and two count
 * up during rep-based exercises.
 */
package com.torlano.torlano;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.FileUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.TimeUtils;
import com.torlano.torlano.utils.ViewUtils;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.kissmetrics.sdk.KISSmetricsAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * The activity is the callback for both stopwatch types, so every chrono it creates reports ticks
 * and expiry to the timeRemaining and timeElapsed methods, which tell the chronos apart by
 * comparing references.
 */
@SuppressLint("NewApi")
public class GoActivity extends SherlockActivity implements CountDownStopWatchCallback,  CountUpStopWatchCallback{

	/**
	 * Top-level mode. It starts at STATE_INIT, goes to STATE_COUNTDOWN only when the
	 * countdown_time setting is positive, then to STATE_PLAY, and toggles between STATE_PLAY and
	 * STATE_PAUSE.
	 */
	eStateModeGo 					currentState;
	/**
	 * Within STATE_PLAY, EXERCISE_STATE_EXO while the user performs a series and
	 * EXERCISE_STATE_REST between series; centralButtonAction flips between the two.
	 */
	eStateExercise 					currentExerciseState;
	/**
	 * Index into the filtered exercises list, not into the session's original list, so it lines up
	 * with superSetLinks.
	 */
	int 							currentExercise;
	/**
	 * Zero-based series (or superset round) of the current exercise; the series labels show it
	 * plus one.
	 */
	int 							currentSerie;
	/**
	 * Side of an asymmetric type-1 exercise: 0 for the first side, 1 for the second. It goes back
	 * to 0 after the second side is saved and whenever a new exercise starts.
	 */
	int 							currentSide;
	/**
	 * Rest length in seconds for the coming rest. The value -1 means no countdown at all: the rest
	 * lasts until the user presses the central button.
	 */
	int 							currentRestTime;

	/**
	 * Parallel to exercises, one entry per exercise: 0 for an exercise outside any superset,
	 * otherwise a superset number starting at 2 and shared by every exercise of that superset.
	 */
	List<Integer>					superSetLinks;
	/**
	 * Exercises of the session with superset marker entries removed; set up once in onCreate and
	 * then only read.
	 */
	List<MemberExercise>			exercises;

	ImageButton 					buttonLessReps;
	ImageButton 					buttonMoreReps;
	ImageButton 					buttonPlayOrNext;
	RelativeLayout 					relativeLayoutOnPause;
	TextView 						textViewChronoOnPause;
	RelativeLayout 					relativeLayoutFooter;
	TextView 						textViewChronoCentral;
	TextView 						textViewRepetitions;
	TextView 						textViewNumReps;
	TextView 						textViewAdjustRepsLabel;
	TextView 						textViewAdjustRepsValue;
	TextView 						textViewSwitchedRepsHelp;
	TextView 						textViewFooter;
	ImageView 						imageViewFooter;
	ImageView 						scrollViewMask;
	/**
	 * Series number labels currently added to relativeLayoutSeries; defineNumberOfSeriesUI
	 * rebuilds them and moveOneNumberRight slides them.
	 */
	List<TextView> 					scrollViewLabels;

	/**
	 * Raised when a HIIT or METCON rules dialog is shown during training. While it is true,
	 * centralButtonAction only pauses the session chrono instead of advancing.
	 */
	private boolean 						alertMessageRulesDuringTrainingIsShowing;
	

	
	/**
	 * Counts down the countdown_time setting, timed exercises and rests; its expiry calls
	 * centralButtonAction through timeElapsed, which is how timed steps advance on their own.
	 */
	private CountDownStopWatch 			countDownChrono;
	/**
	 * Counts the whole session. Each tick updates the pause overlay and adds one to
	 * totalExerciseTime or totalRestTime, depending on the exercise state.
	 */
	private CountUpStopWatch 			sessionChrono;
	/**
	 * Runs during a MAX-reps series; its elapsed seconds are copied into repsDone.
	 */
	CountUpStopWatch 					countUpTrainingExerciseMaxRep;
	/**
	 * Runs during a series with a planned rep count; once its seconds exceed twice that count,
	 * each tick blinks the footer and play button.
	 */
	CountUpStopWatch 					countUpTrainingExerciseReps;
	
	/**
	 * Cancelled on pause and when a rest begins, but only while timerRotateImagesIsRunning is
	 * true; the flag is cleared at the same time.
	 */
	Timer								timerRotateImages;
	boolean								timerRotateImagesIsRunning;
	ImageView							imageViewCurrentTrainingExercise;
	/**
	 * Rest picture decoded in onStart and shown during rests, before a countdown start and at the
	 * end of the session.
	 */
	Bitmap								bitmapInRest;
	GifAnimation						gifAnimation;
	
	/**
	 * Set when pausing interrupted a running countdown. Resume restarts the countdown, and while
	 * the flag is set updateExerciseDisplay leaves the chrono text alone so the remaining time
	 * stays on screen.
	 */
	boolean								countDownWasRunning;
	/**
	 * True once a rest has absorbed the time of a following REST entry, or after the second side
	 * of a type-1 rep exercise. The simulation then skips that REST entry. It is cleared when the
	 * session advances to the next step.
	 */
	boolean								inMergedRestTime;
	/**
	 * Raised by the simulation when no further step exists; nothing in this class lowers it again
	 * after onCreate.
	 */
	boolean								sessionIsDone;
	/**
	 * Set by getNextTheoreticalExercise when the next exercise's group differs from the current
	 * one, ignoring case; only then is a HIIT or METCON rules dialog shown.
	 */
	boolean								firstTimeWeMet;
	
	public MemberSession				currentSession;
	MemberExercise						memberExerciseInFooter;

	int									currentId;

	/**
	 * Seconds counted during a MAX series. The rest screen turns them into an estimated rep count
	 * at two seconds per rep, then sets this back to zero.
	 */
	long								repsDone;
	/**
	 * Seconds of exercise and of rest accumulated from session chrono ticks; their sum becomes the
	 * session's generated duration.
	 */
	long								totalExerciseTime;
	long								totalRestTime;
	/**
	 * Reps entered for the first side of a type-1 asymmetric exercise, averaged with the second
	 * side before saving; -1 when no first side is pending.
	 */
	int									lastSideReps;
	
	/**
	 * Index of the highlighted series label; moveOneNumberRight increments it and
	 * defineNumberOfSeriesUI puts it back to 0.
	 */
	int									currentBold;
	
	/**
	 * Label animations started by the last moveOneNumberRight call, kept so the next call can
	 * cancel them before starting new ones.
	 */
	List<Animation>						animationsList = new ArrayList<Animation>();

	TrainingExercise					headerExo;
	
	
	
	
 	/**
 	 * Leaves the activity at once when the intent carries no session, or when no real exercise
 	 * remains after the superset markers are removed. Otherwise it resets all progress state,
 	 * creates the four chronos, binds the views, draws the first exercise in STATE_INIT, and
 	 * starts a timer that makes the footer and play button blink until the user starts.
 	 */
 	@Override
    protected void onCreate(Bundle savedInstanceState) {
		MemberSession session;
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go);
      	
        // Get the message from the intent
        Intent intent = getIntent();
        // The extra key must match the one the launching screen uses; a missing extra gives null
        // and ends the activity.
        session = (MemberSession)intent.getSerializableExtra("com.torlano.torlano.MEMBER_SESSION");
 
        // Pass session to instance variable
        currentSession = session;
        // finish() does not stop onCreate, so the else branches are what keep the rest of setup
        // from running without a session.
        if (currentSession == null)
        {
    		finish();
        }
        else
        {
        	// Only used to suppress the coach advice popup for calibration sessions.
        	boolean isCalibration = intent.getBooleanExtra("com.torlano.torlano.IS_CALIBRATION", false);
        	
			// Get the exercises from the session
			exercises = currentSession.getExerciseListExceptGlobal(this);

	        // Setup Superset Links
	        setupSupersetLinksAndExercisesList();

	        
	        // The list can become empty even when the session was not, because the superset
	        // markers have been removed.
	        if (exercises.size() == 0)
	        {
	    		finish();
	        }
	        else
	        {
		        // Volume keys on this screen change the music stream, which is the stream the
		        // session's sounds are expected on.
		        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		        // Initialize state
		        currentExercise = 0;
		        currentSerie = 0;
		        currentState = eStateModeGo.STATE_INIT;
		        currentExerciseState = eStateExercise.EXERCISE_STATE_EXO;
		        currentRestTime = 0; // Init current Rest Time
		        countDownWasRunning = false; // Default is false
		        inMergedRestTime = false;
		        sessionIsDone = false;
		        firstTimeWeMet = false; 
		        this.setAlertMessageRulesDuringTrainingIsShowing(false);
		        
		        // CountDown Chronos
		        this.setCountDownChrono(new CountDownStopWatch(this, this));
		        this.setSessionChrono(new CountUpStopWatch(this));
		        countUpTrainingExerciseMaxRep = new CountUpStopWatch(this);
		        countUpTrainingExerciseReps = new CountUpStopWatch(this);
		        
		        memberExerciseInFooter = null;
	
		        repsDone = 0;
		        totalExerciseTime = 0;
		        totalRestTime = 0;
		        // -1 marks that no first-side reps are pending for an asymmetric exercise.
		        lastSideReps = -1;
		        
		        scrollViewLabels = new ArrayList<TextView>();

		        animationsList = new ArrayList<Animation>();
		        
		        // Load All Action View for the action bar to be ready
		        ActionBarUtils.setupGoActionBar(this);
		        
		        // The footer stays empty, apart from the start hint, until the training begins.
		        imageViewFooter = (ImageView)findViewById(R.id.imageViewFooter);
		        imageViewFooter.setImageDrawable(null);
		        imageViewFooter.setVisibility(View.INVISIBLE);
		        textViewFooter = (TextView)findViewById(R.id.textViewFooter);
		        textViewFooter.setText(getResources().getString(R.string.before_start_training));
		        
		        // Define custom fonts
		    	Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/DS-DIGIB.ttf");
		    	Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		   		
		    	
		    	// User views
		    	textViewChronoCentral = (TextView)findViewById(R.id.textViewCenterChrono);
		    	// The digital font is used for every numeric display: chrono, rep count, adjust
		    	// value and pause chrono.
		    	textViewChronoCentral.setTypeface(tf1);
		    	textViewNumReps = (TextView)findViewById(R.id.textViewNumReps);
		    	textViewNumReps.setTypeface(tf1);
		    	textViewRepetitions = (TextView)findViewById(R.id.textViewRepetitions);
		    	textViewRepetitions.setTypeface(tf2);
		    	textViewAdjustRepsLabel = (TextView)findViewById(R.id.textViewAdjustRepsHelpLabel);
		    	textViewAdjustRepsLabel.setTypeface(tf2);
		        textViewAdjustRepsValue = (TextView)findViewById(R.id.textViewAdjustRepsValueText);
		        textViewAdjustRepsValue.setTypeface(tf1);
		        textViewSwitchedRepsHelp = (TextView)findViewById(R.id.textViewSwitchedRepsHelp);
		        textViewSwitchedRepsHelp.setTypeface(tf2);
		        
		        scrollViewMask = (ImageView)findViewById(R.id.scrollViewMask);
		        imageViewCurrentTrainingExercise = (ImageView)findViewById(R.id.imageViewCurrentTrainingExercise);
		    	
		    	buttonLessReps = (ImageButton)findViewById(R.id.imageButtonLessReps);
		    	buttonMoreReps = (ImageButton)findViewById(R.id.imageButtonMoreReps);
		    	buttonPlayOrNext = (ImageButton)findViewById(R.id.buttonPlayOrNext);
		    	relativeLayoutOnPause = (RelativeLayout)findViewById(R.id.relativeLayoutOnPause);
		    	textViewChronoOnPause = (TextView)findViewById(R.id.textViewChronoOnPause);
		    	textViewChronoOnPause.setTypeface(tf1);
		    	relativeLayoutFooter = (RelativeLayout)findViewById(R.id.relativeLayoutFooter);
		    	
		    	// Darkens the footer while a finger is down and restores its colour on any other
		    	// event. Returning false leaves the touch unconsumed, so the footer's click
		    	// handling still runs.
		    	relativeLayoutFooter.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
							relativeLayoutFooter.setBackgroundColor(Color.parseColor("#999999"));
					    } else {
					    	relativeLayoutFooter.setBackgroundColor(Color.parseColor("#bfbfbf"));
					    }
						return false;
					}
				});
		    	
		    	// Final alias so the anonymous listeners can reach this activity's methods.
		    	final GoActivity activity = this;
		    	
		    	// Each firing goes to buttonLessRepsClicked with a null view, which that method
		    	// does not read.
		    	buttonLessReps.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                activity.buttonLessRepsClicked(null);
		            }
		        }));
		    	
		    	buttonMoreReps.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                activity.buttonMoreRepsClicked(null);
		            }
		        }));
		 
		    	// In STATE_INIT this shows the first exercise and builds its series labels without
		    	// starting any chrono or animation.
		    	updateDisplayState();
		        
		        
				// With a positive countdown_time, the start screen shows the countdown length in
				// place of the exercise's reps, and the action bar switches to its rest layout.
				int countdown = AppSettings.getInt("countdown_time");
		        if (countdown > 0)
		        {
					textViewChronoCentral.setVisibility(View.VISIBLE);
					textViewAdjustRepsLabel.setVisibility(View.INVISIBLE);
					textViewAdjustRepsValue.setVisibility(View.INVISIBLE);
					textViewNumReps.setVisibility(View.INVISIBLE);
					textViewRepetitions.setVisibility(View.INVISIBLE);
					textViewSwitchedRepsHelp.setVisibility(View.INVISIBLE);
					buttonLessReps.setVisibility(View.INVISIBLE);
					buttonMoreReps.setVisibility(View.INVISIBLE);
					int duration = AppSettings.getInt("countdown_time");
					textViewChronoCentral.setText(TimeUtils.getShortStopwatchFormattedTime(duration));
					
					// bitmapInRest is first decoded in onStart, which runs after onCreate, so here
					// it is still null and the image view is cleared; onStart sets the rest
					// picture for the same condition.
					imageViewCurrentTrainingExercise.setImageBitmap(bitmapInRest);
			    	ActionBarUtils.setupAlternateGoActionBar(this);
			    	ActionBarUtils.updateGoActionBarStringsInRest(this, "Début de l'entrainement");
					textViewRepetitions.setText(getString(R.string.countdown_label));
					textViewRepetitions.setVisibility(View.VISIBLE);
		        }
		        
			       
			    // Pop-up for the member's coach advice ==> Only if it exists
		        if ((currentSession.getCoach_advice_short() != null) && (currentSession.getCoach_advice_short()).length() > 0 && !isCalibration)
		        {
		    		TorlanoDialogUtils.displayAlertMessageWithTitle(this, "Conseil du jour", currentSession.getCoach_advice_short());
		        }
		        
		        // toggle and timer are fields shared with the reps count-up callback, which flips
		        // the same toggle for its own blinking.
		        toggle = 0;
				// Blink the footer and the play button until the training starts
				timer = new CountDownTimer(3600*10*1000, 1000) {

					// The timer runs for 3600*10*1000 ms, ten hours, ticking every 1000 ms. Each
					// tick flips opacity between 0.2 and 1.0, so one full blink lasts two seconds.
					public void onTick(long millisUntilFinished) {

					    if (toggle == 0)
					    {
					    	ViewUtils.setAlpha(textViewFooter, 0.2f);
					    	ViewUtils.setAlpha(buttonPlayOrNext, 0.2f);
					    	toggle = 1;
					    }
					    else
					    {
					    	ViewUtils.setAlpha(textViewFooter, 1.0f);
					    	ViewUtils.setAlpha(buttonPlayOrNext, 1.0f);
					    	toggle = 0;
					    }
					}
					
					public void onFinish() {
			        // not implemented
			    	}
					};
	
				// Cancelled when the user leaves STATE_INIT and in onDestroy; started again when
				// the session is done, so the finished screen blinks as well.
				timer.start();
	        }
        }        
	}

	/**
	 * Reports the screen view to analytics and decodes the rest picture each time the activity
	 * becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		TorlanoApplication.getGaTracker().set(Fields.SCREEN_NAME, "Go");
		// Send a screen view.
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
		
		
		// Looks up the rest drawable by name; getIdentifier returns 0 when no such resource
		// exists.
		int resId = getResources().getIdentifier("repos", "drawable", getPackageName());

		// Create bitmaps of the right size
		try
		{
			// The bitmap is sampled to the image view's current size. Any exception is printed and
			// leaves bitmapInRest unchanged.
			bitmapInRest = FileUtils.decodeSampledBitmapFromResource(getResources(), resId, imageViewCurrentTrainingExercise.getWidth(), imageViewCurrentTrainingExercise.getHeight());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		int countdown = AppSettings.getInt("countdown_time");
        // Only the pre-start countdown screen shows the rest picture here; later states choose
        // their own image.
        if (countdown > 0 && currentState == eStateModeGo.STATE_INIT)
        {
        	imageViewCurrentTrainingExercise.setImageBitmap(bitmapInRest);
        }
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // The screen stays on while the activity is in the foreground, and onStop removes the
        // flag.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Without a session or exercises, onCreate finished before making the chronos and timer.
		if (getCountDownChrono() != null)
		{
			// A non-null countdown chrono means onCreate got past its early exits, so the other
			// chronos and the blink timer exist too.
			getCountDownChrono().reset(0);
			getSessionChrono().reset(0);
			countUpTrainingExerciseMaxRep.reset(0);
			countUpTrainingExerciseReps.reset(0);
			timer.cancel();
		}
		
		// Frees the current exercise's images, and recycles the rest picture only when an exercise
		// animation was ever created.
		if (gifAnimation != null)
		{
			gifAnimation.stopAnimation();
			gifAnimation.freeImages();
			
			if (bitmapInRest != null)
			{
				bitmapInRest.recycle();
			}
		}
	}
	
	/**
	 * Routes the action bar buttons. Home is consumed and does nothing; unknown items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case android.R.id.home:
	    	break;
        case R.id.action_list:
    		buttonGoListClicked(null);
        	break;
        case R.id.action_pause:
    		buttonGoPauseClicked(null);
        	break;
        case R.id.action_quit:
    		buttonGoQuitClicked(null);
        	break;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	    
	    return true;
	}

	public void buttonGoListClicked(View sender)
	{
		// Opens the exercise list for the current exercise. During a rest it also passes the
		// seconds left on the countdown, truncated to int.
		if ((currentExercise >= 0) && (currentExercise < exercises.size()))
		{
			MemberExercise currentMemberExercise = exercises.get(currentExercise); 
			
			Intent intent = new Intent(this, GoExerciseListActivity.class);
			intent.putExtra("com.torlano.torlano.MEMBER_SESSION", currentSession);
			intent.putExtra("com.torlano.torlano.EXERCISE_ID", currentMemberExercise.getId().intValue());
			if (currentExerciseState == eStateExercise.EXERCISE_STATE_REST)
			{
				intent.putExtra("com.torlano.torlano.TIME_LEFT", (int)getCountDownChrono().getRemaining());
			}
			startActivity(intent);		
		}
		
	}

	/**
	 * Pausing stops the session and per-exercise chronos, any image rotation and the exercise
	 * animation, and shows the pause overlay. A running countdown is paused and remembered in
	 * countDownWasRunning so centralButtonAction can restart it on resume.
	 */
	public void buttonGoPauseClicked(View sender)
	{
		if (currentState != eStateModeGo.STATE_INIT && currentState != eStateModeGo.STATE_COUNTDOWN) // If in pause before start and click on pause, does nothing
		{
			if (gifAnimation != null)
			{
				gifAnimation.stopAnimation();
			}
				
			getSessionChrono().pause();
			countUpTrainingExerciseMaxRep.pause();
			countUpTrainingExerciseReps.pause();
			
	    	// Only a running countdown is flagged, so resuming never starts a countdown that was
	    	// already stopped or waiting for a press.
	    	if (getCountDownChrono().isRunning())
	    	{
	    		countDownWasRunning = true;
	    		getCountDownChrono().pause();
	    	}
	    	
	    	// Are they rotating a photo of the exercise ? Stop it !
	    	if (timerRotateImagesIsRunning)
	    	{
	    		timerRotateImages.cancel();
	    		timerRotateImagesIsRunning = false;
	    	}
	    	
			relativeLayoutOnPause.setVisibility(View.VISIBLE);
			
			// Load All Action View for the action bar to be ready
			ActionBarUtils.setupGoActionBarInPause(this);
			// The state changes after the overlay is shown; the next central button press takes
			// the STATE_PAUSE branch and resumes.
			currentState = eStateModeGo.STATE_PAUSE;
			
			// While paused, the footer shows the current exercise with the play icon instead of
			// the next one.
			if ((currentExercise >= 0) && (currentExercise < exercises.size()))
			{
				MemberExercise currentMemberExercise = exercises.get(currentExercise);
				displayInFooterInRest(currentMemberExercise);
			}
		}
	}

	/**
	 * Asks for confirmation. The positive button records an abort event and finishes the activity;
	 * the negative button only closes the dialog.
	 */
	public void buttonGoQuitClicked(View sender)
	{
		final GoActivity activity = this;
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		    		TorlanoAnalytics.sendEventTrainingAbort();
		        	activity.finish();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.go_action_quit).setPositiveButton("Oui", dialogClickListener)
		    .setNegativeButton("Non", dialogClickListener).show();	
	}
	
    // Superset

  	// build and populate the superSetLinks array MUST be done once in initialization
  	public void setupSupersetLinksAndExercisesList()
  	{
  		// Called once from onCreate, before any state is set. Afterwards superSetLinks has exactly
  		// one entry per exercise kept, because every kept exercise adds its link just before it is
  		// added to the new list.
  		superSetLinks = new ArrayList<Integer>();
  		
  		// An empty or null list leaves superSetLinks empty and exercises unchanged; onCreate then
  		// finishes the activity.
  		if ((exercises == null) || (exercises.size() == 0))
  		{
  			return; // Nothing to do
  		}
  		
  		List<MemberExercise> new_exercise_list = new ArrayList<MemberExercise>();
  		boolean in_superset = false;
  		int superset_id = 1;
  		
  		// An exercise is in a superset when the entry right after it is a superset marker.
  		// Example: [A, B, marker, C, D] gives exercises [A, B, C, D] and links [0, 2, 2, 0]. A
  		// gets 0. B is followed by the marker and opens superset 2. C is not followed by a marker
  		// but closes the open superset, so it also gets 2. D gets 0.
  		for (int i = 0; i < exercises.size(); i++)
  		{
  			MemberExercise memberExercise = exercises.get(i);
  			if (memberExercise == null)
  				continue;
			
  			TrainingExercise exercise = memberExercise.getExercise(this);
  			if (exercise == null)
  				continue;
  			
  			String type = exercise.getType();
  			if (type == null)
  				continue;
  			
  			// Marker entries only flag the exercise before them and are never kept.
  			if (type.equals(Constants.EXERCISE_TYPE_SUPERSET))
  				continue; // not a real exercise, do not add to new_exercise_list
  			
  			boolean is_superset = false;
  			// The last entry has no successor, so it can only close a superset, never open one.
  			if (i < exercises.size() - 1) // if not last one
  			{
				MemberExercise next_m = exercises.get(i + 1);
				if (next_m == null)
					continue;
				
				TrainingExercise next_exercise = next_m.getExercise(this);
				if (next_exercise == null)
					continue;
				
				String next_type = next_exercise.getType();
				if (next_type == null)
					continue;
				
				if (next_type.equals(Constants.EXERCISE_TYPE_SUPERSET))
		  			is_superset = true; // we are in a superset
  				
  			}
  			
  			// superset_id is incremented only when a superset opens, so the first superset is
  			// numbered 2 and consecutive supersets get consecutive numbers.
  			if (is_superset)
  			{
  				// handle a superset
  				if (!in_superset)
  				{
  					// start of superset
  					superset_id++;
  					in_superset = true;
  				}	
  				superSetLinks.add(superset_id);
  			}
  			else
  			{
  				// first exercise after a superset, or not in superset
  				if (in_superset)
  				{
  					// we were in superset, this is the last exercise
  					superSetLinks.add(superset_id);
  				}
  				else
  				{
  					// Normal exercise not in superset
  					superSetLinks.add(0);
  				}
  				// Whether a superset was closing or none was open, the next exercise starts
  				// outside any superset.
  				in_superset = false;
  			}
  			new_exercise_list.add(memberExercise);
  		}
  		
  		// From here on every index into exercises also indexes superSetLinks.
  		exercises = new_exercise_list; // use the new clean list
  	}

  	/**
  	 * True when the exercise at the index and the one before it carry the same non-zero link. With
  	 * links [0, 2, 2, 0], index 2 gives true and index 1 gives false, because index 0 has link 0.
  	 * Index 0 is always false.
  	 */
  	public boolean alreadyStartedSuperset(int	exerciceIndex)
  	{
  		boolean alreadyStarted = false;
  		
  		if (exerciceIndex == 0)
  			return alreadyStarted;
  		
  		// Number of link of the new selected exercise
  		int link1 = superSetLinks.get(exerciceIndex);
  		// Number of link of the older selected exercise
  		int link2 = superSetLinks.get(exerciceIndex - 1);
  		
  		if ( (link1 > 0) && (link2 > 0) && (link1 == link2) )
  		{
  			alreadyStarted = true;
  		}
  		
  		return alreadyStarted;
  	}
  	
  	/**
  	 * Reads the link of currentExercise, so the answer always concerns the exercise the session is
  	 * on, even inside code that works on another index.
  	 */
  	public boolean inSuperSet()
  	{
		// Number of link of the new selected exercise
		int link1 = superSetLinks.get(currentExercise);
		
		if (link1 > 0)
			return true;
		return false;
  	}

  	/**
  	 * Returns an empty string for an out-of-range index or a missing exercise or type, so callers
  	 * can call equals on the result directly.
  	 */
  	public String getExerciceTypeAtIndex(int index)
  	{
  		String type = "";

  		// The range check lets callers pass currentExercise + 1 past the end of the list and get
  		// an empty string back.
  		if ( ((index >= 0) && (index <exercises.size())) )
  		{
  			MemberExercise memberExercise = exercises.get(index);
  			if (memberExercise == null)
  				return type;
  			
  			TrainingExercise exercise = memberExercise.getExercise(this);
  			if (exercise == null)
  				return type;
  			
  			type = exercise.getType();
  			if (type == null)
  				return "";
  			
  		}
  		
  		return type;
  	}
  	
  	/**
  	 * Result of the simulation: the next exercise index and series index, both -1 when no next
  	 * step exists.
  	 */
  	protected class NextExerciseDetails
  	{
  		public int		exerciseIndex;
  		public int		serieIndex;
  	}
  	

 	/**
 	 * Predicts the next step from currentExercise, currentSerie, currentSide and inMergedRestTime
 	 * without changing any of them. It may only raise sessionIsDone. Callers use exerciseIndex ==
 	 * currentExercise to spot a further series of the same exercise.
 	 */
 	public NextExerciseDetails simulateNextStepAndReturnNextExerciseIndex()
 	{
 		NextExerciseDetails result = new NextExerciseDetails();
 		// -1/-1 stays the answer when the current exercise, its training exercise or its type is
 		// missing, and when the session is done.
 		result.exerciseIndex = -1;
 		result.serieIndex = -1;
 		
 		
  		int asymetric_type;
 		
  		if ( ((currentExercise >= 0) && (currentExercise < exercises.size())) )
		{
			MemberExercise currentMemberExercise = exercises.get(currentExercise);
			if (currentMemberExercise != null)
			{
				// This local shadows the currentExercise field, which is why the index is read
				// through this.currentExercise below.
				TrainingExercise currentExercise = currentMemberExercise.getExercise(this);
				if (currentExercise != null)
				{
					String exoType = currentExercise.getType();
					if (exoType != null)
					{
						int totalSeries = getTotalSeries(currentMemberExercise);
			    		
			    		if (currentExercise.getAsymmetric_type() != null)
			            {
			                asymetric_type = currentExercise.getAsymmetric_type().intValue();
			            }
			            else
			            {
			                asymetric_type = 0;
			            }
	
						// Derniere exercice, pas dans un superset)
			    		if ((this.currentExercise == exercises.size() - 1) && !inSuperSet())
			    		{
								if (currentSerie < totalSeries - 1)
								{
					    				result.exerciseIndex = this.currentExercise; 
					    				result.serieIndex = currentSerie + 1;
					    				return result;									
								}
								else
								{
									// A type-1 asymmetric exercise is finished only after side 1,
									// so side 0 of the last series does not end the session.
									if ( asymetric_type != 1 || (asymetric_type == 1 && currentSide == 1) )
									{
					    				// Done!
					    				sessionIsDone = true;
					    				return result;
									}
								}
			    		}


						// Within a superset the next step is the next exercise with the same link.
						// After the last one it goes back to the first exercise of the superset
						// for the next round. Example with links [0, 2, 2, 0] and three rounds: at
						// (1, 0) the result is (2, 0); at (2, 0) it is (1, 1); at (2, 2) it leaves
						// the superset with (3, 0).
						if (inSuperSet()) // get next exercise in this superset
			    		{    			
			    			// Number of link of the new selected exercise
			    			int current_superset = superSetLinks.get(this.currentExercise);
			    			// The last exercise of the list has no successor to compare links
			    			// with.
			    			if (this.currentExercise < exercises.size() - 1)
			    			{
				    			// N'est pas le dernier exercice, Number of link du next exercise
				    			int next_superset = superSetLinks.get(this.currentExercise + 1);
				    			if (next_superset == current_superset)
				    			{
				    				result.exerciseIndex = this.currentExercise + 1;
				    				
									result.serieIndex = currentSerie;
				    				return result;
				    			}
			    			}
			    			// No more exercises
			    			// Si ce n'est la derniere serie on va au premier du superset
				    		if (currentSerie < totalSeries - 1)
				    		{
								// Find the first exercice with the same superset nb
								for (int i = 0; i < exercises.size(); i++)
								{
									// The list is scanned from the start, so the first index
									// carrying this superset's number is the one the next round
									// starts from.
									if (superSetLinks.get(i) == current_superset)
									{
						    				result.exerciseIndex = i; 
						    				result.serieIndex = currentSerie + 1;
										return result;									
									}
								}
			    				return result;
			    			}
				    		
			    			// After the last round of a superset that ends the list, the session
			    			// is done, except on side 0 of a type-1 exercise. In that case the
			    			// else branch returns exercises.size() as the index.
			    			if ( (this.currentExercise == exercises.size() - 1) && (asymetric_type != 1) )
				    		{
			    				sessionIsDone = true;
				    			result.exerciseIndex = -1; 
				    			result.serieIndex = -1;
			    			}	    				
			    			else if ( (this.currentExercise == exercises.size() - 1) && (asymetric_type == 1) && (currentSide == 1) )
			    			{
			    				sessionIsDone = true;
				    			result.exerciseIndex = -1; 
				    			result.serieIndex = -1;
			    			}	    				
			    			else
			    			{
			    				// Done!
								result.exerciseIndex = this.currentExercise + 1; 
								// Example: for [A, rest entry, B] with inMergedRestTime set,
								// leaving A's last series gives index 1, a REST type, so the
								// result becomes index 2, B, series 0.
								result.serieIndex = 0;
								
								String type = getExerciceTypeAtIndex(result.exerciseIndex);
					    			
								// If the rest entry that follows has already been folded into the
								// current rest, skip over it to the exercise after it. When
								// nothing follows it, the session is done and the result is -1/-1.
								if (type.equals(Constants.EXERCISE_TYPE_REST) && inMergedRestTime)
								{
									if ( (this.currentExercise + 2) < exercises.size())
									{
										// Done!
										result.exerciseIndex = this.currentExercise + 2; 
										result.serieIndex = 0;
									}	    				
									else
									{
										// Done!
										sessionIsDone = true;
										result.exerciseIndex = -1; 
										result.serieIndex = -1;
									}
								}		
			    			}
			    		}
			    		else // classical case without super-set
			    		{	    		
				    		// Example: 4 series at series 1 gives (same exercise, 2); at series 3
				    		// it moves to the following exercise at series 0.
				    		if ( (currentSerie < totalSeries - 1))
				    		{
								result.exerciseIndex = this.currentExercise; 
								result.serieIndex = currentSerie + 1;
				    		}
				    		else
				    		{
						    	// Done!
				    			result.exerciseIndex = this.currentExercise + 1; 
				    			// The index may be exercises.size() here; getExerciceTypeAtIndex
				    			// then returns an empty string and the index is returned as is.
				    			result.serieIndex = 0;
				    			
				    			String type = getExerciceTypeAtIndex(result.exerciseIndex);
				    			// Same skip as in the superset branch.
				    			if (type.equals(Constants.EXERCISE_TYPE_REST) && inMergedRestTime)
								{
									if ( (this.currentExercise + 2) < exercises.size())
									{
										// Done!
										result.exerciseIndex = this.currentExercise + 2; 
										result.serieIndex = 0;
									}	    				
									else
									{
										// Done!
										sessionIsDone = true;
										result.exerciseIndex = -1; 
										result.serieIndex = -1;
									}	    				
								}
				    		}
			    		}
					}
				}
			}
		}
		
		return result;
 	}

 	
 	/**
 	 * Returns the member exercise of the next step, or null when there is none. It also updates
 	 * firstTimeWeMet. When the exercise group changes to HIIT or METCON it shows that group's
 	 * rules dialog, unless it is already showing, and raises the flag that makes
 	 * centralButtonAction only pause, so every caller can trigger that dialog.
 	 */
 	public MemberExercise getNextTheoreticalExercise()
 	{
 		MemberExercise nextExo = null;

 		NextExerciseDetails nextExerciseInfo = simulateNextStepAndReturnNextExerciseIndex();
 		// The current member exercise is read for the group comparison only; the simulation above
 		// chooses the next exercise.
 		MemberExercise currentMemberExercise = exercises.get(this.currentExercise);

 		if (nextExerciseInfo != null)
 		{
 			if ( ((nextExerciseInfo.exerciseIndex >= 0) && (nextExerciseInfo.exerciseIndex < exercises.size()) ))
 			{
 				nextExo = exercises.get(nextExerciseInfo.exerciseIndex);
 			}

 		
 			// Defi
 			if (( currentMemberExercise != null) && (currentMemberExercise.getExercise_group()) != null)
 			{
 				// Defi: check if exercise group has changed 
 				if (nextExo != null)
 				{
 					if (nextExo.getExercise_group() != null)
 					{
 						// Example: groups "HIIT" and "hiit" count as the same group, so
 						// firstTimeWeMet becomes false and no dialog appears.
 						if (!currentMemberExercise.getExercise_group().equalsIgnoreCase(nextExo.getExercise_group()))
 						{
 							firstTimeWeMet = true;
 						}
 						else
 						{
 							firstTimeWeMet = false;
 						}
 						
 						// Display only now that we are going to rest
 						if (nextExo.getExercise_group().equalsIgnoreCase(Constants.EXERCISE_GROUP_HIIT))
 						{
 							// Only if it is the first time we meet
 							if (firstTimeWeMet && !this.isAlertMessageRulesDuringTrainingIsShowing())
 							{
								TorlanoDialogUtils.displayAlertMessageWithTitleDuringSession(this, getString(R.string.hiit_title), getString(R.string.group_hiit_explanation_during_session));
								this.setAlertMessageRulesDuringTrainingIsShowing(true);
 							}
 						}			
 						else if (nextExo.getExercise_group().equalsIgnoreCase(Constants.EXERCISE_GROUP_METCON))
 						{
 							// Only if it is the first time we meet
 							if (firstTimeWeMet && !this.isAlertMessageRulesDuringTrainingIsShowing())
 							{
								TorlanoDialogUtils.displayAlertMessageWithTitleDuringSession(this, getString(R.string.metcon_title), getString(R.string.group_defi_explanation_during_session));
								this.setAlertMessageRulesDuringTrainingIsShowing(true);
 							}
 						}			
 						else
 						{
 							// Any group other than HIIT and METCON clears the flag. When the next
 							// exercise or its group is null, the flag keeps its previous value.
 							firstTimeWeMet = false; // no exercise
 						}
 						
 					}
 				}
 			}
 			
 			
 		}
 		
 		return nextExo;
 	}

 	/**
 	 * Chooses what the footer announces. Inside a superset it follows the simulation, but returns
 	 * null on side 0 of a type-1 asymmetric exercise because the second side comes next. Outside a
 	 * superset it ignores the series and takes the following entry. In both cases an entry whose
 	 * exercise id is the REST id is skipped when another entry follows it.
 	 */
 	public MemberExercise getNextTheoreticalExerciseForFooter()
 	{
 		MemberExercise nextExo = null;

 		NextExerciseDetails nextExerciseInfo = simulateNextStepAndReturnNextExerciseIndex();

 		int asymetric_type;
 		boolean isAsymetricallEnd = false;
		MemberExercise currentMemberExercise = exercises.get(currentExercise);
		
		// Unlike the simulation, this reads the training exercise without a null check, so it
		// assumes the current member exercise has one.
		if (currentMemberExercise.getExercise(this).getAsymmetric_type() != null)
        {
			asymetric_type = currentMemberExercise.getExercise(this).getAsymmetric_type().intValue();
        }
        else
        {
            asymetric_type = 0;
        }
		
		// Side 0 of a type-1 exercise means the same exercise is repeated on the other side, so no
		// next exercise is announced.
		if (asymetric_type == 1 && currentSide == 0)
		{
			isAsymetricallEnd = true;
		}
 		
 		if (inSuperSet())
 		{
 			if (nextExerciseInfo != null)
 			{
 				if ( ((nextExerciseInfo.exerciseIndex >= 0) && (nextExerciseInfo.exerciseIndex < exercises.size()) && !isAsymetricallEnd))
 				{
 					nextExo = exercises.get(nextExerciseInfo.exerciseIndex);
 				}
 			}

 			if (nextExo != null)
 			{
 				// When the REST entry is the last one, it stays as the announced exercise.
 				if (nextExo.getExercise(this).getId().compareTo(Constants.TRAINING_EXERCISE_REST_ID) == 0 && (nextExerciseInfo.exerciseIndex + 1) < exercises.size())
 				{
 					nextExo = exercises.get(nextExerciseInfo.exerciseIndex + 1);
 				}
 			}
 		}
 		else
 		{
 			// Series are not checked here; updateFooter only asks for the next exercise once the
 			// last series of a non-superset exercise is reached.
 			if ( (this.currentExercise + 1) < exercises.size())
 			{
 				nextExo = exercises.get(this.currentExercise + 1);

 				if (nextExo.getExercise(this).getId().compareTo(Constants.TRAINING_EXERCISE_REST_ID) == 0)
 				{
 					if ((this.currentExercise + 2) < exercises.size())
 					{
 						nextExo = exercises.get(this.currentExercise + 2);
 					}
 				}	    				
 			}
 		}
 		
 		return nextExo;
 	}

  	
 	/**
 	 * Shows the given exercise in the footer with the next icon and its icon image, and stores it
 	 * so tapping the footer opens its details. For rep-based exercises the reps come from the
 	 * series the simulation predicts, and 0 reps is shown as MAX.
 	 */
 	public void displayInFooterNextMemberExercise(MemberExercise nextMemberExercise)
 	{
 		String exoNType = nextMemberExercise.getExercise(this).getType();
 		memberExerciseInFooter = nextMemberExercise;

		if (exoNType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_BODY) || exoNType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_LOAD))
		{       		
			// The simulation runs again here, so it can raise sessionIsDone, and its serieIndex is
			// -1 when no next step exists.
			NextExerciseDetails nextInfo = simulateNextStepAndReturnNextExerciseIndex();
        	int reps = (int)nextMemberExercise.retrieveRepsAtIndex(this, nextInfo.serieIndex);
			if (reps == 0)
			{
	        	textViewFooter.setText("Suivant : " +nextMemberExercise.getExercise(this).getName() + " x MAX");

			}
			else
			{
	        	textViewFooter.setText("Suivant : " +nextMemberExercise.getExercise(this).getName() + " x " + reps);
			}

		}
		else
		{
        	textViewFooter.setText("Suivant : " +nextMemberExercise.getExercise(this).getName());
		}


		buttonPlayOrNext.setImageDrawable(getResources().getDrawable(R.drawable.go_button_next));
		imageViewFooter.setVisibility(View.VISIBLE);  

		// A local animation object, separate from the gifAnimation field, only loads the icon into
		// the footer and never touches the main exercise image.
		GifAnimation gifAnimation = new GifAnimation(this, imageViewFooter, nextMemberExercise.getExercise(this));
		
		gifAnimation.loadIcon(nextMemberExercise.getExercise(this));
 	}
 
  	/**
  	 * Used when pausing: the footer names the current exercise, shows the play icon, and tapping
  	 * it opens that exercise's details.
  	 */
  	public void displayInFooterInRest(MemberExercise currentMemberExercise)
  	{
    	textViewFooter.setText("En cours : " + currentMemberExercise.getExercise(this).getName());
    	memberExerciseInFooter = currentMemberExercise;
    	
    	buttonPlayOrNext.setImageDrawable(getResources().getDrawable(R.drawable.go_button_play));
    	imageViewFooter.setVisibility(View.VISIBLE);  
		GifAnimation gifAnimation = new GifAnimation(this, imageViewFooter, currentMemberExercise.getExercise(this));
		
		gifAnimation.loadIcon(currentMemberExercise.getExercise(this));
  	}

  	/**
  	 * Generic footer prompting the user to tap when done. The footer image's bitmap is recycled
  	 * unless it already is, then the image is cleared and hidden, and footer taps do nothing.
  	 */
  	public void displayInFooterNext()
  	{
        textViewFooter.setText("Touchez ici quand terminé");
    	memberExerciseInFooter = null;
    	
    	// The footer drawable is cast to BitmapDrawable, so this path expects the footer to hold
    	// only bitmap images.
    	if (imageViewFooter != null && imageViewFooter.getDrawable() != null && ((BitmapDrawable)imageViewFooter.getDrawable()).getBitmap() != null)
    	{
    		Bitmap oldBitmap = ((BitmapDrawable)imageViewFooter.getDrawable()).getBitmap();
        	
        	if (oldBitmap != null && !oldBitmap.isRecycled())
        	{
        		oldBitmap.recycle();
        	}
    	}
    	
    	imageViewFooter.setImageDrawable(null);  
    	imageViewFooter.setVisibility(View.INVISIBLE); 
  	}

  	
  	/**
  	 * Final footer: record prompt, no footer image, rest picture in the main view, and footer taps
  	 * do nothing.
  	 */
  	public void displayInFooterDone()
  	{
        textViewFooter.setText("Passez à l'enregistrement");
    	memberExerciseInFooter = null;
		imageViewCurrentTrainingExercise.setImageBitmap(bitmapInRest);
    	imageViewFooter.setImageDrawable(null);  
    	imageViewFooter.setVisibility(View.INVISIBLE);  
  	}
  	
  	/**
  	 * Outside a superset, while more series remain, the footer shows the generic tap-when-done
  	 * prompt. Otherwise it announces the next exercise, or shows the prompt when there is none.
  	 * Example: with 4 series, series 2 shows the prompt and series 3 announces the next exercise.
  	 */
  	public void updateFooter()
 	{
		MemberExercise currentMemberExercise = exercises.get(currentExercise);
		MemberExercise nextMemberExercise = null;
		
		nextMemberExercise = getNextTheoreticalExerciseForFooter();

		int totalSeries = getTotalSeries(currentMemberExercise);

		if (!inSuperSet() && currentSerie < totalSeries - 1)
		{
			displayInFooterNext();
		}
		else
		{
			if (nextMemberExercise != null)
			{
		     	displayInFooterNextMemberExercise(nextMemberExercise);
			}
			else
			{
				displayInFooterNext();
			}
		}
 	}

 	
		/**
		 * Shared by the start blink timer and the reps count-up callback; both flip the same
		 * toggle to alternate opacity.
		 */
		int toggle;
		/**
		 * The start blink timer, created in onCreate and restarted when the session is done.
		 */
		CountDownTimer timer;
 	
	/**
	 * Redraws for the current mode. INIT shows the exercise and builds its series labels.
	 * COUNTDOWN shows the countdown length and announces the first exercise in the footer. PLAY
	 * delegates to updateExerciseDisplay. PAUSE redraws nothing here.
	 */
	public void updateDisplayState()
	{
		if (currentState == eStateModeGo.STATE_INIT)
		{
			updateExerciseDisplay();
			if ( ((currentExercise >= 0) && (currentExercise < exercises.size())) )
			{
				MemberExercise currentMemberExercise = exercises.get(currentExercise);
				defineNumberOfSeriesUI(currentMemberExercise.retrieveNumberOfSeries(this));
			}
		}
		
		// The footer uses the current exercise because the first exercise is what comes after the
		// countdown.
		if (currentState == eStateModeGo.STATE_COUNTDOWN)
		{
			textViewChronoCentral.setVisibility(View.VISIBLE);
			textViewAdjustRepsLabel.setVisibility(View.INVISIBLE);
			textViewAdjustRepsValue.setVisibility(View.INVISIBLE);
			textViewNumReps.setVisibility(View.INVISIBLE);
			textViewSwitchedRepsHelp.setVisibility(View.INVISIBLE);
			buttonLessReps.setVisibility(View.INVISIBLE);
			buttonMoreReps.setVisibility(View.INVISIBLE);
			
			int duration = AppSettings.getInt("countdown_time");
			textViewChronoCentral.setText(TimeUtils.getShortStopwatchFormattedTime(duration));
			
			MemberExercise currentMemberExercise = exercises.get(currentExercise);
	        displayInFooterNextMemberExercise(currentMemberExercise);
		}
		else if (currentState == eStateModeGo.STATE_PLAY)
		{
			updateExerciseDisplay();
		}
 	}

  	/**
  	 * Draws the current exercise according to the exercise state. In EXO it sets the action bar,
  	 * loads the images, and shows either the rep count with its side label or the exercise's
  	 * chrono duration; in STATE_PLAY it also starts the matching count-up. In REST it shows the
  	 * rest picture and either the rep adjust controls or the rest time, or the finished screen
  	 * once sessionIsDone is set.
  	 */
  	public void updateExerciseDisplay()
  	{
		// Checks should have been done before

    	if ( ((currentExercise >= 0) && (currentExercise < exercises.size())) )
		{
			MemberExercise currentMemberExercise = exercises.get(currentExercise);
			if (currentMemberExercise != null)
			{
				TrainingExercise currentExercise = currentMemberExercise.getExercise(this);
				if (currentExercise != null)
				{
					if (currentExerciseState == eStateExercise.EXERCISE_STATE_EXO)
					{
				    	// Show exercise state, chrono adjusted
						String exoName = currentExercise.getName();
						String exoDesc = ExerciseUtils.getExerciseDescription(currentMemberExercise);
						String exoInstructions = ExerciseUtils.getMemberExerciseRepsWeightSummaryNewMethod(this, currentMemberExercise);
		        		
						if (exoInstructions.indexOf("|") > 0)
						{
							exoInstructions.substring(0, exoInstructions.indexOf("|")); // First part
						}

						exoInstructions = getResources().getString(R.string.defi_label);

		        		headerExo = currentExercise;

				       	ActionBarUtils.setupGoActionBar(this);
				    	ActionBarUtils.updateGoActionBarStrings(this, exoName, exoDesc, currentMemberExercise);
				    	
				    	// loadBitmaps replaces gifAnimation, so it must run before beginAnimation
				    	// below, which animates the new object.
				    	loadBitmaps(currentExercise);

				    	// In STATE_INIT the images are only loaded; the footer and the animation
				    	// wait until play starts.
				    	if (currentState == eStateModeGo.STATE_PLAY)
				    	{
				    		this.updateFooter();
				    		
							// Start Gif Animation
					    	gifAnimation.beginAnimation();
							
				    	}
					
						String exoType = currentExercise.getType();
						if (exoType != null)
						{	    		
				    		int asymetric_type;
				    		
				    		// Rep-based exercises show the planned reps for currentSerie and hide
				    		// the chrono, so they advance only when the user presses.
				    		if ( (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_BODY)) || (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_LOAD)) )
				    		{
								textViewChronoCentral.setVisibility(View.INVISIBLE);
								textViewAdjustRepsLabel.setVisibility(View.INVISIBLE);
								textViewAdjustRepsValue.setVisibility(View.INVISIBLE);
				
								int reps = (int)currentMemberExercise.retrieveRepsAtIndex(this, currentSerie);
								if (currentExercise.getAsymmetric_type() != null)
					            {
					                asymetric_type = currentExercise.getAsymmetric_type().intValue();
					            }
					            else
					            {
					                asymetric_type = 0;
					            }
		
		
				        		textViewSwitchedRepsHelp.setVisibility(View.INVISIBLE);
								// 0 planned reps means a MAX series: the count-up measures its
								// length, and the rest screen later estimates reps from it.
								if (reps == 0)
								{
				    	    		if (currentState == eStateModeGo.STATE_PLAY)
				    	    		{
				    					countUpTrainingExerciseMaxRep.start();
				    	    		}

									textViewNumReps.setText("MAX");

				        			// Type 1 labels the right side on side 0 and the left side on
				        			// side 1. Type 2 uses the switched label and shows its help
				        			// text. Other values use the plain label.
				        			if (asymetric_type == 1)
				                    {
				        				if (currentSide == 0)
				        				{
				        					textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions_right));
				        				}
				        				else
				        				{
				        					textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions_left));
				        				}
				                    }
				                    else if (asymetric_type == 2)
				                    {
				                    	textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions_switched));
				                		textViewSwitchedRepsHelp.setVisibility(View.VISIBLE);
				                    }
				                    else
				                    {
										textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions));
				                    }
								}
								else
								{
				    	    		// The reps count-up starts only in STATE_PLAY, so the start
				    	    		// screen never blinks because of it.
				    	    		if (currentState == eStateModeGo.STATE_PLAY)
				    	    		{
				    	    			countUpTrainingExerciseReps.start();
				    	    		}
									textViewNumReps.setText(String.format(Locale.FRENCH, "%d", reps));
					    	    					
									if (reps == 1)
									{
					        			if (asymetric_type == 1)
					                    {
					        				if (currentSide == 0)
					        				{
					        					textViewRepetitions.setText(getResources().getString(R.string.go_string_repetition_right));
					        				}
					        				else
					        				{
					        					textViewRepetitions.setText(getResources().getString(R.string.go_string_repetition_left));
					        				}
					                    }
					                    else if (asymetric_type == 2)
					                    {
					                    	textViewRepetitions.setText(getResources().getString(R.string.go_string_repetition_switched));
					                		textViewSwitchedRepsHelp.setVisibility(View.VISIBLE);
					                    }
					                    else
					                    {
											textViewRepetitions.setText(getResources().getString(R.string.go_string_repetition));
					                    }
									}
									else
									{
					        			if (asymetric_type == 1)
					                    {
					        				if (currentSide == 0)
					        				{
					        					textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions_right));
					        				}
					        				else
					        				{
					        					textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions_left));
					        				}
					                    }
					                    else if (asymetric_type == 2)
					                    {
					                    	textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions_switched));
					                		textViewSwitchedRepsHelp.setVisibility(View.VISIBLE);
					                    }
					                    else
					                    {
											textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions));
					                    }
									}
								}
		
								textViewNumReps.setVisibility(View.VISIBLE);
								textViewRepetitions.setVisibility(View.VISIBLE);
								buttonLessReps.setVisibility(View.INVISIBLE);
								buttonMoreReps.setVisibility(View.INVISIBLE);
				    		}	 
				    		
				    		// Timed exercises and REST entries show the chrono. The rep count text
				    		// is set but stays hidden; only types 1 and 2 make the side or
				    		// switched label visible again.
				    		if ( (exoType.equals(Constants.EXERCISE_TYPE_SHEATHING)) || (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_TIME)) || (exoType.equals(Constants.EXERCISE_TYPE_REST)) )
				    		{
								textViewChronoCentral.setVisibility(View.VISIBLE);
								textViewAdjustRepsLabel.setVisibility(View.INVISIBLE);
								textViewAdjustRepsValue.setVisibility(View.INVISIBLE);
								textViewNumReps.setVisibility(View.INVISIBLE);
								textViewRepetitions.setVisibility(View.INVISIBLE);
				        		textViewSwitchedRepsHelp.setVisibility(View.INVISIBLE);
								buttonLessReps.setVisibility(View.INVISIBLE);
								buttonMoreReps.setVisibility(View.INVISIBLE);
				        		
								if (currentExercise.getAsymmetric_type() != null)
					            {
					                asymetric_type = currentExercise.getAsymmetric_type().intValue();
					            }
					            else
					            {
					                asymetric_type = 0;
					            }
				        		
				        		int  reps = (int)currentMemberExercise.retrieveRepsAtIndex(this, currentSerie);
				        		textViewNumReps.setText(String.format(Locale.FRENCH, "%d", reps));
								if (reps == 1)
								{
				        			if (asymetric_type == 1)
				                    {
				        				if (currentSide == 0)
				        				{
				        					textViewRepetitions.setText(getResources().getString(R.string.go_string_repetition_right));
				        				}
				        				else
				        				{
				        					textViewRepetitions.setText(getResources().getString(R.string.go_string_repetition_left));
				        				}
										textViewRepetitions.setVisibility(View.VISIBLE);
				                    }
				                    else if (asymetric_type == 2)
				                    {
				                    	textViewRepetitions.setText(getResources().getString(R.string.go_string_repetition_switched));
				                		textViewSwitchedRepsHelp.setVisibility(View.VISIBLE);
										textViewRepetitions.setVisibility(View.VISIBLE);
				                    }
				                    else
				                    {
										textViewRepetitions.setText(getResources().getString(R.string.go_string_repetition));
				                    }
								}
								else
								{
				        			if (asymetric_type == 1)
				                    {
				        				if (currentSide == 0)
				        				{
				        					textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions_right));
				        				}
				        				else
				        				{
				        					textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions_left));
				        				}
										textViewRepetitions.setVisibility(View.VISIBLE);
				                    }
				                    else if (asymetric_type == 2)
				                    {
				                    	textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions_switched));
				                		textViewSwitchedRepsHelp.setVisibility(View.VISIBLE);
										textViewRepetitions.setVisibility(View.VISIBLE);
				                    }
				                    else
				                    {
										textViewRepetitions.setText(getResources().getString(R.string.go_string_repetitions));
				                    }
								}
				    			
				    	    	// Start momentum chrono only if we have not restored it (restoration after consultation of exercises list and coming back)
				    	    	if (!countDownWasRunning)
				    	    	{
				    	    		// Retrieve Duration 
				    	    		int duration = currentMemberExercise.retrieveDuration(this);
				    	    		// Only the text is set here;
				    	    		// setupAndStartExerciseStopWatchIfNeeded starts the matching
				    	    		// countdown.
				    	    		textViewChronoCentral.setText(TimeUtils.getShortStopwatchFormattedTime(duration));
				    	    	}
				    		} 
				    		
						}
					}
					else if (currentExerciseState == eStateExercise.EXERCISE_STATE_REST)
					{
			    		if (gifAnimation != null)
			    			gifAnimation.stopAnimation();

			    		// Both per-exercise count-ups go back to zero, so they count from scratch
			    		// in the next series; repsDone still holds the last MAX count.
			    		countUpTrainingExerciseMaxRep.reset(0);
			    		countUpTrainingExerciseReps.reset(0);
			    		
				    	// Show rest state and the next exercise in the action bar
				    	MemberExercise nextExo = getNextTheoreticalExercise();
				    	
				    	if (nextExo != null && currentMemberExercise != nextExo)
				    	{
							TrainingExercise New = nextExo.getExercise(this);
				    	}				    	
				    	
				        // The action bar describes the predicted next exercise, which may be null
				        // at the end of the session.
				        ActionBarUtils.setupGoActionBarInRest(this, ExerciseUtils.getExerciseDescription(nextExo));
				    	
				    	
				    	// Show the image of the repos	    	
				    	// Cancel the image rotation (if currently in rest after exercise with photo/video)
				    	if (timerRotateImagesIsRunning)
				    	{
				    		timerRotateImages.cancel();
				    		timerRotateImagesIsRunning = false;
				    	}

				    	imageViewCurrentTrainingExercise.setImageBitmap(bitmapInRest);
				    	currentId = -1;
				    	
						String exoType = currentExercise.getType();
						if (exoType != null)
						{
							int asymetric_type;				    		
				    		if ( (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_BODY)) || (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_LOAD)) )
				    		{
				    			// Show what we need
					    		textViewChronoCentral.setVisibility(View.VISIBLE);
				    	    	
					    		// Reps shown for adjustment: the planned reps, or an estimate from
					    		// the MAX count-up at two seconds per rep. Example: 37 counted
					    		// seconds give (int)37 / 2 = 18 reps. repsDone is then zeroed so
					    		// the next rest starts from the plan.
					    		int reps =0;
					    		if (repsDone == 0)
					    		{
									reps = (int)currentMemberExercise.retrieveRepsAtIndex(this, currentSerie);
					    		}
					    		else
					    		{
					    			reps = (int)repsDone/2;
					    			repsDone = 0;
					    		}
					    		
				    			// This text is what centralButtonAction parses as the reps
				    			// actually done when the rest ends.
				    			textViewAdjustRepsValue.setText(String.format(Locale.FRENCH, "%d", reps));
		
				    			if (currentExercise.getAsymmetric_type() != null)
					            {
					                asymetric_type = currentExercise.getAsymmetric_type().intValue();
					            }
					            else
					            {
					                asymetric_type = 0;
					            }
				        		
				    			if (asymetric_type == 1)
			                    {
			        				if (currentSide == 0)
			        				{
					    	    		textViewAdjustRepsLabel.setText(getResources().getString(R.string.go_action_adjust_label_right));
			        				}
			        				else
			        				{
					    	    		textViewAdjustRepsLabel.setText(getResources().getString(R.string.go_action_adjust_label_left));
			        				}
			                    }
			                    else
			                    {
					    			textViewAdjustRepsLabel.setText(getResources().getString(R.string.go_action_adjust_label));
			                    }
		
				    			// The adjust controls appear for calibration sessions, except for
				    			// the ABS group, and for the CHALLENGE group. Otherwise they stay
				    			// hidden as the exercise display left them, and the planned value
				    			// is saved unchanged.
				    			if ( ((currentSession.getIs_calibration() != null) && (currentSession.getIs_calibration() > 0) && (currentMemberExercise.getExercise_group() != null) && !(currentMemberExercise.getExercise_group().equals(Constants.EXERCISE_GROUP_ABS)) ))
							    {
							    	// Show the adjust value input set of buttons
				    				textViewAdjustRepsLabel.setVisibility(View.VISIBLE);
				    				textViewAdjustRepsValue.setVisibility(View.VISIBLE);
									buttonLessReps.setVisibility(View.VISIBLE);
									buttonMoreReps.setVisibility(View.VISIBLE);
							    }
				    			else if ((currentMemberExercise.getExercise_group() != null) && (currentMemberExercise.getExercise_group().equals(Constants.EXERCISE_GROUP_CHALLENGE)))
				    			{
				    				textViewAdjustRepsLabel.setVisibility(View.VISIBLE);
				    				textViewAdjustRepsValue.setVisibility(View.VISIBLE);
									buttonLessReps.setVisibility(View.VISIBLE);
									buttonMoreReps.setVisibility(View.VISIBLE);
				    			}
					    			
				    			textViewNumReps.setVisibility(View.INVISIBLE);
								textViewRepetitions.setVisibility(View.INVISIBLE);
				        		textViewSwitchedRepsHelp.setVisibility(View.INVISIBLE);
											
						    }	    			

						    // For timed entries the rest shows currentRestTime. A -1 value is
						    // overwritten right afterwards by setupAndStartRestStopWatchWithTime
						    // with its dashes.
						    if ( (exoType.equals(Constants.EXERCISE_TYPE_SHEATHING)) || (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_TIME)) || (exoType.equals(Constants.EXERCISE_TYPE_REST)) )
				    		{
				    			textViewChronoCentral.setVisibility(View.VISIBLE);
								textViewAdjustRepsLabel.setVisibility(View.INVISIBLE);
				    			textViewAdjustRepsValue.setVisibility(View.INVISIBLE);
				    			textViewNumReps.setVisibility(View.INVISIBLE);
					    		textViewRepetitions.setVisibility(View.INVISIBLE);
				        		textViewSwitchedRepsHelp.setVisibility(View.INVISIBLE);
				    			buttonLessReps.setVisibility(View.INVISIBLE);
				    			buttonMoreReps.setVisibility(View.INVISIBLE);
				    	    			    			
				    			textViewChronoCentral.setText(TimeUtils.getShortStopwatchFormattedTime(this.currentRestTime));
				    		}
						    
				        	// The finished screen stops the chronos, freezes the session count,
				        	// shows a large label in another font, restarts the blink timer and
				        	// returns before anything else is drawn.
				        	if (sessionIsDone)
				        	{
				        		getCountDownChrono().reset(0);
				        		getSessionChrono().pause();
								countUpTrainingExerciseMaxRep.reset(0);

				    	        textViewChronoCentral.setText("   Fini   ");
				    	        textViewChronoCentral.setVisibility(View.VISIBLE);
				    	        textViewChronoCentral.setTextSize(70);
				    	        
								timer.start();
				    	         
								displayInFooterDone();
				        		
			    	        	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Roman.otf");
			    	        	textViewChronoCentral.setTypeface(tf);
				    	        
	
				        		return;
				        	}
						}
					}
				}
			}
		}
  	}
  	
  	/**
  	 * Starts the countdown for the current step: the countdown_time setting in STATE_COUNTDOWN,
  	 * the exercise's duration for timed and REST entries. Rep-based exercises are left stopped at
  	 * zero, so no expiry advances them and the user must press.
  	 */
  	public void setupAndStartExerciseStopWatchIfNeeded()
  	{
		// New exercise (in Pause or in session)
		if (currentState == eStateModeGo.STATE_COUNTDOWN)
		{
			// Retrieve Target Duration 
	        int duration = AppSettings.getInt("countdown_time");
			// When this countdown expires, timeElapsed calls centralButtonAction, which moves from
			// STATE_COUNTDOWN to STATE_PLAY.
			getCountDownChrono().reset(duration);
			getCountDownChrono().start();
		}
    	else if ( ((currentExercise >= 0) && (currentExercise < exercises.size())) )
		{

			MemberExercise currentMemberExercise = exercises.get(currentExercise);
			if (currentMemberExercise != null)
			{
				TrainingExercise currentExercise = currentMemberExercise.getExercise(this);
				if (currentExercise != null)
				{
					if (currentExerciseState == eStateExercise.EXERCISE_STATE_EXO)
					{
						String exoType = currentExercise.getType();
						if (exoType != null)
						{
				    		// Timed and REST entries expire into centralButtonAction, which turns
				    		// their end into the start of the rest.
				    		if ( (exoType.equals(Constants.EXERCISE_TYPE_SHEATHING)) || (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_TIME)) )
				    		{		
				    		    // Retrieve Target Duration 
				    		    int duration = currentMemberExercise.retrieveDuration(this);		    		    
								getCountDownChrono().reset(duration);
								getCountDownChrono().start();
				    		}
				    		else if ( (exoType.equals(Constants.EXERCISE_TYPE_REST)) )
				    		{		
				    		    // Retrieve Target Duration 
				    		    int duration = currentMemberExercise.retrieveDuration(this);		    		    
								getCountDownChrono().reset(duration);
								getCountDownChrono().start();
				    		}
				    		else
				    		{
					    		getCountDownChrono().reset(0); // dont start the timer : go to zero
				    		}
						}
					}
				}
			}
		}
	}
  	
  	/**
  	 * A time of -1 shows dashes and leaves the countdown at zero, so the rest lasts until the user
  	 * presses. Any other time is shown and counted down, and its expiry ends the rest through
  	 * timeElapsed.
  	 */
  	public void setupAndStartRestStopWatchWithTime(int time)
  	{
  		// if -1 then do not count
		if (time == -1)
		{
	        textViewChronoCentral.setText("  - : -  ");
			getCountDownChrono().reset(0);
		}
		else
		{
	        textViewChronoCentral.setText(TimeUtils.getShortStopwatchFormattedTime(time));
			getCountDownChrono().reset(time);
			getCountDownChrono().start();
		}
  	}
  	
	/**
	 * Lowers the displayed rep value by one but never below zero; the value lives only in the text
	 * view until the rest ends.
	 */
	public void buttonLessRepsClicked(View sender)
	{
    	// The text is parsed as an integer, so it must hold digits only, which the %d formatting
    	// here and in the rest display ensures.
    	int currentValue = Integer.parseInt(textViewAdjustRepsValue.getText().toString());
    	
    	if (currentValue > 0)
    	{
    		currentValue--;
    		
        	textViewAdjustRepsValue.setText(String.format(Locale.FRENCH, "%d", currentValue));
    	}
	} 	
	
	
	/**
	 * Raises the displayed rep value by one with no upper bound.
	 */
	public void buttonMoreRepsClicked(View sender)
	{
    	int currentValue = Integer.parseInt(textViewAdjustRepsValue.getText().toString());
    	currentValue++;
    	
    	textViewAdjustRepsValue.setText(String.format(Locale.FRENCH, "%d", currentValue));
	}
	
	/**
	 * Opens the details of the predicted next exercise; getNextTheoreticalExercise may show a
	 * group rules dialog as a side effect.
	 */
	public void nextExoDetailsButtonClicked(View sender)
	{
		MemberExercise next = getNextTheoreticalExercise();

    	TrainingExercise exercise = next.getExercise(this);
   		
    	if (exercise != null)
   		{
    		String repsString = ExerciseUtils.getMemberExerciseRepsWeightSummaryNewMethod(this, next);
        	Intent intent = new Intent(this, ExerciseDetailsActivity.class);
    	    intent.putExtra("com.torlano.torlano.EXERCISE_MESSAGE", exercise);
    	    intent.putExtra("com.torlano.torlano.GO_MODE_MESSAGE", true);
    	    intent.putExtra("com.torlano.torlano.TITLE_MESSAGE", repsString); 
    	    
        	startActivity(intent);
   		}
	}
	
	/**
	 * Opens the details of the exercise shown in the footer; nothing happens when the footer holds
	 * the generic prompt or the finished text.
	 */
	public void imageViewFooterClicked(View sender)
	{
    	if (memberExerciseInFooter != null)
   		{
    		String repsString = ExerciseUtils.getMemberExerciseRepsWeightSummaryNewMethod(this, memberExerciseInFooter);
        	Intent intent = new Intent(this, ExerciseDetailsActivity.class);
    	    intent.putExtra("com.torlano.torlano.EXERCISE_MESSAGE", memberExerciseInFooter.getExercise(this));
    	    intent.putExtra("com.torlano.torlano.GO_MODE_MESSAGE", true);
    	    intent.putExtra("com.torlano.torlano.TITLE_MESSAGE", repsString); 
    	    
        	startActivity(intent);
   		}
	}
	
	/**
	 * Single entry point that advances the session, called by the play/next button, by countdown
	 * expiry and recursively. INIT starts the countdown or play. COUNTDOWN starts play. PAUSE
	 * resumes. In PLAY an exercise ends into a rest, and a rest saves the reps and moves to the
	 * next series or exercise, or ends the session.
	 */
	public void centralButtonAction(View sender)
  	{
	    // A rules dialog raised during training turns the press into a pause of the session chrono
	    // only.
	    if (this.isAlertMessageRulesDuringTrainingIsShowing())
	    {
	    	getSessionChrono().pause();
	    }
	    else
	    {
	    	// Full opacity undoes any blink state left by the start timer or the reps count-up.
	    	ViewUtils.setAlpha(textViewFooter, 1.0f);
	    	ViewUtils.setAlpha(buttonPlayOrNext, 1.0f);
	        
	        if (currentState == eStateModeGo.STATE_INIT)
			{
	        	// The start blink stops once the user begins; it only starts again when the
	        	// session is done.
	        	timer.cancel();
	        	
	    		TorlanoAnalytics.sendEventTrainingStart();
	        	KISSmetricsAPI.sharedAPI().record("Workout started");
	
	        	// Disable My Click Event listentr
	        	((RelativeLayout)findViewById(R.id.goLayout)).setOnClickListener(null);
	        	
	        	// Check countdown time 
				int countdown = AppSettings.getInt("countdown_time");
		        // With a countdown the session chrono stays stopped; it starts in the COUNTDOWN
		        // branch when the countdown expires.
		        if (countdown > 0)
		        {
		        	currentState = eStateModeGo.STATE_COUNTDOWN;
		        	updateDisplayState();
		        	    
		            // Start coundown
		        	setupAndStartExerciseStopWatchIfNeeded();
		        }
		        else
		        {
		        	// Without a countdown, play starts at once: first exercise, its chrono if
		        	// timed, and the session chrono.
		        	currentState = eStateModeGo.STATE_PLAY;
		        	updateDisplayState();
		        	
		        	currentExerciseState = eStateExercise.EXERCISE_STATE_EXO;
			        setupAndStartExerciseStopWatchIfNeeded();
			        getSessionChrono().start();
		        }
	
			}
			else if (currentState == eStateModeGo.STATE_COUNTDOWN)
			{
	        	// Reached when the countdown expires or the user presses during it; the exercise
	        	// state is set before the redraw so the exercise view is drawn.
	        	currentState = eStateModeGo.STATE_PLAY;
	        	
	        	currentExerciseState = eStateExercise.EXERCISE_STATE_EXO;
	        	updateDisplayState();
	        	
		        setupAndStartExerciseStopWatchIfNeeded();
		        getSessionChrono().start();
			}
			else if (currentState == eStateModeGo.STATE_PAUSE)
			{
				// updateExerciseDisplay runs while countDownWasRunning is still true, so it keeps
				// the remaining time on screen; only then is the flag cleared and the countdown
				// resumed.
				currentState = eStateModeGo.STATE_PLAY;
				
				relativeLayoutOnPause.setVisibility(View.GONE);
				this.updateExerciseDisplay();
				if (countDownWasRunning)
				{
					countDownWasRunning = false;
					getCountDownChrono().start();
				}
				getSessionChrono().start();
			}
			else if (currentState == eStateModeGo.STATE_PLAY)
			{
				// One of the next button
				if ( ((currentExercise >= 0) && (currentExercise < exercises.size())) )
				{
					// The current exercise's type and asymmetric type decide how the rest is
					// computed and how reps are saved.
					MemberExercise currentMemberExercise = exercises.get(currentExercise);
					if (currentMemberExercise != null)
					{
						TrainingExercise currentExercise = currentMemberExercise.getExercise(this);
						if (currentExercise != null)
						{
							String exoType = currentExercise.getType();
							if (exoType != null)
							{
				        		int asymetric_type;
				        		
								// A missing asymmetric type counts as 0, the symmetric case.
								if (currentExercise.getAsymmetric_type() != null)
					            {
					                asymetric_type = currentExercise.getAsymmetric_type().intValue();
					            }
					            else
					            {
					                asymetric_type = 0;
					            }
		
				                // Exercise
								if (currentExerciseState == eStateExercise.EXERCISE_STATE_EXO)
								{
					            	// Retrieve Repos Time
									currentRestTime = currentMemberExercise.retrieveRestTime(this);

									// Is the next exercises a repos ?
					        		// we have to countdown the next repos
					            	MemberExercise nextExo = getNextTheoreticalExercise();

					            	// Mergef Asymetric
					            	if (asymetric_type == 1)
					            	{
					            		// if exercice is Time or Sheathing duration, put 10 when going to second side
					            		if ((exoType.equals(Constants.EXERCISE_TYPE_SHEATHING)) || (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_TIME)))
					            		{
											// Timed type-1 exercises get a fixed 10-second rest
											// between the first and second side.
											if (currentSide == 0)
											{
												currentRestTime = 10;

											}
					            		}
					            		
					        			// Rep-based type-1 exercises rest 10 seconds between
					        			// sides. After the second side they take the next
					        			// exercise's rest time and set inMergedRestTime, so a REST
					        			// entry that follows is skipped.
					        			if (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_BODY) || exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_LOAD))
					        			{
											if (currentSide == 0)
											{
												currentRestTime = 10;
											}
											else
											{
												if (nextExo != null)
												{
													currentRestTime = nextExo.retrieveRestTime(this);
												}
												inMergedRestTime = true;
											}
					        			}
					            	}
					            	
					            	// MergerRepos
					        		if (nextExo != null)
					        		{
										// When the next exercise is a REST entry, its rest time
										// replaces this one and inMergedRestTime makes the
										// simulation step over it. Example: a 60 s rest followed
										// by a 120 s REST entry becomes a single 120 s rest. This
										// does not happen on side 0 of a type-1 exercise.
										TrainingExercise nextInnerExercise = nextExo.getExercise(this);
										if (nextInnerExercise != null)
										{
											String nextExoType = nextInnerExercise.getType();
											if (nextExoType != null)
											{
												// Is the next exercise a repos additionnal time?
												if (nextExoType.equals(Constants.EXERCISE_TYPE_REST))
												{
													// Tricky. we merged the 2 rest times if either not asymetric, or last time of asymetric
													if (asymetric_type != 1 || (asymetric_type == 1 && currentSide == 1))
													{
														currentRestTime = nextExo.retrieveRestTime(this);
														
														// Remenber we merged rests: when onext is pressed we will simulate 2 in row
														// If asymetric first and second side is done, currentside is 1 and go to next exercice
														inMergedRestTime = true;
													}
												}
											}
											
										}
					        		}
									
					        		// repos = zero ==> skip this part
									if (currentRestTime == 0)
					            	{
										// not for barbell,dumbbell train and metcon
										if ((exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_BODY) || exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_LOAD)) && !(Constants.EXERCISE_GROUP_METCON.equals(currentMemberExercise.getExercise_group())))
					                    {
											// A zero rest on a rep exercise outside METCON becomes
											// a wait for the press, so the user can still adjust
											// the reps.
											currentRestTime = -1; // wait for pression, consider edit reps
					                    }
					            		else
					            		{
					            			// Change Display
											currentExerciseState = eStateExercise.EXERCISE_STATE_REST;
							            	// Any other zero rest switches to REST and re-enters
							            	// this method, which runs the REST branch at once:
							            	// reps are saved and the next step starts without a
							            	// rest screen being drawn.
							            	centralButtonAction(null); // call myself

											return;
					            		}
					            	}

									// Drawing the rest runs the simulation, which may raise
									// sessionIsDone and bring up the finished screen.
									currentExerciseState = eStateExercise.EXERCISE_STATE_REST;
									updateDisplayState();
									
									
									// does nothing if last exercise of the list
									NextExerciseDetails nextInfo = simulateNextStepAndReturnNextExerciseIndex();
					            	// Moves the serie labels one step at the start of the rest
					            	// when the next step is another serie of this exercise. For a
					            	// type-1 asymmetric exercise the move waits until currentSide
					            	// is non-zero, as only type 1 ever changes currentSide.
					            	if (nextInfo.exerciseIndex == this.currentExercise)
					            	{
					            		// Only type 1 changes currentSide, so for every other type
					            		// the condition is true.
					            		if ( (currentSide != 0) || (asymetric_type != 1) )
					            		{
											moveOneNumberRight();
					            		}
					            	}
					            	
					            	// Setup rest time, except for the done exercice
					            	if (!sessionIsDone)
					            	{
						            	// No rest countdown starts after the last step, since the
						            	// finished screen is already shown.
						            	setupAndStartRestStopWatchWithTime(currentRestTime);
					            	}
								}
								else if (currentExerciseState == eStateExercise.EXERCISE_STATE_REST)
								{
					            	// Side 0 of a type-1 exercise keeps the entered reps for
					            	// later, switches to side 1 and returns without saving or
					            	// advancing. After side 1, currentSide goes back to 0 and the
					            	// rest of the method saves and advances.
					            	if (asymetric_type == 1)
				                    {
						            	if (currentSide == 0)
						            	{
						                	// Obviously not the last of the serie
						            		
						            		// Side one was done
						            		
						            		// See if we have the right numbers
											float reps = Float.parseFloat(textViewAdjustRepsValue.getText().toString());
											
							            	// Calibration sessions and CHALLENGE exercises reject
							            	// zero reps with an alert and stay in the rest until a
							            	// value is entered.
							            	if ( ((currentSession.getIs_calibration() != null) && (currentSession.getIs_calibration() > 0))  || ((currentMemberExercise.getExercise_group() != null) && ((currentMemberExercise.getExercise_group().equals(Constants.EXERCISE_GROUP_CHALLENGE)) )))
											{
												if (reps == 0)
												{
													TorlanoDialogUtils.displayAlertMessage(this, getResources().getString(R.string.error_null_reps));
													return;
												}
											}
							            	
											// The float value is rounded to the nearest int for
											// the later average.
											lastSideReps = Math.round(reps);
											
											// Setup Side Two
											currentSide++;
											
											currentExerciseState = eStateExercise.EXERCISE_STATE_EXO;
											updateDisplayState();
									    	setupAndStartExerciseStopWatchIfNeeded();
									    	
		            						return;
						            	}
						            	else if (currentSide == 1)
						            	{ 	
						            		currentSide = 0;	
						            	}	
				                    }

					            	if ( (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_BODY)) || (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_LOAD)) )
					            	{
					            		float reps;
						            	
						            	// METCON exercises save the planned reps; the adjust field
						            	// is ignored for them.
						            	if (Constants.EXERCISE_GROUP_METCON.equals(currentMemberExercise.getExercise_group()))
						            	{
						            		reps = currentMemberExercise.retrieveRepsAtIndex(this, currentSerie);
						            	}
						            	else
						            	{
						            		reps = Float.parseFloat(textViewAdjustRepsValue.getText().toString());
						            	}
					            		
						            	if ( ((currentSession.getIs_calibration() != null) && (currentSession.getIs_calibration() > 0))  || ((currentMemberExercise.getExercise_group() != null) && ((currentMemberExercise.getExercise_group().equals(Constants.EXERCISE_GROUP_CHALLENGE)) )))
							            {
											if (reps == 0)
											{
												TorlanoDialogUtils.displayAlertMessage(this, getResources().getString(R.string.error_null_reps));
												return;
											}
							            }
					            		
					            		// Average the reps of both sides of an asymetric exercise
					            		if (asymetric_type == 1)
					                    {
											// The int plus float sum is divided as a float before
											// rounding. Example: sides 10 and 13 give 11.5,
											// rounded to 12.
											int average = Math.round((lastSideReps + reps)/2);
											lastSideReps = -1;
											reps = average;
					                    }
						            	
						            	// LOAD exercises store the reps only. BODY exercises also
						            	// pass the exercise's mass distribution coefficient and
						            	// the member's weight, presumably so the lifted weight can
						            	// be derived.
						            	if (exoType.equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_LOAD))
						            	{
						            		currentMemberExercise.setRepsAtIndex(this, reps, currentSerie);
						            	}
						            	else
						            	{
						            		double coeff = currentExercise.getMasses_distribution();									        		
											currentMemberExercise.setRepsAndWeightAtIndex(this, reps, coeff, MemberUtils.getMemberWeight(MemberUtils.getCurrentDBMember(this)), currentSerie);
						            	}
					            	}

								   	// Time to get the next Exercise
					            	// Here we have 3 choices:
					            	// we are at the end of the session: the end!
					            	// We are gowing to the next serie of exercise1
					            	// We are gowing to next exercise2
					            	
									NextExerciseDetails nextInfo = simulateNextStepAndReturnNextExerciseIndex();
									// sessionIsDone may have been raised by this simulation or an
									// earlier one. The duration comes from the tick counts; for
									// example, 1500 exercise and 600 rest ticks give 2100 seconds.
									if (sessionIsDone)
									{
										// Set the generated_duration
										Date generated_duration = TimeUtils.dateFromTime((int)(totalExerciseTime + totalRestTime));
										currentSession.setGenerated_duration(generated_duration);
										
										// End of session ==> Redirect to After Session Activity
										AlertDialog alert = new AlertDialog.Builder(this).create();
										// The dialog cannot be cancelled, so only OK leads on. OK
										// stops the remaining chronos and opens the after-session
										// screen with the session; this activity stays open below
										// it.
										alert.setMessage(getResources().getString(R.string.end_of_session));
										alert.setCancelable(false);
										final GoActivity activity = this;
										alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() { 
											public void onClick(DialogInterface dialog, int id) 
											{ 
												activity.getCountDownChrono().reset(0);
												activity.countUpTrainingExerciseMaxRep.reset(0);

												Intent intent = new Intent(activity, AfterSessionActivity.class);
												intent.putExtra("com.torlano.torlano.MEMBER_SESSION", activity.currentSession);
												startActivity(intent);
												} 
											}); 
										alert.show();

									}
									else
									{
										// The merged-rest skip applies only to the step being
										// left, so it is cleared before moving on.
										inMergedRestTime = false;
										
				            			// A further series of the same exercise needs no label
				            			// rebuild; the labels already moved when the rest began.
				            			if (nextInfo.exerciseIndex == this.currentExercise)
				            			{
				            				// coming to next serie of the same exercise (ie without super-set)
				                			currentSerie = nextInfo.serieIndex;
											currentExerciseState = eStateExercise.EXERCISE_STATE_EXO;
											updateDisplayState();
				            			}
				            			else
				            			{
				            				// Everything below still reads the old currentExercise
				            				// through inSuperSet and superSetLinks, so these
				            				// checks must stay before currentExercise is
				            				// reassigned.
				            				MemberExercise newMemberExercise = exercises.get(nextInfo.exerciseIndex);
				            				
				            				// we are gowing to a new exercise
				            				if (inSuperSet()) // Case of super-set
				            				{
						            			// from non superset or another superset
						            			if (superSetLinks.get(nextInfo.exerciseIndex).intValue() != superSetLinks.get(this.currentExercise).intValue())
						            			{
													// Entering an exercise from a different superset, or
													// from outside one, gives it its own series labels.
													defineNumberOfSeriesUI(newMemberExercise.retrieveNumberOfSeries(this));
						            			}
					                			// Entering a superset at round 0 that has not been
					                			// started builds its labels, taken from the exercise
					                			// that opens it.
					                			if (!alreadyStartedSuperset(nextInfo.exerciseIndex) && (currentSerie == 0))
					            				{
													defineNumberOfSeriesUI(newMemberExercise.retrieveNumberOfSeries(this));
					            				}
				            				}
				            				else
				            				{
												defineNumberOfSeriesUI(newMemberExercise.retrieveNumberOfSeries(this));
				            				}
				            				
				        				    // Do not move the right when in the middel of the serie, but do it when just coming
				            				// Also for best animation, we move before switching to the next exercise
				            				if (inSuperSet()) // First exercise in superset series
				            				{
				            					// A jump back to an earlier index means a new
				            					// superset round began, so the highlighted round
				            					// moves one step.
				            					if (nextInfo.exerciseIndex < this.currentExercise)
				            					{
													moveOneNumberRight();
				            					}
				            				}
			
											// The new exercise always starts on side 0, in EXO,
											// and then gets its own countdown if it is timed.
											this.currentExercise = nextInfo.exerciseIndex;										
						                	currentSerie = nextInfo.serieIndex;
						                	currentSide = 0;
						                	
											currentExerciseState = eStateExercise.EXERCISE_STATE_EXO;
						                	updateDisplayState();
				            			}
	
					    		    	setupAndStartExerciseStopWatchIfNeeded();
									}
									
								}
							}
						}
					}
				}
			}   
	    }
        
  	}

	// CountDownStopWatchCallback
	
	@Override
	public void timeRemaining(CountDownStopWatch stopWatch, long seconds) {
		// Only the main countdown drives the central chrono text.
		if (stopWatch == getCountDownChrono())
		{
			this.textViewChronoCentral.setText(TimeUtils.getShortStopwatchFormattedTime((int)seconds));
		}
	}
	
	@Override
	public void timeElapsed(CountDownStopWatch stopWatch) {
		// Expiry of the main countdown is treated exactly like a press of the central button: it
		// ends the countdown, a timed exercise or a rest.
		if (stopWatch == getCountDownChrono())
		{
			this.textViewChronoCentral.setText(TimeUtils.getShortStopwatchFormattedTime(0));
			centralButtonAction(null);
		}
	}

	/**
	 * Count-up ticks: the session chrono updates the pause overlay and the exercise or rest total,
	 * the MAX chrono feeds repsDone, and the reps chrono drives the overrun blink.
	 */
	@Override
	public void timeElapsed(CountUpStopWatch stopWatch, long seconds)
	{
		// Each session tick adds one to the total of the current exercise state; ticks during the
		// pre-start countdown add nothing because the session chrono is not running then.
		if (stopWatch == getSessionChrono())
		{
			this.textViewChronoOnPause.setText(TimeUtils.getShortStopwatchFormattedTime((int)seconds));
			if (currentExerciseState == eStateExercise.EXERCISE_STATE_EXO)
			{
				totalExerciseTime++;
			}
			if (currentExerciseState == eStateExercise.EXERCISE_STATE_REST)
			{
				totalRestTime++;
			}
		}
		else if (stopWatch == countUpTrainingExerciseMaxRep)
		{
			// The latest elapsed value replaces the previous one, so repsDone ends up as the
			// length of the MAX series.
			repsDone = seconds;
		}
		else if (stopWatch == countUpTrainingExerciseReps)
		{
			// TextViewNumReps
	    	int reps = Integer.parseInt(this.textViewNumReps.getText().toString());

			// Past twice the planned reps in seconds, each tick flips the opacity. Example: 10
			// planned reps start blinking after 20 seconds.
			if (seconds > reps*2)
			{
				if (toggle == 0)
				{
			    	ViewUtils.setAlpha(textViewFooter, 0.2f);
			    	ViewUtils.setAlpha(buttonPlayOrNext, 0.2f);
			    	toggle = 1;
				}
				else
				{
					ViewUtils.setAlpha(textViewFooter, 1.0f);
			    	ViewUtils.setAlpha(buttonPlayOrNext, 1.0f);
					toggle = 0;
				}
			}
			
		}
	}
 	   
 	/**
 	 * Replaces the series labels with num new ones numbered from 1. The first is white and larger,
 	 * the others grey. Each sits at half the screen width plus an offset per index that depends on
 	 * screen density. The mask stays on top, and the highlight goes back to the first label.
 	 */
 	@SuppressWarnings("deprecation")
	public void defineNumberOfSeriesUI(int num)
	{
 		int i;
 		
 		// Old labels are removed from the layout and the list emptied before new ones are added,
 		// so the count always equals num.
 		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayoutSeries);
 		for (i = 0; i < scrollViewLabels.size(); i++)
 		{
 			TextView text = scrollViewLabels.get(i);
 			relativeLayout.removeView(text);
 		}
 		scrollViewLabels.clear();
 		
 	 	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
 		for (i = 0; i < num; i++)
 		{
 			TextView newTextView = new TextView(this);
 			newTextView.setText(String.format(Locale.FRENCH, "%d", i+1));
 			if (i == 0)
 			{
 		    	newTextView.setTextColor(Color.WHITE);
			}
 			else
 			{
 		    	newTextView.setTextColor(Color.GRAY);
			}
 			if (i == 0)
 			{
 				newTextView.setTextSize(16);
 	    	}
 			else
 			{
				newTextView.setTextSize(14);
 			}			
 	    	
 	    	newTextView.setTypeface(tf);
 	    	
 	    	int screenWidth;
 			Display display = getWindowManager().getDefaultDisplay();  
 			Point size = new Point();
 			
 			try
 			{
	 			// getRealSize exists only from API level 17; older devices throw NoSuchMethodError
	 			// and fall back to the deprecated getWidth.
	 			display.getRealSize(size); 

	 			screenWidth = size.x;
 			}
 			catch (NoSuchMethodError ex)
 			{
 				screenWidth = display.getWidth(); 
 			}
 			
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);
	        
	        // Spacing per label: 40 px at medium density minus 5, 100 px at xhigh and xxhigh minus
	        // 6, 60 px otherwise. Example: on a 720 px xhigh screen the second label, i = 1, sits
	        // at 360 + 100 - 6 = 454. moveOneNumberRight uses the same spacings.
	        switch (getResources().getDisplayMetrics().densityDpi) {
		        case DisplayMetrics.DENSITY_MEDIUM:
				    params.leftMargin = screenWidth/2 + i*40-5;
		            break;
		        case DisplayMetrics.DENSITY_XHIGH:
				    params.leftMargin = screenWidth/2 + i*100 -6;
		        	break;
		        case DisplayMetrics.DENSITY_XXHIGH:
				    params.leftMargin = screenWidth/2 + i*100 -6;
		        	break;
		        default:
				    params.leftMargin = screenWidth/2 + i*60;
		            break;
		    }
	        params.addRule(RelativeLayout.CENTER_VERTICAL);
	        
	        newTextView.setLayoutParams(params);
 			relativeLayout.addView(newTextView);
 			scrollViewLabels.add(newTextView);
 			
 			//bringChildToFront 
 			ImageView scrollMask = (ImageView)findViewById(R.id.scrollViewMask);
 			// The mask is brought to the front after each label is added, since a newly added view
 			// would otherwise be drawn over it.
 			scrollMask.bringToFront();
 			
		    currentBold = 0; // Move One at the end to display properly the first time
 		}
 	}   

	/**
	 * Moves the highlight to the next series label and slides every label left by one spacing over
	 * 600 ms. The new position is written into each label's left margin when its animation ends,
	 * so labels stay in place afterwards.
	 */
	public void moveOneNumberRight()
	{
		// The highlight index is raised before styling, so the label now at currentBold becomes
		// white and larger.
		currentBold++;
		
	
	    // Animations from a previous move are cancelled first, so a quick second move does not
	    // leave labels half-shifted.
	    Iterator<Animation> itAnim = animationsList.iterator();
	    while(itAnim.hasNext())
	    {
	    	Animation animationToCancel = itAnim.next();
	    	animationToCancel.cancel();
	    }
	    
	    animationsList.clear();

		for (int i = 0; i < scrollViewLabels.size(); i++)
		{
			final TextView number = scrollViewLabels.get(i);
			if (number.getAnimation() != null)
			{
				number.clearAnimation();
				number.setVisibility(View.GONE);
				break;
			}

			// The highlighted label uses a smaller top margin than the others to keep its larger
			// text vertically aligned; both depend on density.
			if (i == currentBold)
			{
				number.setTextColor(Color.WHITE);
				
				number.setTextSize(16);
				// DO not forget top margin
		        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) number.getLayoutParams();
		        switch (getResources().getDisplayMetrics().densityDpi) {
			        case DisplayMetrics.DENSITY_MEDIUM:
			    		params.topMargin = 13;
			            break;
			        case DisplayMetrics.DENSITY_HIGH:
			        	params.topMargin = 18;
			            break;
			        case DisplayMetrics.DENSITY_XHIGH:
			            params.topMargin = 28;
			        	break;
			        case DisplayMetrics.DENSITY_XXHIGH:
			            params.topMargin = 48;
			        	break;
			    }
		        
		        number.setLayoutParams(params);
			}
			else
			{
					number.setTextColor(Color.GRAY);
					number.setTextSize(14);
					
					// DO not forget top margin
			        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) number.getLayoutParams();
			        switch (getResources().getDisplayMetrics().densityDpi) {
				        case DisplayMetrics.DENSITY_MEDIUM:
				    		params.topMargin = 15;
				            break;
				        case DisplayMetrics.DENSITY_HIGH:
				        	params.topMargin = 20;
				            break;
				        case DisplayMetrics.DENSITY_XHIGH:
				            params.topMargin = 33;
				        	break;
				        case DisplayMetrics.DENSITY_XXHIGH:
				            params.topMargin = 56;
				        	break;
				    }
					
					number.setLayoutParams(params);
			}
		    
			Animation animation = null;
			
			// Slide distances match the label spacing: 40 at medium, 60 at high, 100 at xhigh and
			// xxhigh.
			switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
				animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
												   Animation.ABSOLUTE, -40,
												   Animation.ABSOLUTE, 0.0f,
												   Animation.ABSOLUTE, 0.0f);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
												   Animation.ABSOLUTE, -60,
												   Animation.ABSOLUTE, 0.0f,
												   Animation.ABSOLUTE, 0.0f);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
												   Animation.ABSOLUTE, -100,
												   Animation.ABSOLUTE, 0.0f,
												   Animation.ABSOLUTE, 0.0f);
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                        						   Animation.ABSOLUTE, -100,
						                           Animation.ABSOLUTE, 0.0f,
						                           Animation.ABSOLUTE, 0.0f);
				break;
			}
			
			// Other densities get no animation, and the loop stops without sliding the remaining
			// labels.
			if (animation == null)
			{
				break;
			}
			
			animation.setDuration(600);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation anim) {
					number.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {

					// The translation only shifts drawing, so once it is cleared the same distance
					// is taken off the left margin to keep the label where the animation left it.
					number.clearAnimation();
					
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) number.getLayoutParams();
			        switch (getResources().getDisplayMetrics().densityDpi) {
				        case DisplayMetrics.DENSITY_MEDIUM:
				        	params.leftMargin = params.leftMargin - 40;
				            break;
				        case DisplayMetrics.DENSITY_HIGH:
				            params.leftMargin = params.leftMargin - 60;
				            break;
				        case DisplayMetrics.DENSITY_XHIGH:
				        case DisplayMetrics.DENSITY_XXHIGH:
				        	params.leftMargin = params.leftMargin - 100;
				            break;
				    }
					
					number.setLayoutParams(params);
					number.forceLayout();

					number.setVisibility(View.VISIBLE);
				}
			  });
			
			animationsList.add(animation);
			
			number.startAnimation(animation);
		}
	}

	/**
	 * Inside a superset the count comes from the exercise's nb_rounds when set; otherwise it is
	 * its number of series. The superset test reads currentExercise, not the exercise passed in.
	 */
	public int getTotalSeries(MemberExercise currentMemberExercise)
	{
		int totalSeries;

		if (inSuperSet() && currentMemberExercise.getNb_rounds() != null)
		{
			// TODO: Deal better with superset !
    		totalSeries = currentMemberExercise.getNb_rounds().intValue();
		}
		else
		{
			totalSeries = currentMemberExercise.retrieveNumberOfSeries(this);
		}
		
		return totalSeries;
	}
	
	/**
	 * The previous animation is stopped and its images freed before the new exercise's images are
	 * loaded into the main view, so only one exercise's frames stay in memory.
	 */
	public void loadBitmaps(TrainingExercise exercise)
	{		
		if (gifAnimation != null)
		{
			gifAnimation.stopAnimation();
			gifAnimation.freeImages();
		}

    	gifAnimation = new GifAnimation(this, imageViewCurrentTrainingExercise, exercise);
    	gifAnimation.loadImages(exercise);
	}
	
	/**
	 * Back does not leave the session; it only shows a hint, so quitting goes through the quit
	 * action and its confirmation.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(getApplicationContext(), R.string.back_button_pressed_go, Toast.LENGTH_LONG).show();
   }

	/**
	 * Top-level session mode; see currentState for its transitions.
	 */
	private enum eStateModeGo {
		STATE_INIT,
		STATE_COUNTDOWN,
		STATE_PLAY,
		STATE_PAUSE,
	}
	
	/**
	 * Exercise sub-state used while in STATE_PLAY and STATE_PAUSE.
	 */
	private enum eStateExercise {
		EXERCISE_STATE_NULL,
		EXERCISE_STATE_EXO,
		EXERCISE_STATE_REST,
	}

	
	/**
	 * @return the alertMessageRulesDuringTrainingIsShowing
	 */
	public boolean isAlertMessageRulesDuringTrainingIsShowing() {
		return alertMessageRulesDuringTrainingIsShowing;
	}

	/**
	 * @param alertMessageRulesDuringTrainingIsShowing the alertMessageRulesDuringTrainingIsShowing to set
	 */
	public void setAlertMessageRulesDuringTrainingIsShowing(
			boolean alertMessageRulesDuringTrainingIsShowing) {
		this.alertMessageRulesDuringTrainingIsShowing = alertMessageRulesDuringTrainingIsShowing;
	}

	/**
	 * @return the sessionChrono
	 */
	public CountUpStopWatch getSessionChrono() {
		return sessionChrono;
	}

	/**
	 * @param sessionChrono the sessionChrono to set
	 */
	public void setSessionChrono(CountUpStopWatch sessionChrono) {
		this.sessionChrono = sessionChrono;
	}

	/**
	 * @return the countDownChrono
	 */
	public CountDownStopWatch getCountDownChrono() {
		return countDownChrono;
	}

	/**
	 * @param countDownChrono the countDownChrono to set
	 */
	public void setCountDownChrono(CountDownStopWatch countDownChrono) {
		this.countDownChrono = countDownChrono;
	}
}

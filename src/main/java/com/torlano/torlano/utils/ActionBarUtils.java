/*
 * Configures an activity's ActionBarSherlock bar by replacing the built-in title with an inflated
 * custom view. There are several variants: title screens with or without the home icon, a spinner
 * bar, and the "GO" bars that carry list and pause buttons. Each setup method sets the background,
 * the home flags and the custom view, and most of them also force the overflow menu through
 * reflection. The title-only variants then call applyMargin to place the title by screen density.
 * The update methods must run after a GO setup method has installed its custom view; they change
 * its texts and store the activity and exercise in static fields that a click listener reads
 * later.
 */
package com.torlano.torlano.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.torlano.torlano.ExerciseDetailsActivity;
import com.torlano.torlano.ExerciseUtils;
import com.torlano.torlano.MemberExercise;
import com.torlano.torlano.R;
import com.torlano.torlano.TrainingExercise;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActionBarUtils {
	
	/**
	 * Shared state read by the listener from updateGoActionBarStrings when a click happens, not
	 * when the listener is registered. A later update call, including the cardio one, therefore
	 * changes which exercise a tap opens without registering a new listener. The static references
	 * stay set until they are overwritten.
	 */
	public static SherlockActivity currentActivity = null;
	public static MemberExercise currentExo = null;
	
	
	/**
	 * Raw pixel margins chosen by applyMargin for each density bucket. The left and top values of
	 * the same bucket are always used together; for example, an xhdpi screen gets 30 px left and
	 * 25 px top.
	 */
	private static int MARGIN_LEFT_DENSITY_MEDIUM = 10;
	private static int MARGIN_LEFT_DENSITY_HIGH = 20;
	private static int MARGIN_LEFT_DENSITY_XHIGH = 30;
	private static int MARGIN_LEFT_DENSITY_XXHIGH = 50;
	
	private static int MARGIN_TOP_DENSITY_MEDIUM = 10;
	private static int MARGIN_TOP_DENSITY_HIGH = 18;
	private static int MARGIN_TOP_DENSITY_XHIGH = 25;
	private static int MARGIN_TOP_DENSITY_XXHIGH = 40;
	
	/**
	 * Shows the app icon as a clickable home button and puts the title in a custom view using
	 * Roboto Medium. The platform up indicator is turned off, so any up arrow comes from the
	 * actionbarupicon drawable itself. Home clicks reach the activity as the android.R.id.home
	 * menu item.
	 */
	public static void setupActionBarWithBackButtonAndTitle(SherlockActivity activity, String title){
		//set the bar top title
		activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar_withup));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setIcon(R.drawable.actionbarupicon);
        ImageView view = (ImageView) activity.findViewById(android.R.id.home);
        // The home ImageView may not be found under android.R.id.home, and then the padding step
        // is skipped. The padding is in raw pixels, not dp.
        if(view != null){
            view.setPadding(0, 0, 15, 0); // give 15px right padding.
        }
        
        // The custom view display must be on and the built-in title off, or the platform title
        // would show next to the inflated one.
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false); //SET TO FALSE
       LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.title_view, null);
        
       
        TextView titleView = (TextView) v.findViewById(R.id.title);
		// The typeface is loaded from assets anew on every call; nothing here caches it.
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
		titleView.setText(title);
		titleView.setTypeface(tf);
		
		// The margins go on the TextView, not on the root v. applyMargin discards whatever layout
		// params the title had from the XML.
		ActionBarUtils.applyMargin(activity, titleView);
				
		
		activity.getSupportActionBar().setCustomView(v);
	}
	
	/**
	 * Identical steps to the method above, except that it inflates the landscape layout variant.
	 */
	public static void setupActionBarWithBackButtonAndTitleAndLandscapeOverflow(SherlockActivity activity, String title){
		//set the bar top title
		activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar_withup));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setIcon(R.drawable.actionbarupicon);
        ImageView view = (ImageView) activity.findViewById(android.R.id.home);
        if(view != null){
            view.setPadding(0, 0, 15, 0); // give 15px right padding.
        }
        
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false); //SET TO FALSE
       LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.title_view_with_left_margin_for_landscape, null);
        
       
        TextView titleView = (TextView) v.findViewById(R.id.title);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
		titleView.setText(title);
		titleView.setTypeface(tf);
		
		ActionBarUtils.applyMargin(activity, titleView);
				
		
		activity.getSupportActionBar().setCustomView(v);
	}
	
	/**
	 * Title bar with no home icon and no up button. After installing the custom view, it forces
	 * the overflow button.
	 */
	public static void setupActionBarWithJustTitleAndOverflow(SherlockActivity activity, String title){
		activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar));
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setHomeButtonEnabled(false);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false); //SET TO FALSE
        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.title_view_with_left_margin, null);
        TextView titleView = (TextView) v.findViewById(R.id.title);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
		titleView.setText(title);
		titleView.setTypeface(tf);
		
		ActionBarUtils.applyMargin(activity, titleView);
		
		activity.getSupportActionBar().setCustomView(v);
		
		// Reflection sets ViewConfiguration's private static sHasPermanentMenuKey to false, so the
		// action bar shows its overflow button even on devices with a hardware menu key. Because
		// the field is static, this affects the whole process, not just this activity. Any
		// failure, such as the field being absent on a platform version, is only printed, and the
		// bar setup done above stays in place.
		try {                    
		    ViewConfiguration config = ViewConfiguration.get(activity);                  
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
        
        
	}
	
	/**
	 * Spinner bar with no title view and no applyMargin call. The adapter starts over an empty
	 * list, so the caller uses the returned spinner to fill it and to attach its own selection
	 * listener. The overflow forcing below works as in the other setup methods.
	 */
	public static Spinner setupActionBarWithSpinnerMenu(SherlockActivity activity){
		activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar));
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setHomeButtonEnabled(false);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false); //SET TO FALSE
        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View v = inflator.inflate(R.layout.spinner_view, null);
		final Spinner spinner = (Spinner) v.findViewById(R.id.actionBarSpinner);
		List<String> objects = new ArrayList<String>();
        // ArrayAdapter uses the given list as its backing store, so items added through the
        // adapter appear in the spinner.
        ArrayAdapter<String> adapt = new ArrayAdapter<String>( activity, R.layout.actionbar_spinner_item, objects);
        spinner.setAdapter( adapt );
        
		activity.getSupportActionBar().setCustomView(v);
        
        try {                    
		    ViewConfiguration config = ViewConfiguration.get(activity);                  
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
		return spinner;
	}
	
	
	
	/**
	 * Same steps as setupActionBarWithBackButtonAndTitle, with the GO background drawable instead;
	 * there is no overflow forcing here.
	 */
	public static void setupGoActionBarWithBackButtonAndTitle(SherlockActivity activity, String title){
		//set the bar top title
		activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.go_action_bar_withup));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setIcon(R.drawable.actionbarupicon);
        ImageView view = (ImageView) activity.findViewById(android.R.id.home);
        if(view != null){
            view.setPadding(0, 0, 15, 0); // give 15px right padding.
        }
        
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false); //SET TO FALSE
       LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.title_view, null);
        
       
        TextView titleView = (TextView) v.findViewById(R.id.title);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
		titleView.setText(title);
		titleView.setTypeface(tf);
		
		ActionBarUtils.applyMargin(activity, titleView);
				
		
		activity.getSupportActionBar().setCustomView(v);
	}
	
	
	
	
	//The GO Action Bar
	public static void setupGoActionBarInRest(SherlockActivity activity, String desc){
		// Rest-state GO bar. It inflates the rest layout and puts desc in the subtitle. The title
		// keeps its layout text until updateGoActionBarStringsInRest sets it. No click handling
		// for the two buttons is set here.
		activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.go_action_bar));
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setHomeButtonEnabled(false);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false); //SET TO FALSE
        ImageView view = (ImageView) activity.findViewById(android.R.id.home);
        if(view != null){
            view.setPadding(0, 0, 15, 0); // give 15px right padding.
        }
        
        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View v = inflator.inflate(R.layout.go_title_view_in_rest, null);
        TextView titleView = (TextView) v.findViewById(R.id.title);
        TextView subtitleView = (TextView) v.findViewById(R.id.subtitle);
		Typeface tf1 = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
		titleView.setTypeface(tf1);
		subtitleView.setTypeface(tf1);
		subtitleView.setText(desc);
		
		ImageButton buttonGoList = (ImageButton) v.findViewById(R.id.buttonGoList);
		ImageButton buttonPause = (ImageButton) v.findViewById(R.id.buttonPause);
		// Each button is passed to ViewUtils.expandTouchArea together with the root v and 50. This
		// happens before setCustomView, so v is not yet attached to the bar.
		ViewUtils.expandTouchArea(v, buttonGoList, 50);
		ViewUtils.expandTouchArea(v, buttonPause, 50);
        
		activity.getSupportActionBar().setCustomView(v);
		
		try {                    
		    ViewConfiguration config = ViewConfiguration.get(activity);                  
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
	}
	
	//The GO Action Bar
	public static void setupGoActionBarInPause(SherlockActivity activity){
		// Pause-state GO bar. Only the title gets the font, and only the list button goes through
		// expandTouchArea. No subtitle is looked up, and of the update methods only
		// updateGoActionBarStringsInRest needs nothing beyond a title view.
		activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.go_action_bar));
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setHomeButtonEnabled(false);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false); //SET TO FALSE
        ImageView view = (ImageView) activity.findViewById(android.R.id.home);
        if(view != null){
            view.setPadding(0, 0, 15, 0); // give 15px right padding.
        }
        
        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View v = inflator.inflate(R.layout.go_title_view_in_pause, null);
        TextView titleView = (TextView) v.findViewById(R.id.title);
		Typeface tf1 = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
		titleView.setTypeface(tf1);
		
		ImageButton buttonGoList = (ImageButton) v.findViewById(R.id.buttonGoList);
		ViewUtils.expandTouchArea(v, buttonGoList, 50);
		
		activity.getSupportActionBar().setCustomView(v);
		
		try {                    
		    ViewConfiguration config = ViewConfiguration.get(activity);                  
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Active-exercise GO bar with the title in Roboto Medium and the subtitle in Roboto Regular.
	 * Both keep their layout text until updateGoActionBarStrings or
	 * updateGoCardioActionBarStringsAndIcon fills them. Two fonts are loaded on each call.
	 */
	public static void setupGoActionBar(SherlockActivity activity){
		activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.go_action_bar));
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setHomeButtonEnabled(false);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false); //SET TO FALSE
        ImageView view = (ImageView) activity.findViewById(android.R.id.home);
        if(view != null){
            view.setPadding(0, 0, 15, 0); // give 15px right padding.
        }
        
        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View v = inflator.inflate(R.layout.go_title_view, null);
        TextView titleView = (TextView) v.findViewById(R.id.title);
        TextView subtitleView = (TextView) v.findViewById(R.id.subtitle);
		Typeface tf1 = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
		Typeface tf2 = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
		titleView.setTypeface(tf1);
		subtitleView.setTypeface(tf2);
		
		ImageButton buttonGoList = (ImageButton) v.findViewById(R.id.buttonGoList);
		ImageButton buttonPause = (ImageButton) v.findViewById(R.id.buttonPause);
		ViewUtils.expandTouchArea(v, buttonGoList, 50);
		ViewUtils.expandTouchArea(v, buttonPause, 50);
		
		activity.getSupportActionBar().setCustomView(v);
		
		try {                    
		    ViewConfiguration config = ViewConfiguration.get(activity);                  
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
	}
	
	//Update the GO action bar strings
	public static void updateGoActionBarStrings(final SherlockActivity parent, String title, String subtitle, MemberExercise exo){
		// Storing the exercise and activity statically lets the listener below act on whatever the
		// latest update stored, not on this call's values. Calling this before any setup method
		// has installed a custom view leaves nothing to update.
		currentExo = exo;
		currentActivity = parent;
		View v = parent.getSupportActionBar().getCustomView();
		//when we click here, we will about to view the exercise details 
		v.setOnClickListener(new View.OnClickListener() {
            // The whole custom view becomes clickable, and a tap opens ExerciseDetailsActivity for
            // the current exercise in GO mode. Each call replaces the previous listener.
            @Override
            public void onClick(View v) {
            
            	// Reads the static field at click time. A null exercise, or one whose
            	// TrainingExercise cannot be resolved, makes the tap do nothing.
            	MemberExercise exo = currentExo;
            	if(exo == null){
            		return;
            	}
            	
            	TrainingExercise exercise = exo.getExercise(currentActivity);
            	if(exercise == null){
            		return;
            	}
            	
            	// The summary becomes the detail screen's title extra. The intent and summary use
            	// parent, captured from the call that registered this listener, while the exercise
            	// lookup uses currentActivity.
            	String repsString = ExerciseUtils.getMemberExerciseRepsWeightSummaryNewMethod(parent, exo);
        		
        		Intent intent = new Intent(parent , ExerciseDetailsActivity.class);
        		
        		//pass the TrainingExercise object to next activity
            	intent.putExtra("com.torlano.torlano.EXERCISE_MESSAGE", exercise);
            	intent.putExtra("com.torlano.torlano.GO_MODE_MESSAGE", true);
            	intent.putExtra("com.torlano.torlano.TITLE_MESSAGE", repsString);
        		parent.startActivity(intent);
            }
        });
		// Both ids are looked up in the currently installed custom view, so that layout must
		// contain a title and a subtitle; both are set on every call.
		TextView titleView = (TextView) v.findViewById(R.id.title);
		TextView subtitleView = (TextView) v.findViewById(R.id.subtitle);
		titleView.setText(title);
		subtitleView.setText(subtitle);
	}
	
	//Update the GO action bar strings
	public static void updateGoActionBarStringsInRest(final SherlockActivity parent, String title){
		// currentExo is left unchanged. Clearing the listener means taps on the bar do nothing
		// during rest, until the next updateGoActionBarStrings call installs a new one.
		currentActivity = parent;
		View v = parent.getSupportActionBar().getCustomView();
		//no exercise details on click while resting
		v.setOnClickListener(null);
		TextView titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText(title);
	}
	
	//Update the GO Cardio action bar strings
	public static void updateGoCardioActionBarStringsAndIcon(final SherlockActivity parent, String title, String subtitle, MemberExercise exo){
		// Updates the texts and shared state but registers no listener. A listener set earlier by
		// updateGoActionBarStrings stays and now opens the exercise stored here; after a rest
		// update, none is present.
		currentExo = exo;
		currentActivity = parent;
		View v = parent.getSupportActionBar().getCustomView();
		TextView titleView = (TextView) v.findViewById(R.id.title);
		TextView subtitleView = (TextView) v.findViewById(R.id.subtitle);
		titleView.setText(title);
		subtitleView.setText(subtitle);
	}
	
	//The GO Action Bar
		public static void setupAlternateGoActionBar(final SherlockActivity activity){
			// Alternate GO bar. The pause button is made INVISIBLE, which hides it but keeps its
			// space in the layout, unlike GONE. Only the list button goes through expandTouchArea,
			// and only the title gets the font.
			activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.go_action_bar));
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
	        activity.getSupportActionBar().setHomeButtonEnabled(false);
	        
	        ImageView view = (ImageView) activity.findViewById(android.R.id.home);
	        if(view != null){
	            view.setPadding(0, 0, 15, 0); // give 15px right padding.
	        }
	        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
	        activity.getSupportActionBar().setDisplayShowTitleEnabled(false); //SET TO FALSE
	        
	        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        View v = inflator.inflate(R.layout.go_alternate_title_view, null);
	        TextView titleView = (TextView) v.findViewById(R.id.title);
			Typeface tf1 = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
			ImageButton buttonGoList = (ImageButton) v.findViewById(R.id.buttonGoList);
			ImageButton buttonPause = (ImageButton) v.findViewById(R.id.buttonPause);
			
			buttonPause.setVisibility(View.INVISIBLE); //hide the pause button
			ViewUtils.expandTouchArea(v, buttonGoList, 50);
			
			titleView.setTypeface(tf1);
			
			activity.getSupportActionBar().setCustomView(v);
			
			try {                    
			    ViewConfiguration config = ViewConfiguration.get(activity);                  
			    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			    if(menuKeyField != null) {
			        menuKeyField.setAccessible(true);
			        menuKeyField.setBoolean(config, false);
			    }
			} catch (Exception ex) { 
				ex.printStackTrace();
			}
			
			
		}

    /**
     * Picks pixel margins from the screen's density bucket and sets them on v through new
     * wrap_content RelativeLayout params, replacing any params v had. For example, densityDpi 240
     * (DENSITY_HIGH) gives left 20 and top 18, and 480 gives 50 and 40. A value without a case,
     * such as 213 or 640, falls to the medium pair of 10 and 10.
     */
    public static void applyMargin(SherlockActivity activity, View v) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        int leftMargin=0;
        int topMargin=0;
        switch(dm.densityDpi)
        {
            case DisplayMetrics.DENSITY_MEDIUM://160
                leftMargin = MARGIN_LEFT_DENSITY_MEDIUM;
                topMargin = MARGIN_TOP_DENSITY_MEDIUM;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                leftMargin= MARGIN_LEFT_DENSITY_HIGH;
                topMargin= MARGIN_TOP_DENSITY_HIGH;
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                leftMargin = MARGIN_LEFT_DENSITY_XHIGH;
                topMargin = MARGIN_TOP_DENSITY_XHIGH;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                leftMargin = MARGIN_LEFT_DENSITY_XXHIGH;
                topMargin = MARGIN_TOP_DENSITY_XXHIGH;
                break;
            default:
                leftMargin = MARGIN_LEFT_DENSITY_MEDIUM;
                topMargin = MARGIN_TOP_DENSITY_MEDIUM;
                break;
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A new LayoutParams starts with zero margins, so lp.topMargin + topMargin equals
        // topMargin, and right and bottom stay 0.
        lp.setMargins(leftMargin, lp.topMargin+topMargin, lp.rightMargin, lp.bottomMargin);
        v.setLayoutParams(lp);
    }
}

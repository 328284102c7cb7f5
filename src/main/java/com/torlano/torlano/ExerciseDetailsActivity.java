/*
 * Shows one training exercise passed in through the launching Intent: its title in the action bar,
 * its description in a scrolling text view, and a GIF animation in an image area as tall as the
 * screen is wide. onCreate reads the extras, sets up the action bar and the views, then starts the
 * animation. onDestroy stops the animation and frees its images. The options menu shows a video
 * action only when the exercise has a non-empty video string. Tapping that action pulls a URL out
 * of the string and opens it with ACTION_VIEW.
 */
package com.torlano.torlano;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TextUtils;
import com.google.analytics.tracking.android.MapBuilder;

@SuppressLint("NewApi")
public class ExerciseDetailsActivity extends SherlockActivity
{
	/**
	 * Intent extra key for the Serializable TrainingExercise; when it is absent, onCreate sets up
	 * nothing beyond the layout.
	 */
	public final static String EXERCISE_MESSAGE = "com.torlano.torlano.EXERCISE_MESSAGE";
	public final static String TITLE_MESSAGE = "com.torlano.torlano.TITLE_MESSAGE";
	/**
	 * Intent extra key for the boolean go-mode flag; getBoolean yields false when the key is
	 * missing.
	 */
	public final static String GO_MODE_MESSAGE = "com.torlano.torlano.GO_MODE_MESSAGE";
	
	TrainingExercise exercise;
	ImageView imageViewExo;
	GifAnimation gifAnimation;
	boolean duringGoMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_details);
		
		// A null exercise skips all setup, leaves gifAnimation null for onDestroy, and makes
		// onCreateOptionsMenu inflate nothing.
		exercise = (TrainingExercise) getIntent().getSerializableExtra(EXERCISE_MESSAGE);
		if(exercise != null)
		{
			String title = "";
			// The two-argument getString with a default only exists from API 12; older releases
			// use the one-argument form, which returns null for a missing key, and the check below
			// handles that null.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
			{
				title = getIntent().getExtras().getString(TITLE_MESSAGE, "");
			}
			else
			{
				title = getIntent().getExtras().getString(TITLE_MESSAGE);
			}
			// A missing or empty title falls back to the exercise name.
			if(title == null || title.length() == 0)
				title = exercise.getName();
			
			duringGoMode = getIntent().getExtras().getBoolean(GO_MODE_MESSAGE);
			if(duringGoMode)
			{
				ActionBarUtils.setupGoActionBarWithBackButtonAndTitle(this, title);
				// In go mode the hardware volume keys adjust the music stream while this screen is
				// in front.
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}
			else
				ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, title);
			
			Display display = getWindowManager().getDefaultDisplay();
			int width;
			// Display.getRealSize appeared in API 17; on older releases the call throws
			// NoSuchMethodError, which is caught to fall back to getWidth.
			try
			{
				Point size = new Point();
				display.getRealSize(size);
				width = size.x;
			}
			catch(NoSuchMethodError err)
			{
				width = display.getWidth();  // Deprecated
			}
			
			// Set custom font
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Verdana.ttf");
			TextView textViewDesc = (TextView) findViewById(R.id.textViewDescription);
			textViewDesc.setTypeface(tf);
			
			textViewDesc.setMovementMethod(new ScrollingMovementMethod());

			imageViewExo = (ImageView) findViewById(R.id.imageViewExercise);
			ViewGroup.LayoutParams params = imageViewExo.getLayoutParams();
			// The height is set to the display width in pixels, so a 720 px wide screen gives a
			// 720 px tall image area.
			params.height = width;
			
			String description = exercise.getDescription();
			if(description == null)
				description = getResources().getString(R.string.no_description_available);
			textViewDesc.setText(TextUtils.prepareServerStringForDisplay(description));

			// Must run after imageViewExo is assigned, because GifAnimation draws into that view.
			loadAnimation();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		// Sets the screen name on the shared tracker so the screen view sent next is recorded as
		// "TrainingExercise".
		TorlanoApplication.getGaTracker().set("&cd", "TrainingExercise");

		// Send a screen view.
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(gifAnimation != null)
		{
			gifAnimation.stopAnimation();
			gifAnimation.freeImages();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu _menu)
	{
		// A final copy lets the anonymous click listener below capture the exercise.
		final TrainingExercise exo = exercise;
		
		if(exercise != null)
		{
			if(exercise.getVideo() != null && exercise.getVideo().length() > 0)
			{
		        getSupportMenuInflater().inflate(R.menu.exercise_details, _menu);
		
		        // Set a click listener for the video menu custom action view
		        MenuItem video = _menu.findItem(R.id.action_video);
		        View menu_view = video.getActionView();
		
		        View actionItem = menu_view.findViewById(R.id.action_go_video_button);
		        actionItem.setOnClickListener(new View.OnClickListener()
		        {
		            @Override
		            public void onClick(View view)
		            {
		    			String video_url = exo.getVideo();
		    			int offset = video_url.indexOf("src=\"");
		    			if(offset != -1)
		    			{
		    				video_url = video_url.substring(offset + 5);
		    				
		    				int endOffset = video_url.indexOf("\"");
		    				if(endOffset != -1)
		    					video_url = video_url.substring(0, endOffset);
		    			}
		    			if(video_url.contains("http://www.youtube.com/"))
		    			{
		    				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video_url));
		    				startActivity(intent);
		    			}
		            }
		        });
			}
			else
				getSupportMenuInflater().inflate(R.menu.exercise_details_novideo, _menu);
		}
		
		// Returning true shows the menu even when nothing was inflated.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean res = false;
		
		switch(item.getItemId())
		{
			// The home item is the back button set up by ActionBarUtils; it closes this screen.
			case android.R.id.home:
				finish();
				res = true;
				break;
				
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		
		return res;
    }
	
	private void loadAnimation()
	{
		gifAnimation = new GifAnimation(this, imageViewExo, exercise);
		gifAnimation.loadImages(exercise);
		gifAnimation.beginAnimation();
	}
}

/*
 * Plays a set of exercise images in an ImageView as a looping slideshow. loadIcon and loadImages
 * fetch up to four thumbnails, each from app resources, local storage or a background download,
 * and insert them by index into goImageList, showing the cover image at once. beginAnimation shows
 * the current frame and schedules a one-shot Timer whose tick returns to the UI thread and calls
 * changeImage, which advances the index and schedules the next tick. isAnimationContinue and
 * currentTimer are shared by these steps, and stopAnimation or refresh clear the flag so pending
 * ticks do nothing.
 */
package com.torlano.torlano;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.torlano.torlano.utils.ImageCache;
import com.torlano.torlano.utils.ImageUtils;
import com.torlano.torlano.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GifAnimation implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient fields are not serialized, so after deserialization imageInterface, context and
	 * currentTimer are null; refresh supplies a new ImageView.
	 */
	private transient ImageView imageInterface;
	/**
	 * Frames in display order; index 0 is the cover when thumbnail 1 exists.
	 */
	private List<DrawableContainer> goImageList;
	private transient Context context;
	

	/**
	 * Position of the frame on screen; stopAnimation resets it to 0, refresh keeps it.
	 */
	private int currentImageIndex;
	private int iconExoIndex;
	/**
	 * True while a tick sequence is active; beginAnimation will not start a second one while it is
	 * set.
	 */
	private boolean isAnimationContinue;
	
	private DrawableContainer iconAnim;
	private transient Timer currentTimer;
	
	public GifAnimation(Context currentContext, ImageView anImageInterface, TrainingExercise trainingExercise)
	{
		imageInterface = anImageInterface;
		context = currentContext;
		
		currentImageIndex = 0;
		iconExoIndex= 0;
		isAnimationContinue = false;
		
		goImageList = new ArrayList<DrawableContainer>();
	}
	
	public DrawableContainer getIcon()
	{
		
		// Returns iconAnim when set, else the frame at iconExoIndex, or null when that index is
		// not inside the list, e.g. while nothing has loaded yet.
		return ((iconAnim != null) ? iconAnim : ((iconExoIndex < goImageList.size()) ? goImageList.get(iconExoIndex) : null));
	}
	
	public GifAnimation loadImage(DrawableContainer newImage, int index, boolean isIcon)
	{
		 
		// Insertion is only allowed at an index no greater than the current size: with an empty
		// list only index 0 is accepted, and with frames 0 and 1 loaded an image for index 3 is
		// ignored.
		if (newImage != null && goImageList.size() >= index)
		{
			goImageList.add(index, newImage);
	
			if (isIcon) //Must draw icon when first image loaded (or only image)
			{
				// When the cover is the first image inserted, at index 0, this records 0.
				iconExoIndex = goImageList.size() - 1;
				imageInterface.setImageDrawable(newImage.getDrawable()); 
			}
			
		}
		
		return this;
	}
	
	public boolean beginAnimation()
	{
		//If an animation is already running, nothing is restarted
		if (!isAnimationContinue && goImageList != null && goImageList.size() > 0)
		{
			DrawableContainer currentImage = goImageList.get(currentImageIndex); 
			isAnimationContinue = true;
			
			if (imageInterface != null)
				imageInterface.setImageDrawable(currentImage.getDrawable());
    		
    		scheduleNextChangeImage();
		}
		
		return isAnimationContinue;
	}
	
	public boolean beginAnimationWithTransition()
	{
		return beginAnimation();
	}
	
	private void changeImage()
	{
		if (isAnimationContinue)
		{
			// Runs from onPostExecute on the UI thread, the same thread that inserts frames, so
			// the list and the view are not touched concurrently by the two.
			currentImageIndex = ListUtils.getNextIndex(goImageList, currentImageIndex); 
			DrawableContainer tmpImage = goImageList.get(currentImageIndex);
			    		
    		if (imageInterface != null)
    			imageInterface.setImageDrawable(tmpImage.getDrawable());
    		
    		// With a single frame no further tick is scheduled, but the flag stays set, so
    		// beginAnimation cannot restart until stopAnimation or refresh clears it.
    		if (goImageList.size() > 1)
    			scheduleNextChangeImage();
		}
	}
	
	private void scheduleNextChangeImage()
	{
		long period;
		
		// Fewer frames get a longer delay: two frames at 1300 ms and four at 650 ms both take 2600
		// ms per full cycle, while three take 1950 ms.
		if (goImageList.size() <= 2)
    		period = 1300;
    	else
    		period = 650;
		
		// Each tick uses a new one-shot Timer, cancelled once it fires, so the sequence continues
		// only while changeImage() keeps rescheduling. Clearing isAnimationContinue makes the
		// pending tick do nothing, and a tick whose Timer is no longer the current one is dropped.
		final Timer timer = new Timer();
		currentTimer = timer;
		
		timer.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				timer.cancel();
				//Go back to the UI thread to change the image
		    	new AsyncTask<Void, Void, Void>()
	    		{
	    			@Override
	    			protected Void doInBackground(Void... arg0) 
	    			{
	    				return null;
	    			}

	    			@Override
	    			protected void onPostExecute(Void result) 
	    			{
	    				// A stop followed by a new beginAnimation before this tick fires replaces
	    				// currentTimer, so the old tick is discarded here instead of advancing the
	    				// frame a second time.
	    				if (currentTimer == timer)
	    					changeImage();
	    			}
	    		}.execute();
			}
		}, period);
	}

	public void freeImages()
	{
		for(DrawableContainer aDrawable : goImageList)
		{
		}
		
		goImageList.removeAll(goImageList);
	}

	public void stopAnimation()
	{
		isAnimationContinue = false;
		// Resetting the index makes the next beginAnimation start again from the first frame.
		currentImageIndex = 0;
	}
	
	/**
	 * This is for a view recreated after configuration change or deserialization. Clearing the
	 * flag lets beginAnimation() start again, and any tick still pending does nothing, even once
	 * a new animation has begun.
	 */
	public void refresh(ImageView newImageInterface)
	{
		// The old ImageView is replaced; the frame index is kept, so a restart resumes from the
		// frame shown before.
		imageInterface = newImageInterface;
		isAnimationContinue = false;
	}
	
	/**
	 * Loads only thumbnail 1, as the cover at index 0, without the other frames.
	 */
	public void loadIcon(TrainingExercise trainingExercise)
	{
		
		if (trainingExercise.getFile_thumbnail_1() != null && trainingExercise.getFile_thumbnail_1().length() > 0)
		{
			loadImage(Constants.EXERCISE_IMAGE_1, trainingExercise.getFile_thumbnail_1(), WebServicesConfig.EXERCISE_IMAGE_URL_1,  0, true);
		}
	}
	
	/**
	 * Thumbnails 1 to 4 go to indices 0 to 3, each only when its name is non-empty, and only
	 * thumbnail 1 is shown as the cover. Because of the index rule in loadImage, if thumbnail 2 is
	 * empty, thumbnail 3 asks for index 2 in a list of size 1 and is skipped.
	 */
	public void loadImages(TrainingExercise trainingExercise)
	{
		
		if (trainingExercise.getFile_thumbnail_1() != null && trainingExercise.getFile_thumbnail_1().length() > 0)
		{
			loadImage(Constants.EXERCISE_IMAGE_1, trainingExercise.getFile_thumbnail_1(), WebServicesConfig.EXERCISE_IMAGE_URL_1,  0, true);
		}
		
		if (trainingExercise.getFile_thumbnail_2() != null && trainingExercise.getFile_thumbnail_2().length() > 0)
		{
			loadImage(Constants.EXERCISE_IMAGE_2, trainingExercise.getFile_thumbnail_2(), WebServicesConfig.EXERCISE_IMAGE_URL_2,  1, false);
		}
		
		if (trainingExercise.getFile_thumbnail_3() != null && trainingExercise.getFile_thumbnail_3().length() > 0)
		{
			loadImage(Constants.EXERCISE_IMAGE_3, trainingExercise.getFile_thumbnail_3(), WebServicesConfig.EXERCISE_IMAGE_URL_3,  2, false);
		}
		
		if (trainingExercise.getFile_thumbnail_4() != null && trainingExercise.getFile_thumbnail_4().length() > 0)
		{
			loadImage(Constants.EXERCISE_IMAGE_4, trainingExercise.getFile_thumbnail_4(), WebServicesConfig.EXERCISE_IMAGE_URL_4,  3, false);
		}
	}
	
	//Looks for the image in the app resources, then on disk, and downloads it otherwise
	@SuppressWarnings("deprecation")
	private void loadImage(String fileTag, String fileName, String downloadURL, int index, boolean isCover)
	{

		// The key is the tag followed by the file name; the same key is used for the resource
		// lookup, the storage lookup and the download.
		Drawable tmpImage = ImageUtils.getDrawableFromResources(context, fileTag + fileName);
		
		if (tmpImage != null)
		{
			loadImage(new DrawableContainer(tmpImage, fileTag + fileName, DrawableContainer.ORIGIN_RESOURCES), index, isCover);
		}
		else
		{
			tmpImage = ImageCache.loadImageFromStorage(context, fileTag + fileName);
			  
			if (tmpImage != null)
			{
				loadImage(new DrawableContainer(tmpImage, fileTag + fileName, DrawableContainer.ORIGIN_DOWNLOAD), index, isCover);
			}
			else
			{
				// Resource and storage hits insert synchronously, in the order loadImages calls
				// them; downloads finish later and in any order, and a result whose index is past
				// the list size at that moment is ignored.
				new AsyncTask<Void, Void, Drawable>()
	    		{ 
					@Override
					protected Drawable doInBackground(Void... arg0) 
					{
						// The URL is the base URL, the file name and a size-dependent suffix from
						// ImageUtils; the task runs on ImageCache.DownloadImageExecutor rather
						// than the default executor.
						return ImageCache.downloadImage(context, downloadURL + fileName + ImageUtils.getAppropriateSizeURL(context), fileTag + fileName);
					}
					
					@Override
					protected void onPostExecute(Drawable result) 
					{
						// onPostExecute runs on the UI thread, so the insertion and any cover
						// update happen there.
						loadImage(new DrawableContainer(result, fileTag + fileName, DrawableContainer.ORIGIN_DOWNLOAD), index, isCover);
					}
	    		}.executeOnExecutor(ImageCache.DownloadImageExecutor, (Void[]) null);
			}
		}
		
	}
	
}

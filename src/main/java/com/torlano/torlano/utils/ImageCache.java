/*
 * Downloads images from URLs, decodes them into Drawables and keeps a PNG copy in the app's
 * private files directory. loadImageFromStorage reads those copies back by file name. Download and
 * save failures are printed and become null or false results instead of exceptions. The shared
 * executor offers a fixed pool of 15 threads for running downloads off the main thread.
 */
package com.torlano.torlano.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageCache {
	
	/**
	 * Core and maximum size are both 15 and the queue is unbounded, so extra tasks wait instead of
	 * being rejected or adding threads.
	 */
	public static final ThreadPoolExecutor DownloadImageExecutor = new ThreadPoolExecutor(15, 15, 15L, TimeUnit.SECONDS, 
			new LinkedBlockingDeque<Runnable>());
	
	public static Drawable loadImageFromStorage(Context context, String fileName)
	{	
		return Drawable.createFromPath(getFullPath(context, fileName));
	}
	
	public static boolean saveToInternalStorage(Context context, Drawable dw, String fileName){
	
		//convert to bitmap
	    Bitmap bm = ImageUtils.drawableToBitmap(dw);
	    return saveToInternalStorage(context, bm, fileName);
	}
	
    private static boolean saveToInternalStorage(Context context, Bitmap bitmapImage, String fileName){
    	FileOutputStream fos = null;
    	boolean success = false;
        try 
        {
            fos = new FileOutputStream(getFullPath(context, fileName));
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
             try {
                 if(fos!=null)fos.close();
            } catch (IOException e) {
                 e.printStackTrace();
            }
        }
        return success;
    }
	
	
	public static Drawable downloadImage(Context context, String urlStr, String cacheFileName){
		Drawable res = null;
		try {
			URL url = new URL(urlStr);
			URLConnection connection = url.openConnection();
			connection.setUseCaches(true);
			try (InputStream in = (InputStream) connection.getContent()) {
				res = Drawable.createFromStream(in,null);
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	
		if(res != null){
			// The cache copy is written only when decoding succeeded. A failed save is ignored,
			// and the downloaded image is still returned.
			ImageCache.saveToInternalStorage(context, res, cacheFileName);
		}
		return res;
	}
	
    private static String getFullPath(Context context, String fileName){
         return context.getFileStreamPath(fileName).getPath();
    } 
}

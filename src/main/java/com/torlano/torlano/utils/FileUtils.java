package com.torlano.torlano.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.util.concurrent.Executor;

/**
 * Same storage and download scheme as ImageCache and GifAnimation: the file is
 * getFileStreamPath(tag + fileName), the address baseUrl + fileName + getAppropriateSizeURL.
 */
public class FileUtils {

	public static final Executor DownloadImageExecutor = ImageCache.DownloadImageExecutor;

	/**
	 * "squat.png" gives "squat"; a name without extension is returned as it is.
	 */
	public static String removeExtension(String fileName) {
		if (fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		int slash = fileName.lastIndexOf('/');
		return dot > 0 && dot > slash + 1 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * Null when the file is missing or can't be decoded.
	 */
	public static Bitmap loadImageFromStorage(Context ctx, String tag, String fileName) {
		try {
			Drawable d = ImageCache.loadImageFromStorage(ctx, tag + fileName);
			return d != null ? ImageUtils.drawableToBitmap(d) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Blocks on the network: background threads only. Null on any failure.
	 */
	public static Bitmap downloadAndSaveBitmap(Context ctx, String baseUrl, String tag, String fileName) {
		Drawable d = ImageCache.downloadImage(ctx, baseUrl + fileName + ImageUtils.getAppropriateSizeURL(ctx), tag + fileName);
		return d != null ? ImageUtils.drawableToBitmap(d) : null;
	}

	/**
	 * Decodes the drawable subsampled by a power of two while it stays at least the requested
	 * size. A width or height of 0 or less (view not laid out yet) decodes it at full size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
				inSampleSize *= 2;
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}

package com.torlano.torlano.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class ImageUtils {

	/**
	 * 0 is transparent, 100 opaque; values outside are clamped.
	 */
	public static void setImageViewAlpha(ImageView imageView, int percent) {
		if (imageView == null)
			return;
		int p = Math.max(0, Math.min(100, percent));
		imageView.setAlpha(p / 100f);
	}

	/**
	 * The bundled drawable named after the file without its extension ("exo1fsquat.png" looks up
	 * "exo1fsquat"); null when there is none.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawableFromResources(Context ctx, String name) {
		if (ctx == null || name == null || name.length() == 0)
			return null;
		int resID = ctx.getResources().getIdentifier(FileUtils.removeExtension(name), "drawable", ctx.getPackageName());
		if (resID == 0)
			return null;
		try {
			return ctx.getResources().getDrawable(resID);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/**
	 * Query string appended to an image address, naming the screen density bucket:
	 * "?size=ldpi", "?size=mdpi", "?size=hdpi", "?size=xhdpi", "?size=xxhdpi" or "?size=xxxhdpi".
	 */
	public static String getAppropriateSizeURL(Context ctx) {
		int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
		String size;
		if (dpi <= DisplayMetrics.DENSITY_LOW)
			size = "ldpi";
		else if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
			size = "mdpi";
		else if (dpi <= DisplayMetrics.DENSITY_HIGH)
			size = "hdpi";
		else if (dpi <= DisplayMetrics.DENSITY_XHIGH)
			size = "xhdpi";
		else if (dpi <= DisplayMetrics.DENSITY_XXHIGH)
			size = "xxhdpi";
		else
			size = "xxxhdpi";
		return "?size=" + size;
	}

	/**
	 * The drawable's own bitmap when it has one, else the drawable drawn at its intrinsic size
	 * (1x1 at least).
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();

		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}

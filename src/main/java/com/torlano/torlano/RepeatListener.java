package com.torlano.torlano;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks once when pressed, then again after initialInterval ms and every
 * normalInterval ms while the view is held down. It consumes the touch, so the view's own click
 * handling does not add a second click.
 */
public class RepeatListener implements View.OnTouchListener {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int initialInterval;
	private final int normalInterval;
	private final View.OnClickListener clickListener;
	private View downView;

	private final Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			if (downView == null) {
				return;
			}
			handler.postDelayed(this, normalInterval);
			clickListener.onClick(downView);
		}
	};

	public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
		if (clickListener == null) {
			throw new IllegalArgumentException("null click listener");
		}
		if (initialInterval < 0 || normalInterval < 0) {
			throw new IllegalArgumentException("negative interval");
		}
		this.initialInterval = initialInterval;
		this.normalInterval = normalInterval;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				handler.removeCallbacks(repeatRunnable);
				downView = view;
				view.setPressed(true);
				handler.postDelayed(repeatRunnable, initialInterval);
				clickListener.onClick(view);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(repeatRunnable);
				view.setPressed(false);
				downView = null;
				return true;
		}
		return true;
	}
}

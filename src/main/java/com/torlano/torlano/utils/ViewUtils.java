package com.torlano.torlano.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

public class ViewUtils {

	public static void setAlpha(View view, float alpha) {
		if (view != null)
			view.setAlpha(alpha);
	}

	/**
	 * Widens the child's touch area by extraPx on each side, through a TouchDelegate on the
	 * parent (the child may be nested deeper). Callers run before the views are laid out, so the
	 * area is computed, and kept up to date, after each layout of the child. Several children of
	 * one parent each keep their area.
	 */
	public static void expandTouchArea(final View parent, final View child, final int extraPx) {
		if (parent == null || child == null)
			return;
		child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				updateTouchArea(parent, child, extraPx);
			}
		});
		if (child.getWidth() > 0)
			updateTouchArea(parent, child, extraPx);
	}

	public static Point getDisplaySize(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	private static void updateTouchArea(View parent, View child, int extraPx) {
		Rect rect = new Rect();
		child.getHitRect(rect);
		// getHitRect is in the child's parent coordinates; bring it to the delegating parent's.
		if (child.getParent() != parent) {
			if (!(parent instanceof ViewGroup) || !(child.getParent() instanceof View))
				return;
			try {
				Rect offset = new Rect();
				((ViewGroup) parent).offsetDescendantRectToMyCoords((View) child.getParent(), offset);
				rect.offset(offset.left, offset.top);
			} catch (IllegalArgumentException e) {
				// not a descendant
				return;
			}
		}
		rect.inset(-extraPx, -extraPx);

		MultiTouchDelegate delegate;
		if (parent.getTouchDelegate() instanceof MultiTouchDelegate) {
			delegate = (MultiTouchDelegate) parent.getTouchDelegate();
		} else {
			delegate = new MultiTouchDelegate(parent);
			parent.setTouchDelegate(delegate);
		}
		delegate.put(child, new TouchDelegate(rect, child));
	}

	/**
	 * Hands a touch to the first child delegate that takes it.
	 */
	private static class MultiTouchDelegate extends TouchDelegate {

		private final Map<View, TouchDelegate> delegates = new LinkedHashMap<View, TouchDelegate>();

		MultiTouchDelegate(View parent) {
			super(new Rect(), parent);
		}

		void put(View child, TouchDelegate delegate) {
			delegates.put(child, delegate);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			boolean handled = false;
			for (TouchDelegate delegate : delegates.values()) {
				// TouchDelegate moves the event to the child's coordinates: start again from the
				// parent's for each one.
				event.setLocation(x, y);
				if (delegate.onTouchEvent(event)) {
					handled = true;
					break;
				}
			}
			event.setLocation(x, y);
			return handled;
		}
	}
}

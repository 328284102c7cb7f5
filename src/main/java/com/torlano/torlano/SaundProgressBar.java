/*
 * Chains the two shorter constructors into the three-argument one, so a bar built in code or
 * inflated from a layout takes the platform's horizontal style unless another is passed, then
 * fixes its range.
 */
package com.torlano.torlano;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal, determinate progress bar (0 to 100) showing a program's progress.
 */
public class SaundProgressBar extends ProgressBar {

	public SaundProgressBar(Context context) {
		this(context, null);
	}

	public SaundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setIndeterminate(false);
		setMax(100);
	}
}

/*
 * Shows a page shipped in the APK inside a WebView, reports the screen to analytics each time it
 * becomes visible, and closes when the action-bar home item is tapped.
 */
package com.torlano.torlano;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Terms of use, read from the page shipped in the assets.
 */
public class CgViewActivity extends SherlockActivity {

	public final static String CGU_URL = "file:///android_asset/cgu.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cg_view);
		ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, getResources().getString(R.string.cgu_title));

		WebView webView = (WebView) findViewById(R.id.webViewCgu);
		webView.loadUrl(CGU_URL);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen name set on the shared tracker stays for later hits until another screen sets
		// its own.
		TorlanoApplication.getGaTracker().set("&cd", "CGU");
		TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

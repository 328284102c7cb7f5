// Stand-in for the Facebook SDK's FacebookSdk: there is no Facebook to set up, so initializing does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}

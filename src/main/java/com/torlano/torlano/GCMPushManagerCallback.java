/*
 * Callback receiving a push registration outcome: failure, or the id.
 */
package com.torlano.torlano;

interface GCMPushManagerCallback {
	
	void registrationFailure();
	void registrationSuccess(String regId);
	
}

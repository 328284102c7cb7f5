package com.torlano.torlano;

public final class BuildConfig {
	public final static boolean DEBUG = true;

}

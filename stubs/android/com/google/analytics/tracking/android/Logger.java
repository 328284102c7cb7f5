// Stand-in for Google Analytics v3's Logger: the level is accepted and nothing is logged.
package com.google.analytics.tracking.android;

public interface Logger {

	enum LogLevel {
		INFO
	}

	void setLogLevel(LogLevel level);
}

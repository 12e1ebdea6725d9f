// Stand-in for the MoPub SDK's MoPubLog (adapter event logging), written to android.util.Log.
package com.mopub.common.logging;

import android.util.Log;

import java.util.Arrays;

public class MoPubLog {

	private static final String TAG = "MoPub";

	public enum LogLevel { INFO, DEBUG }

	public enum AdapterLogEvent {
		LOAD_ATTEMPTED, LOAD_SUCCESS, LOAD_FAILED, SHOW_ATTEMPTED, SHOW_SUCCESS, SHOW_FAILED, CLICKED, CUSTOM
	}

	/** DEBUG when the "MoPub" log tag is loggable at DEBUG, else INFO. */
	public static LogLevel getLogLevel() {
		return Log.isLoggable(TAG, Log.DEBUG) ? LogLevel.DEBUG : LogLevel.INFO;
	}

	public static void log(String adNetworkId, AdapterLogEvent event, Object... args) {
		Log.i(TAG, "[" + adNetworkId + "] " + event + " " + Arrays.toString(args));
	}
}

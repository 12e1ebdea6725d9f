// Stand-in for Amazon Mobile Ads' AdRegistration (app key, testing and logging settings).
package com.amazon.device.ads;

import android.util.Log;

public class AdRegistration {

	static final int DEFAULT_TIMEOUT = 10000;

	private static final String TAG = "AmazonAds";

	private static String sAppKey;
	private static boolean sTestingEnabled;
	private static boolean sLoggingEnabled;

	public static void setAppKey(String appKey) {
		sAppKey = appKey;
	}

	public static void enableTesting(boolean enabled) {
		sTestingEnabled = enabled;
	}

	public static void enableLogging(boolean enabled) {
		sLoggingEnabled = enabled;
	}

	public static String getVersion() {
		return "stand-in";
	}

	/** Checks a request: null when it can be served, else the reason it fails. */
	static AdError.ErrorCode request(String what, int timeout) {
		if (sLoggingEnabled) {
			Log.d(TAG, "Requesting " + what + ", timeout " + timeout + " ms, testing " + sTestingEnabled);
		}
		if (sAppKey == null || sAppKey.length() == 0) {
			return AdError.ErrorCode.REQUEST_ERROR;
		}
		// Only test ads are served here: live ads need Amazon's ad servers, which are not reachable
		if (!sTestingEnabled) {
			return AdError.ErrorCode.NETWORK_ERROR;
		}
		return null;
	}
}

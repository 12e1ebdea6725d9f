package com.bralerix.app.analytics;

import com.bralerix.android.util.Log;

/**
 * Records analytics events; here they are written to the log.
 */
public class Analytics {

	private static final String TAG = "Analytics";

	public void logEvent(AnalyticsEvent event) {
		Log.i(TAG, event.toString());
	}
}

// Stand-in for the MoPub SDK's MoPub entry point (initializeSdk).
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.logging.MoPubLog;

public class MoPub {

	/** Initializes the SDK for the configuration's ad unit and reports it on the main looper. */
	public static void initializeSdk(Context context, final SdkConfiguration configuration,
			final SdkInitializationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MoPubLog.log(configuration.getAdUnitId(), MoPubLog.AdapterLogEvent.CUSTOM, "MoPub", "SDK initialized");
				if (listener != null) {
					listener.onInitializationFinished();
				}
			}
		});
	}
}

// Stand-in for the MoPub SDK's BaseAdapterConfiguration (a network adapter's configuration).
package com.mopub.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdapterConfiguration {

	private final Map<String, String> mCachedInitializationParameters = new HashMap<>();

	public abstract String getAdapterVersion();

	public abstract String getNetworkSdkVersion();

	public abstract String getBiddingToken(Context context);

	public abstract String getMoPubNetworkName();

	public abstract void initializeNetwork(Context context, Map<String, String> configuration,
			OnNetworkInitializationFinishedListener listener);

	/** Keeps the parameters of the last request for the next network initialization. */
	public void setCachedInitializationParameters(Context context, Map<String, String> parameters) {
		mCachedInitializationParameters.clear();
		if (parameters != null) {
			mCachedInitializationParameters.putAll(parameters);
		}
	}
}

// Stand-in for the MoPub SDK's SdkConfiguration and its Builder (the app's MoPub ad unit).
package com.mopub.common;

public class SdkConfiguration {

	private final String mAdUnitId;

	private SdkConfiguration(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public static class Builder {
		private final String mAdUnitId;

		public Builder(String adUnitId) {
			mAdUnitId = adUnitId;
		}

		public SdkConfiguration build() {
			return new SdkConfiguration(mAdUnitId);
		}
	}
}

// Stand-in for the MoPub SDK's MoPubErrorCode (the error codes the adapters report).
package com.mopub.mobileads;

public enum MoPubErrorCode {
	UNSPECIFIED(1), NO_CONNECTION(2), NETWORK_NO_FILL(3), NETWORK_TIMEOUT(4), ADAPTER_CONFIGURATION_ERROR(5);

	private final int mIntCode;

	MoPubErrorCode(int intCode) {
		mIntCode = intCode;
	}

	public int getIntCode() {
		return mIntCode;
	}
}

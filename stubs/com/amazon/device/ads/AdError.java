// Stand-in for Amazon Mobile Ads' AdError and its ErrorCode (why a load failed).
package com.amazon.device.ads;

public class AdError {

	public enum ErrorCode { NO_FILL, NETWORK_ERROR, NETWORK_TIMEOUT, REQUEST_ERROR }

	private final ErrorCode mCode;

	public AdError(ErrorCode code) {
		mCode = code;
	}

	public ErrorCode getCode() {
		return mCode;
	}
}

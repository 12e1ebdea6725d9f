// Stand-in for the Facebook SDK's AccessToken (the signed-in user's token).
package com.facebook;

public class AccessToken {

	private static AccessToken sCurrent;

	private final String mToken;
	private final String mUserId;

	public AccessToken(String token, String userId) {
		mToken = token;
		mUserId = userId;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	/**
	 * Kept only in memory; the SDK also caches it.
	 */
	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		sCurrent = accessToken;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}
}

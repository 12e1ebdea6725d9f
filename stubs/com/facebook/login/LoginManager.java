// Stand-in for the Facebook SDK's LoginManager: logs in at once as FacebookStandIn's user.
package com.facebook.login;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

	private static LoginManager sInstance;

	private FacebookCallback<LoginResult> mCallback;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	/** Signs in the stand-in user (no login screen) and hands the result to the registered callback. */
	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		String userId = FacebookStandIn.getUserId();
		if (userId == null) {
			AccessToken.setCurrentAccessToken(null);
			if (mCallback != null) {
				mCallback.onError(new FacebookException("No Facebook user to log in."));
			}
			return;
		}
		AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), userId);
		AccessToken.setCurrentAccessToken(accessToken);
		if (mCallback != null) {
			mCallback.onSuccess(new LoginResult());
		}
	}
}

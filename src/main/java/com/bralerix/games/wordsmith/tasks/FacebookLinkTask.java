package com.bralerix.games.wordsmith.tasks;

import com.facebook.AccessToken;
import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.client.WordsException;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;

import java.io.IOException;

/**
 * Links the logged-in Facebook account to the player on the server, stores its id in the
 * "facebook_id" preference and syncs the Facebook friends.
 */
public class FacebookLinkTask implements Runnable {

	private static final String TAG = "FacebookLinkTask";

	private WordsmithApplication mApp;

	public FacebookLinkTask(WordsmithApplication app) {
		mApp = app;
	}

	@Override
	public void run() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		try {
			WordsUtils.getClient(mApp).linkFacebook(accessToken.getUserId(), accessToken.getToken());
		} catch (WordsException | IOException e) {
			Log.w(TAG, "Cannot link the Facebook account.", e);
			return;
		}
		WordsUtils.getPreferences(mApp).edit().putString("facebook_id", accessToken.getUserId()).commit();
		WordsmithServiceHelper.syncFacebookFriends(mApp, true);
	}
}

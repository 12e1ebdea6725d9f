package com.bralerix.games.wordsmith;

import android.app.Application;

import com.bralerix.android.util.Log;
import com.bralerix.app.analytics.Analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base application: the player's id, a background executor and analytics.
 */
public class WordsmithApplication extends Application {

	private static final String TAG = "WordsmithApplication";

	private ExecutorService mExecutorService;

	private Analytics mAnalytics;

	@Override
	public void onCreate() {
		super.onCreate();
		mExecutorService = Executors.newCachedThreadPool();
		mAnalytics = new Analytics();
		if (checkAppConflicts()) {
			Log.w(TAG, "A conflicting app is installed.");
		}
	}

	public String getPlayerId() {
		return WordsUtils.getPreferences(this).getString("player_id", null);
	}

	public ExecutorService getExecutorService() {
		return mExecutorService;
	}

	public Analytics getAnalytics() {
		return mAnalytics;
	}

	public boolean isAdSupported() {
		return false;
	}

	/**
	 * Called once the server's settings are stored.
	 */
	protected void onConfigChanged() {
	}

	/**
	 * Whether another app that conflicts with this one is installed.
	 */
	protected boolean checkAppConflicts() {
		return false;
	}
}

package com.bralerix.games.wordsmith;

import android.app.Application;
import android.content.SharedPreferences;

import com.bralerix.android.util.Log;
import com.bralerix.app.analytics.Analytics;
import com.bralerix.games.wordsmith.client.WordsException;
import com.bralerix.games.wordsmith.notify.adm.ADMUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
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
		if (getPlayerId() == null) {
			mExecutorService.execute(new Runnable() {
				@Override
				public void run() {
					if (register()) {
						ADMUtil.registerAdm(WordsUtils.getPreferences(WordsmithApplication.this), WordsmithApplication.this);
					}
				}
			});
		} else {
			ADMUtil.registerAdm(WordsUtils.getPreferences(this), this);
		}
	}

	/**
	 * Registers the device with the server: stores the player id it hands out and its settings
	 * (ints, booleans and strings by type), then calls onConfigChanged. False when it failed.
	 */
	public boolean register() {
		try {
			JSONObject answer = WordsUtils.getClient(this).register(WordsUtils.getDeviceId(this));
			SharedPreferences.Editor editor = WordsUtils.getPreferences(this).edit();
			JSONObject settings = answer.getJSONObject("settings");
			for (Iterator<String> keys = settings.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = settings.get(key);
				if (value instanceof Integer) {
					editor.putInt(key, (Integer) value);
				} else if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean) value);
				} else {
					editor.putString(key, value.toString());
				}
			}
			editor.putString("player_id", answer.getString("player_id"));
			editor.commit();
		} catch (WordsException | IOException | JSONException e) {
			Log.w(TAG, "Cannot register the device.", e);
			return false;
		}
		onConfigChanged();
		return true;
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

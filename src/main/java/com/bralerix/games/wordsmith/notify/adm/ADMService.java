/*
 * Handles Amazon Device Messaging callbacks for push delivery and token registration. onMessage
 * turns any message whose mt extra is s into an in-package SYNC broadcast that carries all the
 * original extras, and can also queue a remote debug log. onRegistered and onUnregistered both go
 * through sendRegistration. It reports the token, or null, to the game server only when
 * isRegistrationModified finds it changed or the last report is older than EXPIRE_TIME. After the
 * server call succeeds, the report is recorded in a private preferences file.
 */
package com.bralerix.games.wordsmith.notify.adm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.client.WordsClient;
import com.bralerix.games.wordsmith.tasks.RemoteLogTask;

/**
 * Service responsible for handling messages coming from ADM.
 */
public class ADMService extends ADMMessageHandlerBase {

	/**
	 * Four hours in milliseconds: 1000 × 60 × 60 × 4 = 14,400,000.
	 */
	private static final long EXPIRE_TIME = 1000l * 60 * 60 * 4; // 4 hrs

	public static final String TAG = "ADMService";

	public static final String REGISTRATION_ID = "registrationId";

	public static final String REGISTRATION_TIME = "registrationTime";

	public static final String PREFS_FILE = ADMService.class.getName() + ".prefs";

	public ADMService() {
		super("ADMService");
	}

	@Override
	protected void onMessage(final Intent intent) {
		Context context = getApplicationContext();

		if (intent == null || intent.getExtras() == null) {
			Log.e(TAG, "Received message from adm without any extras. " + intent);
			return;
		}

		String type = intent.getExtras().getString("mt");

		String pushId = intent.getExtras().getString("i");
		String debug = intent.getExtras().getString("debug");

		if (debug != null) {
			WordsmithApplication app = (WordsmithApplication) getApplication();
			RemoteLogTask logTask = new RemoteLogTask(context).info("admDebug", "Received notification pushId=" + pushId, null);
			app.getExecutorService().submit(logTask);
		}

		if (type != null && type.equals("s")) {

			Intent syncIntent = new Intent("com.bralerix.games.wordsmith.SYNC");

			// Limiting the broadcast to this package keeps the sync intent from reaching receivers
			// in other apps.
			syncIntent.setPackage(context.getPackageName());

			syncIntent.putExtras(intent.getExtras());

			context.sendBroadcast(syncIntent);
		}
	}

	@Override
	protected void onRegistrationError(final String error) {
		Log.i(TAG, "onRegistrationError " + error);
	}

	@Override
	protected void onRegistered(final String registration) {
		Log.i(TAG, "onRegistered " + registration);

		sendRegistration(registration);
	}

	@Override
	protected void onUnregistered(final String registration) {
		Log.i(TAG, "onUnregistered " + registration);

		sendRegistration(null);
	}

	private void sendRegistration(String registration) {
		if (isRegistrationModified(registration)) {
			WordsClient client = WordsUtils.getClient(getApplicationContext());

			String deviceId = WordsUtils.getDeviceId(getApplicationContext());

			try {
				client.pushRegister("adm", registration, deviceId);
				// Only reached if pushRegister does not throw, so a failed upload leaves the
				// stored state unchanged and the next callback retries.
				onRegistrationComplete(registration);
			} catch (Exception e) {
				Log.w(TAG, "Unable to register push token on server.", e);
			}
		}
	}

	private void onRegistrationComplete(String registration) {
		SharedPreferences sp = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

		if (registration != null) {
			sp.edit().putString(REGISTRATION_ID, registration).putLong(REGISTRATION_TIME, System.currentTimeMillis()).commit();
		} else {
			sp.edit().remove(REGISTRATION_ID).putLong(REGISTRATION_TIME, System.currentTimeMillis()).commit();
		}
	}

	private boolean isRegistrationModified(String registrationId) {
		SharedPreferences sp = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

		String lastId = sp.getString(REGISTRATION_ID, null);

		// Any difference between the stored id and the new one, including null versus non-null,
		// forces a resend.
		if (lastId == null ? registrationId != null : !lastId.equals(registrationId)) {
			return true;
		}

		// Example: an id reported at time T is skipped if it arrives again at T+3h but resent at
		// T+5h. With no stored time, the default of 0 makes it count as expired.
		return sp.getLong(REGISTRATION_TIME, 0) + EXPIRE_TIME < System.currentTimeMillis();
	}

}

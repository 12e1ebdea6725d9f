/*
 * Starts ADM registration or unregistration for this device. Results arrive asynchronously through
 * the ADMService callbacks, which then report the token, or its removal, to the game server.
 */
package com.bralerix.games.wordsmith.notify.adm;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.device.messaging.ADM;
import com.bralerix.android.util.Log;

public class ADMUtil {

	public static final String TAG = "ADMUtil";

	public static void registerAdm(SharedPreferences prefs, Context context) {
		ADM admHelper = new ADM(context);
		if (!admHelper.isSupported()) {
			Log.w(TAG, "ADM is not supported.");
		}

		admHelper.startRegister(); // logic for this handled by ADMService
	}

	public static void unregisterAdm(SharedPreferences prefs, Context context) {
		ADM admHelper = new ADM(context);
		admHelper.startUnregister(); // logic for this handled by ADMService
	}
}

// Stand-in for Amazon Device Messaging's ADM: registers the app for push; the registration id is made on the device and kept until unregistering.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

	static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private final Context mContext;
	private final SharedPreferences mPrefs;

	public ADM(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
	}

	public boolean isSupported() {
		return true;
	}

	/**
	 * Hands the app's registration id to its ADMMessageReceiver.
	 */
	public void startRegister() {
		String registrationId = mPrefs.getString(EXTRA_REGISTRATION_ID, null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			mPrefs.edit().putString(EXTRA_REGISTRATION_ID, registrationId).commit();
		}
		send(EXTRA_REGISTRATION_ID, registrationId);
	}

	/**
	 * Drops the registration id and hands its removal to the app's ADMMessageReceiver.
	 */
	public void startUnregister() {
		String registrationId = mPrefs.getString(EXTRA_REGISTRATION_ID, null);
		mPrefs.edit().remove(EXTRA_REGISTRATION_ID).commit();
		send(EXTRA_UNREGISTERED, registrationId);
	}

	private void send(String name, String value) {
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent.addCategory(mContext.getPackageName()).putExtra(name, value));
	}
}

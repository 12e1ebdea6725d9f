// Stand-in for OneSignal 3's NotificationExtenderService: the app's service that gets a pushed notification (extra "json_payload") and may change it before it shows.
package com.onesignal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {

	public static class OverrideSettings {
		public NotificationCompat.Extender extender;
	}

	private static int sNextId = 1;

	private OSNotificationReceivedResult mResult;

	public NotificationExtenderService() {
		super("NotificationExtenderService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			mResult = new OSNotificationReceivedResult(new JSONObject(intent.getStringExtra("json_payload")));
		} catch (JSONException e) {
			return;
		}
		if (!onNotificationProcessing(mResult)) {
			displayNotification(new OverrideSettings());
		}
	}

	/**
	 * True when the app showed the notification itself.
	 */
	protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

	/**
	 * Posts the notification, changed by the settings' extender.
	 */
	protected void displayNotification(OverrideSettings overrideSettings) {
		OSNotificationPayload payload = mResult.payload;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(payload.channelId, payload.channelId,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, payload.channelId)
				.setSmallIcon(getApplicationInfo().icon).setContentTitle(payload.title).setContentText(payload.body)
				.setAutoCancel(true);
		if (overrideSettings.extender != null) {
			builder = overrideSettings.extender.extend(builder);
		}
		// Notification ids here count up from 1 for the whole process, and displayNotification
		// returns nothing. In OneSignal 3 it returns an OSNotificationDisplayedResult that carries
		// the Android notification id.
		manager.notify(sNextId++, builder.build());
	}
}

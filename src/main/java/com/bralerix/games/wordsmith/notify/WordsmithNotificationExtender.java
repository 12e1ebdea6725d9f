/*
 * Customizes how OneSignal push notifications are built before display. On releases before Android
 * O, onNotificationProcessing pulls an oth_chnl value out of the raw JSON payload. It then
 * installs a NotificationCompat.Extender that copies selected payload fields into the notification
 * extras and, for the game_play value only, applies the user's sound, vibration and LED
 * preferences. It displays the notification itself and returns true so the library does not show
 * its own version.
 */
package com.bralerix.games.wordsmith.notify;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.bralerix.android.util.HttpUtils;
import com.bralerix.games.wordsmith.R;
import com.bralerix.games.wordsmith.WordsUtils;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extension of the default Notification handler to provide custom
 * notifications.
 */
public class WordsmithNotificationExtender extends NotificationExtenderService {

	private static final Logger log = LoggerFactory
			.getLogger(WordsmithNotificationExtender.class);

	@Override
	protected boolean onNotificationProcessing(final OSNotificationReceivedResult receivedResult) {
		OverrideSettings overrideSettings = new OverrideSettings();

		String othChnl = null;
		// From Android O onward othChnl stays null, so the preference block below never runs and
		// alerting is left to the notification channel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			try {
				if (receivedResult.payload.rawPayload != null && receivedResult.payload.rawPayload.contains("oth_chnl")) {
					// Kinda hacky but this should do the trick to be able to
					// re-apply notification settings when the platform does not
					// support channels
					JSONObject json = HttpUtils.parseJSON(receivedResult.payload.rawPayload);
					othChnl = WordsUtils.trimToNull(json.optString("oth_chnl"));
				}
			} catch (Exception e) {
				// A parse failure only leaves othChnl null; the notification is still displayed,
				// just without preference handling.
				log.warn("Unable to parse out channel id.", e);
			}
		}

		final String androidChannelId = othChnl;

		overrideSettings.extender = new NotificationCompat.Extender() {

			@Override
			public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
				// add our extras back
				addExtras(receivedResult, builder);

				// setup some sound and stuff.
				if ("game_play".equals(androidChannelId)) {
					applyNotificationPrefs(builder);
				}

				return builder;
			}
		};

		displayNotification(overrideSettings);

		return true;
	}

	private void applyNotificationPrefs(final NotificationCompat.Builder builder) {
		SharedPreferences prefs = getSharedPreferences("com.bralerix.games.wordsmith_preferences", Context.MODE_PRIVATE);

		boolean soundEnabled = prefs.getBoolean("soundNotificationsEnabled",
				true);
		boolean bzzEnabled = prefs.getBoolean("vibrateNotificationsEnabled", true);
		boolean ledEnabled = prefs.getBoolean("ledNotificationsEnabled", true);

		String soundPref = prefs.getString("notificationSound", null);

		// The flags are summed, and because they are distinct bits this equals OR. Example: sound
		// on with no custom sound and vibrate on gives DEFAULT_SOUND + DEFAULT_VIBRATE = 1 + 2 =
		// 3.
		int defaults = 0;

		if (soundEnabled && soundPref != null) {
			// use the chosen sound
			builder.setSound(Uri.parse(soundPref));
		} else if (soundEnabled) {
			defaults += Notification.DEFAULT_SOUND;
		}

		// setup alerting props

		if (bzzEnabled) {
			defaults += Notification.DEFAULT_VIBRATE;
		}

		// Called even when defaults is 0, so turning both sound and vibration off leaves no
		// default alerts.
		builder.setDefaults(defaults);

		if (ledEnabled) {
			int color = getResources().getColor(R.color.led_color);
			// The LED blinks 300 ms on and 3000 ms off in the led_color resource.
			builder.setLights(color, 300, 3000);

		}
	}

	private void addExtras(OSNotificationReceivedResult result, NotificationCompat.Builder builder) {
		JSONObject additionalData = result.payload.additionalData;

		Bundle bundle = builder.getExtras();

		addExtra(bundle, "st",
				additionalData);

		addExtra(bundle, "g",
				additionalData);

		addExtra(bundle, "t",
				additionalData);

		addExtra(bundle, "m",
				additionalData);

		addExtra(bundle, "i",
				additionalData);
	}

	private void addExtra(Bundle b, String name, JSONObject o) {
		if (o == null) {
			return;
		}

		// optString yields an empty string for an absent key, so missing fields are skipped rather
		// than stored as empty extras.
		String val = o.optString(name);
		if (val != null && val.length() > 0) {
			b.putString(name, val);
		}
	}

}

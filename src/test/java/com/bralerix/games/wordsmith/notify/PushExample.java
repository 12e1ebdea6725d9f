/*
 * Prints, rather than asserts, what the app does on each push path, against the test server from
 * TestHost. runServices drains the intents the app starts: those aimed at ADMService by class name
 * run through PushTest.handle, all others go to one sync service instance. The test restarts the
 * app to trigger ADM registration, broadcasts a sync message, lists stored games and polls the
 * server's logs, then fakes an SDK below O and feeds a notification payload through the extender
 * before printing what was posted.
 */
package com.bralerix.games.wordsmith.notify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;

import com.bralerix.games.wordsmith.TestHost;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.notify.adm.ADMService;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.tournament.service.WordsmithService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import wordsserver.WordsServer;

/**
 * Does the push services' part against the game server stand-in: ADM registers the app and sends
 * it a sync message with debug set, OneSignal pushes a game_play notification; prints what the
 * app did. Run with: mvn test -Dtest=PushExample
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

	private WordsmithApplication mApp;

	/** Runs the started ADM service and sync service intents, as a device would. */
	private void runServices() {
		// One sync service instance serves every other intent started during this call.
		WordsmithService sync = Robolectric.setupService(WordsmithService.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling after each intent delivers what it broadcast or posted, and any services those
		// start are picked up by the same loop.
		for (Intent i; (i = shadowOf(mApp).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
			// Only intents whose component names ADMService go to it; implicit intents fall
			// through to the sync service.
			if (i.getComponent() != null && ADMService.class.getName().equals(i.getComponent().getClassName())) {
				PushTest.handle(Robolectric.buildService(ADMService.class, i));
			} else {
				System.out.println("  the app asks the sync service for " + i.getStringExtra("op") + " "
						+ i.getStringArrayListExtra("ids"));
				sync.runOp(i);
			}
		}
	}

	@Test
	public void push() throws Exception {
		mApp = (WordsmithApplication) RuntimeEnvironment.getApplication();
		WordsServer server = TestHost.start();
		System.out.println("Server stand-in at " + server.getUrl() + ", player " + mApp.getPlayerId());

		mApp.onCreate(); // the next start of the app, with its player id known
		// Carries out the ADM registration the start requested, so the server's registrations can
		// be printed next.
		runServices();
		System.out.println("ADM registration stored on the server: " + server.getState().get("push_registrations"));

		// mt "s" with g asks for a game sync; i is the push id and debug asks the app to report
		// receipt to the server's logs.
		Intent message = new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(mApp.getPackageName())
				.putExtra("mt", "s").putExtra("g", "g1").putExtra("i", "push-1").putExtra("debug", "1");
		System.out.println("ADM message " + message.getExtras());
		// The broadcast is delivered when runServices idles the main looper.
		mApp.sendBroadcast(message);
		runServices();
		Cursor games = mApp.getContentResolver().query(WordsStore.Games.CONTENT_URI,
				new String[] { WordsStore.Games.GAME_ID }, null, null, null);
		while (games.moveToNext()) {
			System.out.println("  game stored: " + games.getString(0));
		}
		games.close();
		JSONArray logs = server.getState().getJSONArray("logs");
		// The log reaches the server asynchronously, so this polls up to 500 times 10 ms.
		for (int i = 0; i < 500 && logs.length() == 0; i++) {
			Thread.sleep(10);
			logs = server.getState().getJSONArray("logs");
		}
		System.out.println("  remote log on the server: " + logs);

		// Below Android O the app sets the game_play alerts itself (from O on, the channel does).
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
		// Entries under a are expected on the posted notification's extras, and oth_chnl picks the
		// channel.
		JSONObject payload = new JSONObject().put("title", "Your turn").put("alert", "Blair played GRAIL")
				.put("oth_chnl", "game_play")
				.put("a", new JSONObject().put("st", "g").put("g", "g1").put("t", "t1").put("m", "m1").put("i", "push-2"));
		System.out.println("OneSignal payload (as on Android 7.1) " + payload);
		// handle returns only after the extender's looper is idle, so the notification is posted
		// by then.
		PushTest.handle(Robolectric.buildService(WordsmithNotificationExtender.class,
				new Intent("com.onesignal.NotificationExtender").putExtra("json_payload", payload.toString())));
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// defaults is the bitmask of alerts left to the system; the LED colour prints in hex.
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			System.out.println("  notification posted: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getString(Notification.EXTRA_TEXT) + ", extras st=" + n.extras.getString("st") + " g="
					+ n.extras.getString("g") + " t=" + n.extras.getString("t") + " m=" + n.extras.getString("m")
					+ " i=" + n.extras.getString("i") + ", defaults=" + n.defaults + " (1 sound, 2 vibrate), light #"
					+ Integer.toHexString(n.ledARGB) + " " + n.ledOnMS + "/" + n.ledOffMS + " ms");
		}
		// This class has no teardown, so the server is stopped here.
		server.stop();
	}
}

/*
 * Checks push handling against a test server that TestHost restarts before each test and tearDown
 * stops after. run drains the intents the app starts: any with a component runs as ADMService, and
 * the implicit sync intents are only recorded in mSyncs, not run, so tests can compare which syncs
 * a message asked for. handle runs an intent service's work to completion on its own looper. The
 * tests cover ADM registration timing and removal, which syncs each ADM message type starts, and
 * the alerts a game_play notification takes below O.
 */
package com.bralerix.games.wordsmith.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.bralerix.games.wordsmith.R;
import com.bralerix.games.wordsmith.TestHost;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.notify.adm.ADMService;
import com.bralerix.games.wordsmith.notify.adm.ADMUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wordsserver.WordsServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private WordsmithApplication mApp;
	private WordsServer mServer;
	/**
	 * One entry per sync intent in start order, as op plus ids list; with no ids extra the list
	 * prints as null.
	 */
	private final List<String> mSyncs = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		mApp = (WordsmithApplication) RuntimeEnvironment.getApplication();
		mServer = TestHost.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Runs an intent service's work on its own thread until done. */
	static void handle(ServiceController<? extends IntentService> controller) {
		// startCommand queues the intent for the service's worker looper; idling that looper, read
		// from a private field, runs the work before returning.
		IntentService service = controller.create().startCommand(0, 1).get();
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
	}

	/** Delivers the broadcasts, runs the started ADM service intents and records the sync ones. */
	private void run() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(mApp).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
			// Any explicit intent is taken as ADM's, without checking its class.
			if (i.getComponent() != null) {
				handle(Robolectric.buildService(ADMService.class, i));
			} else {
				mSyncs.add(i.getStringExtra("op") + " " + i.getStringArrayListExtra("ids"));
			}
		}
	}

	private JSONArray registrations() throws Exception {
		return mServer.getState().getJSONArray("push_registrations");
	}

	@Test
	public void registrationIsSentOnceInFourHoursAndUnregistrationClearsIt() throws Exception {
		// Restarting with the player known makes the app register, which run carries out, giving
		// one registration.
		mApp.onCreate(); // a start with the player known
		run();
		assertEquals(1, registrations().length());
		String id = registrations().getJSONObject(0).getString("registration");

		// Clearing the registration on the server directly while the app still holds its recent
		// time, so the next request within four hours sends nothing and the count stays 0.
		WordsUtils.getClient(mApp).pushRegister("adm", null, WordsUtils.getDeviceId(mApp));
		ADMUtil.registerAdm(null, mApp);
		run();
		assertEquals(0, registrations().length());
		// Backdates the stored time to four hours and 1 ms ago, just past the window, so
		// registration is sent again with the same id.
		mApp.getSharedPreferences(ADMService.PREFS_FILE, 0).edit()
				.putLong(ADMService.REGISTRATION_TIME, System.currentTimeMillis() - 4 * 3600000L - 1).commit();
		ADMUtil.registerAdm(null, mApp);
		run();
		assertEquals(id, registrations().getJSONObject(0).getString("registration"));

		ADMUtil.unregisterAdm(null, mApp);
		run();
		assertEquals(0, registrations().length());
	}

	private void receive(String... extras) {
		Intent intent = new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(mApp.getPackageName());
		// Extras come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		mApp.sendBroadcast(intent);
	}

	@Test
	public void syncMessageSyncsWhatItNamesAndOtherTypesNothing() throws Exception {
		// Sync messages name a game, a tournament or a pending tournament; a bare one syncs all
		// three with no ids, and the "c" type starts none. Only the first carries debug and i, so
		// exactly one log is expected.
		receive("mt", "s", "g", "g1", "debug", "", "i", "42");
		receive("mt", "s", "t", "t1", "pt", "pt1");
		receive("mt", "s");
		receive("mt", "c", "g", "g2");
		run();
		assertEquals(Arrays.asList("SyncGames [g1]", "SyncTournaments [t1]", "SyncPendingTournaments [pt1]",
				"SyncGames null", "SyncTournaments null", "SyncPendingTournaments null"), mSyncs);
		// The log reaches the server asynchronously; this waits up to 500 times 10 ms.
		for (int i = 0; i < 500 && mServer.getState().getJSONArray("logs").length() == 0; i++) {
			Thread.sleep(10);
		}
		JSONArray logs = mServer.getState().getJSONArray("logs");
		assertEquals(1, logs.length());
		assertEquals("Received notification pushId=42", logs.getJSONObject(0).getString("message"));
	}

	private Notification push(String channel) throws Exception {
		// Every one of these entries must come through to the notification's extras, checked
		// below.
		JSONObject data = new JSONObject().put("st", "gt").put("g", "g1").put("t", "t1").put("m", "m1").put("i", "42");
		JSONObject payload = new JSONObject().put("title", "Your turn").put("alert", "Blair played").put("a", data);
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first makes get(0) this push's notification.
		manager.cancelAll();
		handle(Robolectric.buildService(WordsmithNotificationExtender.class, new Intent("com.onesignal.NotificationExtender")
				.putExtra("json_payload", payload.put("oth_chnl", channel).toString())));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		for (String name : new String[] { "st", "g", "t", "m", "i" }) {
			assertEquals(data.getString(name), notification.extras.getString(name));
		}
		return notification;
	}

	@Test
	public void gamePlayNotificationTakesAlertsFromPreferences() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// Below O the app sets alerts itself; the real value is restored in finally so later tests
		// see it.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
		try {
			WordsUtils.getPreferences(mApp).edit().putString("notificationSound", "content://sounds/1").commit();
			Notification notification = push("game_play");
			// The sound comes from the preference, leaving vibration as the only default.
			assertEquals(Uri.parse("content://sounds/1"), notification.sound);
			assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
			// LED colour comes from resources with a 3000 ms off time.
			assertEquals(mApp.getResources().getColor(R.color.led_color), notification.ledARGB);
			assertEquals(3000, notification.ledOffMS);

			notification = push("chat");
			assertNull(notification.sound);
			// The OR is 0 only when both defaults and the LED off time are 0, so a chat push sets
			// no alerts.
			assertEquals(0, notification.defaults | notification.ledOffMS);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}

package com.bralerix.games.wordsmith;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.tournament.service.WordsmithService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import wordsserver.WordsServer;

/**
 * What a device does for the tests: a game server stand-in for the app, and the sync service run
 * where Robolectric only records started services.
 */
public class TestHost {

	private static WordsServer sServer;

	/**
	 * Starts a fresh server from seed.json on a free port (stopping the previous one), points the
	 * app at it and registers the device, which makes the player "p1" with the seed's settings.
	 */
	public static WordsServer start() throws IOException {
		if (sServer != null) {
			sServer.stop();
		}
		sServer = WordsServer.start(0, new File("stubs/wordsserver/seed.json"));
		WordsmithApplication app = (WordsmithApplication) RuntimeEnvironment.getApplication();
		WordsUtils.getPreferences(app).edit().putString("server_url", sServer.getUrl()).commit();
		assertTrue(app.register());
		return sServer;
	}

	/**
	 * Runs every started sync service intent through the sync service on this thread, idling the
	 * main looper, until none are left. Other started services are taken and dropped.
	 */
	public static void runServices() {
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		WordsmithService service = Robolectric.setupService(WordsmithService.class);
		do {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent; (intent = application.getNextStartedService()) != null;) {
				if (WordsmithServiceHelper.ACTION_SYNC_SERVICE.equals(intent.getAction())) {
					service.runOp(intent);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (application.peekNextStartedService() != null);
	}

	/**
	 * Runs the services and the main looper until the condition holds, for 10 seconds at most.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			runServices();
		}
	}
}

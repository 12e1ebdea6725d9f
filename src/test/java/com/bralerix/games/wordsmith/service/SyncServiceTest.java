/*
 * Runs WordsmithServiceHelper's sync operations against the local WordsServer that TestHost
 * starts, then checks what they leave in the provider, the preferences and a result receiver.
 * setUp starts the server before each test and tearDown stops it. Sync calls only queue work,
 * which TestHost.runServices carries out, so assertions always come after that call. The receiver
 * records each result code and bundle in delivery order, letting a test compare the whole sequence
 * of outcomes. count and value query a URI and close the cursor, returning a row count or the
 * first row's column.
 */
package com.bralerix.games.wordsmith.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bralerix.games.wordsmith.TestHost;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.client.WordsException;
import com.bralerix.games.wordsmith.model.PlayerRef;
import com.bralerix.games.wordsmith.provider.WordsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wordsserver.WordsServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	private Context mContext;
	private ContentResolver mResolver;
	private WordsServer mServer;
	/**
	 * Codes and bundles stay index-aligned: each onReceiveResult call appends one of each.
	 */
	private final List<Integer> mCodes = new ArrayList<Integer>();
	private final List<Bundle> mResults = new ArrayList<Bundle>();

	/**
	 * With a null handler, a ResultReceiver calls onReceiveResult directly on the thread that
	 * sends the result.
	 */
	private final ResultReceiver mReceiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			mCodes.add(resultCode);
			mResults.add(resultData);
		}
	};

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mResolver = mContext.getContentResolver();
		mServer = TestHost.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * When no selection arguments are passed, the varargs arrive as an empty array.
	 */
	private int count(Uri uri, String selection, String... args) {
		Cursor cursor = mResolver.query(uri, null, selection, args, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	private String value(Uri uri, String column) {
		Cursor cursor = mResolver.query(uri, new String[] { column }, null, null, null);
		try {
			// Gives null when the URI matches no row.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void registrationAndSyncsFillTheProvider() throws Exception {
		// These preferences are already set before any sync in this test runs: the player id, the
		// four-player cost, and the comma-separated turn limits in seconds.
		SharedPreferences prefs = WordsUtils.getPreferences(mContext);
		assertEquals("p1", prefs.getString("player_id", null));
		assertEquals(100, prefs.getInt("tournament_cost_4p", 0));
		assertEquals("0,86400,259200", prefs.getString("turn_time_limits", null));
		assertTrue(prefs.contains("tournament_free_play"));

		// a row the server no longer has goes; a local-only column of a kept row stays
		ContentValues stale = new ContentValues();
		// "gone" exists only locally, so the game sync must remove it. g5 is a game the server
		// returns, and its locally set SEEN_MATCH_OVER of 1 must survive the sync.
		stale.put(WordsStore.Games.GAME_ID, "gone");
		mResolver.insert(WordsStore.Games.CONTENT_URI, stale);
		ContentValues seen = new ContentValues();
		seen.put(WordsStore.Games.GAME_ID, "g5");
		seen.put(WordsStore.Games.SEEN_MATCH_OVER, 1);
		mResolver.insert(WordsStore.Games.CONTENT_URI, seen);

		// Each call here only queues a sync; runServices below runs all of them.
		WordsmithServiceHelper.syncGames(mContext, null, true, false, false, null);
		WordsmithServiceHelper.syncTournaments(mContext, null, true, false, false, null);
		WordsmithServiceHelper.syncPendingTournaments(mContext, null, false, false, false, null);
		WordsmithServiceHelper.syncPlayerProfiles(mContext, Arrays.asList("p1", "p2"), true, false, null);
		WordsmithServiceHelper.syncEntitlements(mContext, true, false, null);
		TestHost.runServices();

		// Seven games remain: "gone" has been dropped, and g5 is still present with its local
		// flag.
		assertEquals(7, count(WordsStore.Games.CONTENT_URI, null));
		assertEquals("1", value(Uri.withAppendedPath(WordsStore.Games.CONTENT_URI, "g5"), WordsStore.Games.SEEN_MATCH_OVER));
		assertEquals("p1", value(Uri.withAppendedPath(WordsStore.Games.CONTENT_URI, "g1"), WordsStore.Games.TURN_PLAYER_ID));
		assertEquals(3, count(WordsStore.Tournaments.CONTENT_URI, null));
		assertEquals(6, count(WordsStore.TournamentRounds.CONTENT_URI, null));
		assertEquals(9, count(WordsStore.TournamentMatches.CONTENT_URI, null));
		assertEquals(3, count(WordsStore.ChatMessages.CONTENT_URI, null));
		assertEquals(1, count(WordsStore.PendingTournaments.CONTENT_URI, null));
		assertEquals(3, count(WordsStore.TournamentInvites.CONTENT_URI, "pending_tournament_id=?", "pt1"));
		assertEquals("Blair", value(Uri.withAppendedPath(WordsStore.Players.CONTENT_URI, "p2"), WordsStore.Players.PLAYER_NAME));
		// The entitlement sync stores a value of 250 and records in preferences that entitlements
		// have synced.
		assertEquals("250", value(WordsStore.Entitlements.CONTENT_URI, WordsStore.Entitlements.ENTITLEMENT_VALUE));
		assertTrue(prefs.getBoolean("entitlements_have_synced", false));

		// a denied invite drops the pending tournament; a deleted tournament goes with its rows
		WordsUtils.getClient(mContext).replyToInvite("i2", false);
		WordsUtils.getClient(mContext).deleteTournament("t2");
		WordsmithServiceHelper.syncPendingTournaments(mContext, Collections.singletonList("pt1"), false, false, false, null);
		WordsmithServiceHelper.syncTournaments(mContext, null, true, true, false, null);
		TestHost.runServices();
		// Denying i2 empties both the pending tournaments and their invites. Deleting t2 takes
		// tournaments from three to two and matches from nine to six.
		assertEquals(0, count(WordsStore.PendingTournaments.CONTENT_URI, null));
		assertEquals(0, count(WordsStore.TournamentInvites.CONTENT_URI, null));
		assertEquals(2, count(WordsStore.Tournaments.CONTENT_URI, null));
		assertEquals(6, count(WordsStore.TournamentMatches.CONTENT_URI, null));
	}

	@Test
	public void syncWithinIntervalIsSkippedUnlessForced() {
		// The first sync runs and the identical second call inside the interval is skipped. The
		// third call, which names a game id, runs. The fourth, with its second flag true, also
		// runs.
		WordsmithServiceHelper.syncGames(mContext, null, true, false, true, mReceiver);
		WordsmithServiceHelper.syncGames(mContext, null, true, false, false, mReceiver);
		WordsmithServiceHelper.syncGames(mContext, Arrays.asList("g1"), true, false, false, mReceiver);
		WordsmithServiceHelper.syncGames(mContext, null, true, true, false, mReceiver);
		TestHost.runServices();
		// Result codes arrive in the order the calls were made.
		assertEquals(Arrays.asList(WordsmithServiceHelper.RESULT_OK, WordsmithServiceHelper.RESULT_SKIPPED,
				WordsmithServiceHelper.RESULT_OK, WordsmithServiceHelper.RESULT_OK), mCodes);

		// Only broadcasts with the SYNC_COMPLETE action are kept. Across the four calls exactly
		// one is recorded, with the op extra "SyncGames".
		List<Intent> broadcasts = new ArrayList<Intent>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (WordsmithServiceHelper.ACTION_SYNC_COMPLETE.equals(intent.getAction())) {
				broadcasts.add(intent);
			}
		}
		assertEquals(1, broadcasts.size());
		assertEquals("SyncGames", broadcasts.get(0).getStringExtra("op"));
	}

	@Test
	public void serverErrorsReachTheCallerWithTheirCode() throws Exception {
		try {
			// The server refuses a 32-player tournament here, and its error code 36 is carried on
			// the WordsException the client throws.
			WordsUtils.getClient(mContext).createTournament(
					Arrays.asList(new PlayerRef("Blair", "p2", PlayerRef.RefType.PLAYER_ID)), 32, 86400);
			throw new AssertionError("created without coins");
		} catch (WordsException e) {
			assertEquals(36, e.getServerErrorCode());
		}

		// An unknown player id makes the entitlement sync fail. The failure arrives as
		// RESULT_ERROR, with the exception serialized under "exception" carrying server code 2,
		// and no entitlement row is written.
		WordsUtils.getPreferences(mContext).edit().putString("player_id", "nobody").commit();
		WordsmithServiceHelper.syncEntitlements(mContext, true, true, mReceiver);
		TestHost.runServices();
		assertEquals(Arrays.asList(WordsmithServiceHelper.RESULT_ERROR), mCodes);
		assertEquals(2, ((WordsException) mResults.get(0).getSerializable("exception")).getServerErrorCode());
		assertEquals(0, count(WordsStore.Entitlements.CONTENT_URI, null));
	}
}

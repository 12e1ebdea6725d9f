/*
 * Exercises the provider behind WordsStore through the Robolectric application's ContentResolver,
 * along with the WordsUtils helpers that read resources and player rows. Each test writes rows
 * through the shared resolver and reads them back through the same URIs. Inserts, single-row URIs
 * (a table URI plus an id segment), updates, deletes and MIME types are all checked from outside
 * the provider. insertPlayer is the common way Players rows are created here.
 */
package com.bralerix.games.wordsmith.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.model.FacebookFriendModel;
import com.bralerix.games.wordsmith.support.PlayerData;
import com.bralerix.games.wordsmith.tournament.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WordsProviderTest {

	/**
	 * The resolver of the Robolectric application; every provider call in these tests goes through
	 * it.
	 */
	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Inserts one Players row with an id, a name and a win count, leaving all other columns unset.
	 */
	private void insertPlayer(String id, String name, int wins) {
		ContentValues values = new ContentValues();
		values.put(WordsStore.Players.PLAYER_ID, id);
		values.put(WordsStore.Players.PLAYER_NAME, name);
		values.put(WordsStore.Players.WINS, wins);
		mResolver.insert(WordsStore.Players.CONTENT_URI, values);
	}

	@Test
	public void storesRowsByUriAndReportsTypes() {
		insertPlayer("p1", "Ann", 3);
		// The same player id is inserted again. The single-row query below expects exactly one row
		// holding "Ann B", so a repeated id replaces the earlier row instead of adding a second
		// one.
		insertPlayer("p1", "Ann B", 4);
		insertPlayer("p2", "Bob", 1);
		// Appending the id as a path segment addresses a single row; the update and delete below
		// use the same form.
		Uri ann = Uri.withAppendedPath(WordsStore.Players.CONTENT_URI, "p1");
		Cursor c = mResolver.query(ann, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Ann B", c.getString(c.getColumnIndex("player_name")));
		c.close();

		ContentValues values = new ContentValues();
		values.put(WordsStore.Players.WINS, 9);
		// The update through p1's URI reports one changed row and the delete of p2 reports one
		// removed row, so the table query afterwards sees only p1.
		assertEquals(1, mResolver.update(ann, values, null, null));
		assertEquals(1, mResolver.delete(Uri.withAppendedPath(WordsStore.Players.CONTENT_URI, "p2"), null, null));
		c = mResolver.query(WordsStore.Players.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();

		// A table URI reports the collection type, while a URI with a key appended reports the
		// entry type.
		assertEquals(WordsStore.Games.CONTENT_TYPE, mResolver.getType(WordsStore.Games.CONTENT_URI));
		assertEquals(WordsStore.Entitlements.ENTRY_CONTENT_TYPE,
				mResolver.getType(Uri.withAppendedPath(WordsStore.Entitlements.CONTENT_URI, "currency")));
		try {
			// A path that matches no URI pattern must make query throw IllegalArgumentException;
			// reaching fail() means the call returned instead.
			mResolver.query(Uri.parse("content://" + WordsStore.AUTHORITY + "/nothing"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void facebookFriendBatchLandsInOneApplyBatch() throws Exception {
		// One model collects an insert, an update and a delete. The empty query before applyBatch
		// shows that none of them reach the provider until the batch is applied.
		FacebookFriendModel model = new FacebookFriendModel();
		model.setFacebookId("f1");
		model.setDisplayName("Ann");
		model.batchInsert(WordsStore.FacebookFriends.CONTENT_URI);
		model.reset();
		model.setFacebookId("f2");
		model.batchInsert(WordsStore.FacebookFriends.CONTENT_URI);
		model.reset();
		model.setPlayerId("p1");
		model.batchUpdate(Uri.withAppendedPath(WordsStore.FacebookFriends.CONTENT_URI, "f1"));
		model.reset();
		model.batchDelete(Uri.withAppendedPath(WordsStore.FacebookFriends.CONTENT_URI, "f2"));
		Cursor c = mResolver.query(WordsStore.FacebookFriends.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		// Applying the batch inserts f1, inserts f2, sets f1's player id to p1 and deletes f2.
		// Requerying therefore yields exactly one row: f1 with p1.
		model.applyBatch(WordsStore.AUTHORITY, mResolver);
		c.requery();
		// The model wraps the cursor, so its getters read whichever row the cursor is on.
		FacebookFriendModel friends = new FacebookFriendModel(c);
		assertTrue(friends.moveToFirst());
		assertEquals("f1", friends.getFacebookId());
		assertEquals("p1", friends.getPlayerId());
		assertFalse(friends.moveToNext());
		c.close();
	}

	@Test
	public void utilsReadLabelsTextsAndPlayers() {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		// 86400 seconds gives the label "1 day"; 5 matches no offered limit and gives null.
		assertEquals("1 day", WordsUtils.getTurnTimeLimitLabel(res, 86400).toString());
		assertNull(WordsUtils.getTurnTimeLimitLabel(res, 5));
		// The plurals array and the numbers 4 and 2 are formatted into one summary sentence; a
		// string of only spaces trims to null.
		assertEquals("4 players, 2 waiting for a reply",
				WordsUtils.getTextMulti(res, R.array.pending_tournament_invite_summary, 1, 4, 2).toString());
		assertNull(WordsUtils.trimToNull("  "));

		insertPlayer("p1", "Ann", 3);
		// p3 has no row before this call, yet getPlayerDataMap finds p3 with the name "Cy"
		// afterwards. p9 has no row, so the map holds only p1 and p3.
		WordsUtils.updatePlayerName(mResolver, "p3", "Cy");
		Map<String, PlayerData> map = WordsUtils.getPlayerDataMap(mResolver, Arrays.asList("p1", "p3", "p9"));
		assertEquals(2, map.size());
		assertEquals(3, map.get("p1").getWins());
		assertEquals("Cy", map.get("p3").getPlayerName());
		// With the flag true, the result's playerMap has three entries for the three ids, p9
		// included, where getPlayerDataMap gave two.
		assertEquals(3, WordsUtils.loadPlayerDataMapWithCursor(mResolver, Arrays.asList("p1", "p3", "p9"), true)
				.playerMap.size());
	}
}

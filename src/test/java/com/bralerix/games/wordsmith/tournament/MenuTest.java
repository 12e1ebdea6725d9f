/*
 * Checks MenuActivity's sectioned tournament list against the seeded server state. setUp starts
 * the server, builds the activity and waits until the list reads a known layout, so each test
 * starts from the same rows. rows() renders the SectionAdapter as "Title: ids, " text, position()
 * turns an id into a list position that counts header views, and tap() clicks a row and reports
 * which activity its intent resolves to. The local waitFor runs TestHost services while it polls,
 * so syncs queued by the activity or by provider updates can finish. Tests tap rows, edit match
 * rows, delete a tournament and open the store.
 */
package com.bralerix.games.wordsmith.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.android.view.SectionAdapter;
import com.bralerix.games.wordsmith.TestHost;
import com.bralerix.games.wordsmith.activity.StoreActivity;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.tournament.activity.MenuActivity;
import com.bralerix.games.wordsmith.tournament.activity.NewTournamentActivity;
import com.bralerix.games.wordsmith.tournament.activity.PendingTournamentDetailActivity;
import com.bralerix.games.wordsmith.tournament.activity.TournamentBoardActivity;
import com.bralerix.games.wordsmith.tournament.activity.TournamentDetailActivity;
import com.bralerix.games.wordsmith.tournament.support.TournamentItem;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import wordsserver.WordsServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private WordsServer mServer;
	private MenuActivity mActivity;
	private ListView mList;

	@Before
	public void setUp() throws Exception {
		mServer = TestHost.start();
		Robolectric.setupContentProvider(PicassoProvider.class);
		mActivity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		mList = mActivity.findViewById(android.R.id.list);
		// Sections appear in the order not started, your turn, their turn, finished; "facebook" is
		// the link row in the your-turn section.
		waitFor(() -> rows().equals("Not started: pt1, Your turn: t1 facebook, Their turn: t3, Finished: t2, "));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms for up to 10 seconds. Each failed check runs queued services, and a
		// timeout reports the rows seen last.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
			assertTrue("timed out at " + rows(), System.currentTimeMillis() < end);
			TestHost.runServices();
		}
	}

	/**
	 * The list wraps the SectionAdapter to add header views, so the SectionAdapter is taken from
	 * inside that wrapper.
	 */
	private SectionAdapter adapter() {
		return (SectionAdapter) ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Tournament items give their tournamentId and pending rows are Cursors giving
	 * pending_tournament_id. Any other non-null item is shown as "facebook", and null stays null.
	 */
	private static String id(Object item) {
		if (item instanceof TournamentItem) {
			return ((TournamentItem) item).tournamentId;
		} else if (item instanceof Cursor) {
			return ((Cursor) item).getString(((Cursor) item).getColumnIndex("pending_tournament_id"));
		}
		return item != null ? "facebook" : null;
	}

	/** Each section's title and the ids of its rows. */
	private String rows() {
		SectionAdapter adapter = adapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null item is either a section header (view type 0, whose text becomes the title)
			// or a section end that adds ", ". For example, a header, t1, the link row and an end
			// give "Your turn: t1 facebook, ".
			if (adapter.getItem(i) != null) {
				rows.append(" ").append(id(adapter.getItem(i)));
			} else if (adapter.getItemViewType(i) == 0) {
				rows.append(((TextView) adapter.getView(i, null, mList)).getText()).append(":");
			} else {
				rows.append(", ");
			}
		}
		return rows.toString();
	}

	private int position(String id) {
		for (int i = 0; i < adapter().getCount(); i++) {
			if (id.equals(id(adapter().getItem(i)))) {
				// The adapter index plus the header count is the position performItemClick
				// expects; an unknown id fails the test.
				return i + mList.getHeaderViewsCount();
			}
		}
		throw new AssertionError(id);
	}

	/** Taps the row and returns the activity that the started intent resolves to. */
	private String tap(String id) {
		mList.performItemClick(null, position(id), 0);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		// An intent with an explicit component gives its class name directly. Otherwise it must be
		// an ACTION_VIEW intent limited to the app's package; it is typed and resolved through the
		// package manager, and the data's last path segment (a game or tournament id) is appended.
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(mActivity.getPackageName(), intent.getPackage());
		// The type comes from resolving the data URI, so resolution matches on the MIME type.
		intent.setDataAndType(intent.getData(), intent.resolveType(mActivity));
		ResolveInfo info = mActivity.getPackageManager().resolveActivity(intent, 0);
		return info.activityInfo.name + " " + intent.getData().getLastPathSegment();
	}

	@Test
	public void startListsTheSeedPerSectionWithWelcomeOnce() {
		// setUp waited for the rows: pt1 not started, t1 your turn (game g1), t3 their turn (p5 to
		// play g4), t2 finished (p1 lost the final)
		assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("welcome"));
		assertEquals("250", ((TextView) mActivity.findViewById(R.id.currency)).getText().toString());

		MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertNull(again.getSupportFragmentManager().findFragmentByTag("welcome"));
	}

	@Test
	public void tapsStartTheRightScreens() {
		// A pending tournament opens its detail screen, and a your-turn or their-turn row opens
		// the board with that game's id. A finished row opens the tournament detail with the
		// tournament id.
		assertEquals(PendingTournamentDetailActivity.class.getName(), tap("pt1"));
		assertEquals(TournamentBoardActivity.class.getName() + " g1", tap("t1"));
		assertEquals(TournamentBoardActivity.class.getName() + " g4", tap("t3"));
		assertEquals(TournamentDetailActivity.class.getName() + " t2", tap("t2"));

		// The new-tournament menu item and the store button start explicit activities; the share
		// button starts a chooser.
		shadowOf(mActivity).clickMenuItem(R.id.new_tournament);
		assertEquals(NewTournamentActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		mActivity.findViewById(R.id.store_button).performClick();
		assertEquals(StoreActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		mActivity.findViewById(R.id.share_app_button).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(mActivity).getNextStartedActivity().getAction());
	}

	@Test
	public void aPlayerOutOfATournamentIsFinishedAndOneWaitingForAGameIsTheirTurn() throws Exception {
		// p1 lost t3's first match; p1 won t1's first match and waits in the final without a game
		update("t3m1", "winner_player_id", "p5");
		update("t1m1", "winner_player_id", "p1");
		update("t1m3", "player1_id", "p1");
		waitFor(() -> rows().equals("Not started: pt1, Your turn: facebook, Their turn: t1, Finished: t3 t2, "));
		assertEquals(TournamentDetailActivity.class.getName() + " t1", tap("t1"));
	}

	/**
	 * Sets one column of a single match row, addressed by its match id.
	 */
	private void update(String matchId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		mActivity.getContentResolver().update(
				Uri.withAppendedPath(WordsStore.TournamentMatches.CONTENT_URI, matchId), values, null, null);
	}

	@Test
	public void deletingAFinishedTournamentRemovesItHereAndOnTheServer() throws Exception {
		TestHost.runServices();
		// The delete button lives inside the row view, so the row for t2 is built through the
		// list's adapter at its list position and the button is clicked there.
		mList.getAdapter().getView(position("t2"), null, mList).findViewById(R.id.delete_button).performClick();
		// The row leaves the list first, emptying the finished section, so the rows end with t3's
		// section.
		waitFor(() -> rows().endsWith("Their turn: t3, "));
		// the row goes when it is marked deleted; the task then deletes on the server and here
		waitFor(() -> t2Games() == 0);
		// The server state no longer mentions t2.
		assertFalse(mServer.getState().getJSONArray("tournaments").toString().contains("t2"));
	}

	private int t2Games() {
		// Counts the local game rows that belong to t2.
		Cursor games = mActivity.getContentResolver().query(WordsStore.Games.CONTENT_URI, null, "tournament_id=?",
				new String[] { "t2" }, null);
		int count = games.getCount();
		games.close();
		return count;
	}

	@Test
	public void storeShowsTheBalanceAndAPurchaseAnswersUnpaid() throws Exception {
		// The store shows the 250-coin balance. Clicking the first coin pack shows the unpaid
		// status text.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		TextView currency = store.findViewById(R.id.currency);
		waitFor(() -> currency.getText().toString().equals("You have 250 coins"));

		ListView packs = store.findViewById(R.id.coin_packs);
		packs.performItemClick(null, 0, 0);
		assertEquals(store.getString(R.string.store_purchase_unpaid),
				((TextView) store.findViewById(R.id.store_status)).getText().toString());
	}
}

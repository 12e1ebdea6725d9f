/*
 * Robolectric tests of the tournament detail screen: the bracket of matches, the round headers
 * with their coin rewards, the chat and its unread marks, and up navigation. setUp registers
 * Picasso's provider, starts the server and syncs games and tournaments. The open helpers build
 * the screen from an intent, keep its controller, and wait for a three-node bracket whose
 * first-round names have loaded. nodes() flattens each node to a "name score - name score" string,
 * so a whole bracket can be compared at once. One test opens the screen with the intent that a
 * menu-row tap produces, and the others build the intent directly, with or without a game URI.
 */
package com.bralerix.games.wordsmith.tournament;

import static com.bralerix.games.wordsmith.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralerix.games.wordsmith.TestHost;
import com.bralerix.games.wordsmith.activity.ChatActivity;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.tournament.activity.MenuActivity;
import com.bralerix.games.wordsmith.tournament.activity.TournamentDetailActivity;
import com.bralerix.games.wordsmith.tournament.support.TournamentItem;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wordsserver.WordsServer;

@RunWith(RobolectricTestRunner.class)
public class TournamentDetailTest {

	private Context mContext;
	private WordsServer mServer;
	/**
	 * Holds the controller of the most recently opened screen; the leaving test drives it through
	 * pause, stop and destroy.
	 */
	private ActivityController<TournamentDetailActivity> mController;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PicassoProvider.class);
		mServer = TestHost.start();
		WordsmithServiceHelper.syncGames(mContext, null, true, true, false, null);
		WordsmithServiceHelper.syncTournaments(mContext, null, true, true, false, null);
		// Runs the queued sync work so both tables are filled before any screen opens.
		TestHost.runServices();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}


	private static Uri uri(Uri table, String id) {
		return Uri.withAppendedPath(table, id);
	}

	private TournamentDetailActivity open(String tournamentId, Uri gameUri) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri(WordsStore.Tournaments.CONTENT_URI, tournamentId));
		// gameUri may be null; the up-navigation test shows that null leads to the menu and a URI
		// leads back to that board.
		intent.putExtra("gameUri", gameUri);
		return open(intent);
	}

	/** Opens the screen and waits for the bracket with the names of round 1 (which the screen syncs). */
	private TournamentDetailActivity open(Intent intent) throws Exception {
		mController = Robolectric.buildActivity(TournamentDetailActivity.class, intent).setup();
		TournamentDetailActivity activity = mController.get();
		// Nodes 1 and 2 are the first-round matches and must show names; node 0, the final, can
		// still read "Waiting…", as it does for t1.
		waitFor(() -> bracket(activity).getChildCount() == 3
				&& !nodes(activity).get(1).startsWith("Waiting…") && !nodes(activity).get(2).contains("Waiting…"));
		return activity;
	}

	private static ViewGroup bracket(Activity activity) {
		return activity.findViewById(R.id.bracket);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String player(View node, int id) {
		View player = node.findViewById(id);
		// An empty score leaves a trailing space, so a player still being waited for reads
		// "Waiting… ".
		return text(player, R.id.player_name) + " " + text(player, R.id.score);
	}

	/** The nodes as "name score - name score", in the bracket's order. */
	private static List<String> nodes(Activity activity) {
		List<String> nodes = new ArrayList<String>();
		for (int i = 0; i < bracket(activity).getChildCount(); i++) {
			View node = bracket(activity).getChildAt(i);
			nodes.add(player(node, R.id.first_player) + " - " + player(node, R.id.second_player));
		}
		return nodes;
	}

	private static int chatIcon(TournamentDetailActivity activity) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.tournament_detail_fragment);
		// Builds the fragment's menu on a RoboMenu, runs create and then prepare, and reads back
		// which drawable resource the chat icon was created from.
		Menu menu = new RoboMenu(activity);
		fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
		fragment.onPrepareOptionsMenu(menu);
		return shadowOf(menu.findItem(R.id.chat).getIcon()).getCreatedFromResId();
	}

	/** Taps the tournament's row in the menu list and returns the intent it starts. */
	private static Intent tapMenuRow(String tournamentId) throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ListView list = menu.findViewById(android.R.id.list);
		// The position is kept in a one-element array because the lambda cannot assign a local;
		// once waitFor returns, it holds the matching row.
		int[] row = { -1 };
		waitFor(() -> {
			// Scans from the last row to the first and stops at the first TournamentItem with the
			// id; the null view in the click below is accepted by performItemClick.
			for (row[0] = list.getCount() - 1; row[0] >= 0; row[0]--) {
				Object item = list.getItemAtPosition(row[0]);
				if (item instanceof TournamentItem && ((TournamentItem) item).tournamentId.equals(tournamentId))
					return true;
			}
			return false;
		});
		list.performItemClick(null, row[0], 0);
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void finishedTournamentShowsMatchesWinnersAndRewards() throws Exception {
		TournamentDetailActivity activity = open(tapMenuRow("t2"));
		// The final comes first, followed by the two first-round matches in list order.
		assertEquals(Arrays.asList("Alex 301 - Drew 344", "Alex 350 - Casey 290", "Blair 280 - Drew 330"),
				nodes(activity));
		View finalNode = bracket(activity).getChildAt(0);
		// The second player won the final, 344 to 301, so that name gets the winner colour and
		// that score gets the active background.
		TextView winner = finalNode.findViewById(R.id.second_player).findViewById(R.id.player_name);
		TextView loser = finalNode.findViewById(R.id.first_player).findViewById(R.id.player_name);
		assertEquals(mContext.getColor(R.color.bracket_node_text_winner), winner.getCurrentTextColor());
		assertEquals(mContext.getColor(R.color.bracket_node_text), loser.getCurrentTextColor());
		assertEquals(mContext.getColor(R.color.bracket_node_score_active), ((ColorDrawable) finalNode
				.findViewById(R.id.second_player).findViewById(R.id.score_container).getBackground()).getColor());

		// the final is in the last column, right of its two matches
		assertTrue(finalNode.getLeft() > bracket(activity).getChildAt(1).getRight());

		ViewGroup headers = activity.findViewById(R.id.header_container);
		// Two rounds give two headers; the first round pays 10 coins and has no second amount.
		assertEquals(2, headers.getChildCount());
		assertEquals("Round 1", text(headers.getChildAt(0), R.id.text));
		assertEquals("10", text(headers.getChildAt(0), R.id.currency));
		assertEquals(View.GONE, headers.getChildAt(0).findViewById(R.id.currency2).getVisibility());
		// final: its round's reward plus the winner's, and the runner-up's
		assertEquals("Final", text(headers.getChildAt(1), R.id.text));
		assertEquals("170", text(headers.getChildAt(1), R.id.currency));
		assertEquals("50", text(headers.getChildAt(1), R.id.currency2));
		assertEquals(View.VISIBLE, headers.getChildAt(1).findViewById(R.id.separator).getVisibility());

		// A finished final is clickable and opens its game, g8, with ACTION_VIEW.
		finalNode.performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, game.getAction());
		assertEquals(uri(WordsStore.Games.CONTENT_URI, "g8"), game.getData());
	}

	@Test
	public void chatListsSendsAndClearsTheUnreadMark() throws Exception {
		TournamentDetailActivity activity = open("t1", null);
		View finalNode = bracket(activity).getChildAt(0);
		assertEquals("Waiting…", text(finalNode.findViewById(R.id.second_player), R.id.player_name));
		// performClick returns false because no click listener is set while the final's second
		// player is undecided.
		assertFalse(finalNode.performClick());
		// A first-round node shows one unread message, and the menu shows the unread chat icon.
		assertEquals("1", text(bracket(activity).getChildAt(1), R.id.message_indicator));
		assertEquals(R.drawable.ic_menu_chat_unread, chatIcon(activity));

		shadowOf(activity).clickMenuItem(R.id.chat);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = chat.findViewById(R.id.list);
		// the tournament's own messages, not those of its games
		waitFor(() -> list.getCount() == 1);
		assertEquals("Blair", text(list.getAdapter().getView(0, null, list), R.id.player_name));
		assertEquals("Good luck everyone!", text(list.getAdapter().getView(0, null, list), R.id.text));
		// Reading the chat clears the unread menu icon, but the node's indicator still reads "1".
		waitFor(() -> chatIcon(activity) == R.drawable.ic_menu_chat);
		assertEquals("1", text(bracket(activity).getChildAt(1), R.id.message_indicator));

		// no sync with an answer older than the message is under way
		TestHost.runServices();
		((TextView) chat.findViewById(R.id.message_text)).setText(" Hi all ");
		chat.findViewById(R.id.send).performClick();
		waitFor(() -> list.getCount() == 2);
		assertEquals("Alex", text(list.getAdapter().getView(1, null, list), R.id.player_name));
		assertEquals("Hi all", text(list.getAdapter().getView(1, null, list), R.id.text));
		JSONArray messages = mServer.getState().getJSONArray("chatMessages");
		// The server's newest chat message is filed under tournament t1, which shows where the
		// send went.
		assertEquals("t1", messages.getJSONObject(messages.length() - 1).getString("tournament_id"));
		waitFor(() -> chatIcon(activity) == R.drawable.ic_menu_chat);
	}

	@Test
	public void playersMetNowhereElseGetNamesAndLeavingIsClean() throws Exception {
		// the chat alone: its sender was never synced
		Intent intent = new Intent(mContext, ChatActivity.class).putExtra(ChatActivity.EXTRA_TOURNAMENT_ID, "t2");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = chat.findViewById(R.id.list);
		// The wait includes the sender's name, which has to resolve even though this chat is the
		// first place the player appears.
		waitFor(() -> list.getCount() == 1
				&& "Drew".equals(text(list.getAdapter().getView(0, null, list), R.id.player_name)));

		TournamentDetailActivity activity = open("t1", null);
		// The final of t1 is undecided, so both its sides read "Waiting…" followed by the space an
		// empty score leaves.
		assertEquals(Arrays.asList("Waiting…  - Waiting… ", "Alex 120 - Blair 98", "Casey 77 - Drew 85"),
				nodes(activity));
		// Takes the screen through its whole teardown; the test passes only if leaving throws
		// nothing.
		mController.pause().stop().destroy();
	}

	@Test
	public void upGoesToTheMenuOrBackToTheBoard() throws Exception {
		TournamentDetailActivity activity = open("t1", null);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Without a gameUri, up starts the menu screen through its custom action.
		assertEquals("com.bralerix.games.wordsmith.VIEW_MENU_SCREEN",
				shadowOf(activity).getNextStartedActivity().getAction());

		Uri board = uri(WordsStore.Games.CONTENT_URI, "g1");
		// With a gameUri, up instead views that game again, which takes the user back to the
		// board.
		activity = open("t1", board);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, up.getAction());
		assertEquals(board, up.getData());
	}
}

/*
 * Robolectric tests of the tournament game board and its match-over dialog, run against the
 * WordsServer that TestHost starts. setUp starts the server and syncs games, tournaments and three
 * players' profiles. serveG1Over can replace the server during a test, so tearDown stops whichever
 * instance mServer holds last. The first test shows game g1 still in progress, then serves g1 as
 * over and syncs again. It expects the result dialog and the game's seen flag, and expects no
 * dialog when the board is reopened. The other tests cover a game outside any tournament, which
 * handles no tournament menu item, and a final whose dialog links to the tournament detail and to
 * a new tournament.
 */
package com.bralerix.games.wordsmith.tournament;

import static com.bralerix.games.wordsmith.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bralerix.games.wordsmith.TestHost;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.tournament.activity.NewTournamentActivity;
import com.bralerix.games.wordsmith.tournament.activity.TournamentBoardActivity;
import com.bralerix.games.wordsmith.tournament.activity.TournamentDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import wordsserver.WordsServer;

@RunWith(RobolectricTestRunner.class)
public class TournamentBoardTest {

	private Context mContext;
	/**
	 * Reassigned by serveG1Over, so tearDown always stops the server that is current at the end.
	 */
	private WordsServer mServer;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mServer = TestHost.start();
		sync();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void sync() {
		WordsmithServiceHelper.syncGames(mContext, null, true, true, false, null);
		WordsmithServiceHelper.syncTournaments(mContext, null, true, true, false, null);
		WordsmithServiceHelper.syncPlayerProfiles(mContext, Arrays.asList("p1", "p2", "p4"), true, true, null);
		// Runs the service work the three sync requests set up, so the store is filled before the
		// test opens a screen.
		TestHost.runServices();
	}


	private TournamentBoardActivity open(String gameId) {
		// setup() takes the board through create, start and resume for the game's row in the Games
		// table.
		return Robolectric.buildActivity(TournamentBoardActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.withAppendedPath(WordsStore.Games.CONTENT_URI, gameId))).setup().get();
	}

	private static Dialog dialog(TournamentBoardActivity activity) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("matchOver");
		// Null until the board has shown the match-over fragment; the fragment's own dialog can
		// also still be null.
		return fragment == null ? null : fragment.getDialog();
	}

	private static String text(TournamentBoardActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String panel(Dialog dialog, int panelId) {
		View panel = dialog.findViewById(panelId);
		View reward = panel.findViewById(R.id.reward);
		// Gives "name score reward", with "-" in place of a hidden reward, for example "… 140 +10
		// coins" for the winner of g1.
		return text(panel, R.id.player_name) + " " + text(panel, R.id.score) + " "
				+ (reward.getVisibility() == View.VISIBLE ? text(reward, R.id.currency) : "-");
	}

	/** From now on the server is the seed with game g1 over, p1 winning 140 to 98. */
	private void serveG1Over() throws Exception {
		// The seed is read relative to the working directory, so the test has to run from the
		// module root.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/wordsserver/seed.json").toPath()),
				StandardCharsets.UTF_8));
		// Ends g1 by marking it over, raising player 1 to 140 and clearing whose turn it is; the
		// match row then names p1 as the winner.
		g1Row(seed, "games").put("game_over", 1).put("player1_score", 140).remove("turn_player_id");
		g1Row(seed, "tournamentMatches").put("winner_player_id", "p1");
		File file = File.createTempFile("seed", ".json");
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		mServer.stop();
		// Port 0 lets the new server take any free port; commit() stores its URL synchronously, so
		// the next sync already reaches it.
		mServer = WordsServer.start(0, file);
		WordsUtils.getPreferences(mContext).edit().putString("server_url", mServer.getUrl()).commit();
	}

	private static JSONObject g1Row(JSONObject seed, String table) throws Exception {
		JSONArray rows = seed.getJSONArray(table);
		// The loop has no bound: if no row has game_id "g1", getJSONObject throws once it runs
		// past the end of the array.
		for (int i = 0;; i++) {
			if ("g1".equals(rows.getJSONObject(i).optString("game_id"))) return rows.getJSONObject(i);
		}
	}

	@Test
	public void gameReportedOverShowsTheMatchResultOnce() throws Exception {
		TournamentBoardActivity board = open("g1");
		// Waits for the in-progress turn label before reading the scores, which are loaded at the
		// same time.
		waitFor(() -> text(board, R.id.board_turn).equals("Alex's turn"));
		ViewGroup scores = board.findViewById(R.id.board_scores);
		assertEquals("Alex: 120", ((TextView) scores.getChildAt(0)).getText().toString());
		assertEquals("Blair: 98", ((TextView) scores.getChildAt(1)).getText().toString());
		assertNull(dialog(board));

		serveG1Over();
		// This sync pulls the finished game from the new server, and that is what should raise the
		// dialog.
		sync();
		// the scores count up in their own threads
		waitFor(() -> dialog(board) != null && panel(dialog(board), R.id.player1_panel).equals("Alex 140 +10 coins")
				&& panel(dialog(board), R.id.player2_panel).equals("Blair 98 -"));
		Dialog dialog = dialog(board);
		assertEquals("You won the match!", text(dialog.getWindow().getDecorView(), R.id.text));
		assertEquals("Game over", text(board, R.id.board_turn));
		// a later change to the game redraws the result without animating, and the star stays
		ImageView star = dialog.findViewById(R.id.image);
		waitFor(() -> star.getVisibility() == View.VISIBLE);
		ContentValues score = new ContentValues();
		// Changes the score only in the local provider, with no server involved, to see the dialog
		// react to a store change.
		score.put("player2_score", 99);
		mContext.getContentResolver().update(board.getIntent().getData(), score, null, null);
		waitFor(() -> panel(dialog(board), R.id.player2_panel).equals("Blair 99 -"));
		assertEquals(View.VISIBLE, star.getVisibility());
		Cursor game = mContext.getContentResolver().query(board.getIntent().getData(), null, null, null, null);
		game.moveToFirst();
		// The game row is marked as having shown its match-over, which is why reopening the board
		// below shows no dialog.
		assertEquals(1, game.getInt(game.getColumnIndex(WordsStore.Games.SEEN_MATCH_OVER)));
		game.close();

		dialog.findViewById(R.id.next_button).performClick();
		Intent next = shadowOf(board).getNextStartedActivity();
		assertEquals(Uri.withAppendedPath(WordsStore.Tournaments.CONTENT_URI, "t1"), next.getData());
		// The next button opens tournament t1 as a single entry, judged by the MIME type the
		// intent resolves to.
		assertEquals(WordsStore.Tournaments.ENTRY_CONTENT_TYPE, next.resolveType(mContext));

		// seen: the game over is not shown again
		TournamentBoardActivity again = open("g1");
		waitFor(() -> text(again, R.id.board_turn).equals("Game over"));
		assertNull(dialog(again));
	}

	@Test
	public void gameOfNoTournamentLeavesTheMenuToTheBoard() throws Exception {
		ContentValues values = new ContentValues();
		// Clears the game's tournament locally so the board opens a game that belongs to no
		// tournament.
		values.putNull(WordsStore.Games.TOURNAMENT_ID);
		mContext.getContentResolver().update(Uri.withAppendedPath(WordsStore.Games.CONTENT_URI, "g1"), values, null, null);
		TournamentBoardActivity board = open("g1");
		waitFor(() -> text(board, R.id.board_turn).equals("Alex's turn"));
		// clickMenuItem returns false when the item is not handled, and no screen is started.
		assertFalse(shadowOf(board).clickMenuItem(R.id.tournament));
		assertNull(shadowOf(board).getNextStartedActivity());
	}

	@Test
	public void finalShowsTheTournamentResult() throws Exception {
		// g8 is already a finished final in the seed, so its dialog appears on open without any
		// server change.
		TournamentBoardActivity board = open("g8");
		waitFor(() -> dialog(board) != null && panel(dialog(board), R.id.player2_panel).equals("Drew 344 +170 coins")
				&& panel(dialog(board), R.id.player1_panel).equals("Alex 301 +50 coins"));
		Dialog dialog = dialog(board);
		assertEquals("You lost the final.", text(dialog.getWindow().getDecorView(), R.id.text));

		shadowOf(board).clickMenuItem(R.id.tournament);
		Intent detail = shadowOf(board).getNextStartedActivity();
		assertEquals(TournamentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Uri.withAppendedPath(WordsStore.Tournaments.CONTENT_URI, "t2"), detail.getData());
		// The detail intent carries the board's URI as "gameUri", which the detail screen uses to
		// navigate up back to this board.
		assertEquals(board.getIntent().getData(), detail.getParcelableExtra("gameUri"));

		dialog.findViewById(R.id.play_again_button).performClick();
		assertEquals(NewTournamentActivity.class.getName(),
				shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		// Play again starts a new tournament and closes the board behind it.
		assertTrue(board.isFinishing());
	}
}

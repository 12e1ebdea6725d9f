/*
 * Covers NewTournamentActivity's flow: picking players, choosing a player count and turn limit,
 * and creating a pending tournament on the TestHost server. setUp stores four server players in
 * the provider and builds the screen. pick() runs PlayerPickerActivity for a single pick and hands
 * its result back, while choosePlayers() and tag() reach the count buttons and the player tags.
 * create() clicks create, waits for the screen to finish and reads the server's newest pending
 * tournament with its invites. This waitFor idles the main looper instead of running services.
 */
package com.bralerix.games.wordsmith.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerix.games.wordsmith.PlayerPickerActivity;
import com.bralerix.games.wordsmith.TestHost;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.tournament.activity.MenuActivity;
import com.bralerix.games.wordsmith.tournament.activity.NewTournamentActivity;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import wordsserver.WordsServer;

@RunWith(RobolectricTestRunner.class)
public class NewTournamentTest {

	private WordsServer mServer;
	private ActivityController<NewTournamentActivity> mController;
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		mServer = TestHost.start();
		// The players the menu's tournaments have made known.
		WordsmithServiceHelper.storeRows(context,
				WordsUtils.getClient(context).getPlayers(Arrays.asList("p2", "p3", "p4", "p5")));
		mController = Robolectric.buildActivity(NewTournamentActivity.class).setup();
		mActivity = mController.get();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling the main looper runs posted callbacks and finished background results between
			// checks.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Picks the known player at the position (sorted: Blair p2, Casey p3, Drew p4, Emery p5) or types a name. */
	private void pick(Object player) throws Exception {
		// The add button starts the picker for a result. The picker is built from that intent, and
		// its result code and data are delivered back to this screen.
		mActivity.findViewById(R.id.add_button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
		PlayerPickerActivity picker = Robolectric.buildActivity(PlayerPickerActivity.class, request.intent).setup().get();
		// A String is typed as a new name; an Integer is a list position, clicked once all four
		// players are listed.
		if (player instanceof String) {
			((EditText) picker.findViewById(R.id.player_name_input)).setText((String) player);
			picker.findViewById(R.id.pick_name_button).performClick();
		} else {
			ListView list = picker.findViewById(android.R.id.list);
			waitFor(() -> list.getCount() == 4);
			list.performItemClick(null, (Integer) player, 0);
		}
		shadowOf(mActivity).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	private void choosePlayers(int index) {
		ViewGroup group = mActivity.findViewById(R.id.number_of_players_layout);
		// The child index picks a count button: in these tests index 0 makes a 4-player
		// tournament, index 1 an 8-player one, and index 3 costs more than the balance.
		group.getChildAt(index).findViewById(R.id.number_of_players).performClick();
	}

	private View tag(int index) {
		return ((ViewGroup) mActivity.findViewById(R.id.players)).getChildAt(index);
	}

	/** Creates, waits for the screen to close and gives "count limit [invited player ids]" as the server has it. */
	private String create() throws Exception {
		mActivity.findViewById(R.id.create_button).performClick();
		waitFor(mActivity::isFinishing);
		JSONObject state = mServer.getState();
		JSONArray pendings = state.getJSONArray("pendingTournaments");
		// The last pending tournament is the newest one. Its invited player ids are collected into
		// a sorted set so the string is stable, and the local invite rows must number the same.
		JSONObject pending = pendings.getJSONObject(pendings.length() - 1);
		TreeSet<String> invited = new TreeSet<String>();
		JSONArray invites = state.getJSONArray("tournamentInvites");
		for (int i = 0; i < invites.length(); i++) {
			if (invites.getJSONObject(i).get("pending_tournament_id").equals(pending.get("pending_tournament_id"))) {
				invited.add(invites.getJSONObject(i).getString("player_id"));
			}
		}
		// the app has stored the new pending tournament's invites
		Cursor c = mActivity.getContentResolver().query(WordsStore.TournamentInvites.CONTENT_URI, null,
				"pending_tournament_id=?", new String[] { pending.getString("pending_tournament_id") }, null);
		assertEquals(invited.size(), c.getCount());
		c.close();
		// For example, "4 86400 [p1, p2, p3, p4]": the count, the limit in seconds and the invited
		// ids.
		return pending.getInt("number_of_players") + " " + pending.getInt("turn_time_limit") + " " + invited;
	}

	@Test
	public void createsFromTheMenuWithPickedPlayersCountAndLimit() throws Exception {
		Robolectric.setupContentProvider(PicassoProvider.class);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		TextView coins = menu.findViewById(R.id.currency);
		TestHost.waitFor(() -> coins.getText().toString().equals("250"));
		shadowOf(menu).clickMenuItem(R.id.new_tournament);
		mActivity = Robolectric.buildActivity(NewTournamentActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// Picking position 0 twice leaves only Blair and Zed as tags, so the second pick adds no
		// second tag.
		pick(0);
		pick(0);
		pick("Zed");
		assertEquals(2, ((ViewGroup) mActivity.findViewById(R.id.players)).getChildCount());
		assertEquals("Zed", ((TextView) tag(1).findViewById(R.id.player_name)).getText().toString());
		// Index 1 chooses 8 players and spinner position 2 chooses a limit of 259200 seconds.
		choosePlayers(1);
		((Spinner) mActivity.findViewById(R.id.turn_time_limit)).setSelection(2);
		String created = create();
		JSONArray players = mServer.getState().getJSONArray("players");
		// Zed had no player id before; the id is read from the last player on the server.
		String zed = players.getJSONObject(players.length() - 1).getString("player_id");
		assertEquals("8 259200 " + new TreeSet<String>(Arrays.asList("p1", "p2", zed)), created);
		// the menu shows the balance after the cost of 200
		TestHost.waitFor(() -> coins.getText().toString().equals("50"));
		// the last limit is offered first next time
		Activity next = Robolectric.setupActivity(NewTournamentActivity.class);
		// A fresh screen preselects spinner position 2, the limit used last.
		assertEquals(2, ((Spinner) next.findViewById(R.id.turn_time_limit)).getSelectedItemPosition());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPlayerGetsTheirPictureOnTheTag() throws Exception {
		// A 20x20 PNG in the cache directory becomes p2's picture through its file URI.
		File picture = new File(mActivity.getCacheDir(), "blair.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put(WordsStore.Players.PICTURE_URL, picture.toURI().toString());
		mActivity.getContentResolver().update(WordsStore.Players.CONTENT_URI, values, "player_id=?",
				new String[] { "p2" });
		pick(0);
		ImageView icon = tag(0).findViewById(R.id.icon);
		// The icon is expected at 64 dp in pixels, so the 20-pixel image is scaled to that width.
		int size = (int) (64 * mActivity.getResources().getDisplayMetrics().density);
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == size);

		// leaving the screen while a picture is still to be fetched: it is fetched all the same
		PausedExecutorService executor = new PausedExecutorService();
		// AsyncTask work is held in the paused executor until runAll, so it is still pending when
		// the screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		values.put(WordsStore.Players.PICTURE_URL, picture.toURI() + "?casey");
		mActivity.getContentResolver().update(WordsStore.Players.CONTENT_URI, values, "player_id=?",
				new String[] { "p3" });
		pick(1);
		ImageView caseyIcon = tag(1).findViewById(R.id.icon);
		// The activity is paused, stopped and destroyed before the queued fetch runs; afterwards
		// the icon on Casey's tag still has the scaled bitmap.
		mController.pause().stop().destroy();
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(size, ((BitmapDrawable) caseyIcon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tooFewCoinsOpensStore() throws Exception {
		// Index 3 costs more than the 250 coins, so create starts StoreActivity and the screen
		// stays open.
		choosePlayers(3);
		mActivity.findViewById(R.id.create_button).performClick();
		waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
		assertEquals("com.bralerix.games.wordsmith.activity.StoreActivity",
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void smallerCountHidesExtraPlayersAndLeavesThemOut() throws Exception {
		// With 8 players chosen, four picks make tags for p2 to p5. Switching to 4 players leaves
		// three tags visible, hides p5's tag and the add button, and the tournament invites p1
		// with p2, p3 and p4 only.
		choosePlayers(1);
		for (int i = 0; i < 4; i++) {
			pick(i);
		}
		choosePlayers(0);
		assertEquals(View.VISIBLE, tag(2).getVisibility());
		assertEquals(View.GONE, tag(3).getVisibility());
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.add_button).getVisibility());
		assertEquals("4 86400 [p1, p2, p3, p4]", create());
	}
}

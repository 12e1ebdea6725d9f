/*
 * Robolectric tests of the pending-tournament screen, reached the way a user reaches it: from a
 * row in the menu list. setUp builds the menu and waits for its list to hold a Cursor item. It
 * clicks that item, checks that the started intent points at PT1, and builds the detail activity
 * from that same intent. It then waits for a row's win/loss label, so each test starts on a loaded
 * list. The helpers find rows by player name, count invitees, rasterize a row's win/loss pie to
 * measure its colour share, and rebuild the options menu to read the invite item's visibility. One
 * test declines the invitation and expects the screen to finish and the menu row to disappear. The
 * other accepts, then invites a typed name through the player picker until the seats are full.
 */
package com.bralerix.games.wordsmith.tournament;

import static com.bralerix.games.wordsmith.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.bralerix.games.wordsmith.PlayerPickerActivity;
import com.bralerix.games.wordsmith.TestHost;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.tournament.activity.MenuActivity;
import com.bralerix.games.wordsmith.tournament.activity.PendingTournamentDetailActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PendingTournamentDetailTest {

	/**
	 * The menu tap must produce exactly this URI, pending tournament "pt1", as its intent data.
	 */
	private static final Uri PT1 = Uri.withAppendedPath(WordsStore.PendingTournaments.CONTENT_URI, "pt1");

	private Context mContext;
	/**
	 * Kept so the accept test can pause and resume the activity around the player picker's result.
	 */
	private ActivityController<PendingTournamentDetailActivity> mController;
	private PendingTournamentDetailActivity mActivity;
	private ListView mList;
	/**
	 * Kept past setUp so the deny test can watch the pending row drop out of the menu after the
	 * reply.
	 */
	private ListView mMenuList;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		// Registers Picasso's content provider, which Picasso uses to obtain its context, before
		// any screen loads images.
		Robolectric.setupContentProvider(PicassoProvider.class);
		TestHost.start();
		// the start: tap the pending row in the menu
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		mMenuList = menu.findViewById(android.R.id.list);
		// pendingRow returns -1 until the list is loaded, so clicking before this wait would click
		// a position that does not exist.
		waitFor(() -> pendingRow(mMenuList) >= 0);
		mMenuList.performItemClick(null, pendingRow(mMenuList), 0);
		// Robolectric records the started intent instead of launching it, so the detail screen is
		// built by hand from the intent the menu made.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(PT1, intent.getData());
		mController = Robolectric.buildActivity(PendingTournamentDetailActivity.class, intent).setup();
		mActivity = mController.get();
		mList = mActivity.findViewById(android.R.id.list);
		// text() yields "" for a missing row, so this one wait covers both the row appearing and
		// its record being filled in.
		waitFor(() -> text(row("Blair"), R.id.win_loss_ratio_label).equals("30 W / 12 L"));
	}


	/**
	 * Returns the first adapter position whose item is a Cursor, or -1 when there is none; the
	 * deny test relies on the -1 to see the entry gone.
	 */
	private static int pendingRow(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Cursor) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds every row fresh with getView and a null convertView, skipping rows without a
	 * player_name view; returns null if no row has the name.
	 */
	private View row(String playerName) {
		ListAdapter adapter = mList.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, mList);
			if (row.findViewById(R.id.player_name) != null && playerName.equals(text(row, R.id.player_name))) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Mapping a null view to "" keeps waitFor conditions from throwing before the rows exist; a
	 * view that lacks the id still throws.
	 */
	private static String text(View view, int id) {
		return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
	}

	private int invitees() {
		// Two adapter positions are not counted as invitees, so a count of 5 means 3 invitees.
		return mList.getAdapter().getCount() - 2;
	}

	private boolean visible(int id) {
		return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private boolean inviteShown() {
		// Runs create and then prepare on a fresh menu, in the order the framework uses, so the
		// item's visibility reflects the activity's state at this moment.
		Menu menu = new MenuBuilder(mActivity);
		mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(R.id.invite).isVisible();
	}

	/** The wins colour's share of the pie's pixels drawn in the wins or losses colour. */
	private double winShare(View row) {
		View pie = row.findViewById(R.id.win_loss_ratio);
		// The measure and layout at exactly 40×40 give the pie a size; without them it would draw
		// into an empty area.
		pie.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		pie.layout(0, 0, 40, 40);
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		pie.draw(new Canvas(bitmap));
		int wins = 0, losses = 0;
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				// Only exact colour matches count, so antialiased edge pixels in blended colours
				// are left out of both counts.
				wins += bitmap.getPixel(x, y) == mContext.getColor(R.color.wins_pie_color) ? 1 : 0;
				losses += bitmap.getPixel(x, y) == mContext.getColor(R.color.losses_pie_color) ? 1 : 0;
			}
		}
		// With 30 wins and 12 losses the share is 30 / 42 ≈ 0.714; if neither colour is drawn the
		// result is NaN.
		return (double) wins / (wins + losses);
	}

	@Test
	public void listsInviteesAndDenialClosesAndLeavesTheMenu() throws Exception {
		assertEquals(3, invitees());
		View blair = row("Blair");
		// The 0.03 tolerance absorbs the pixel rounding of a 40×40 drawing.
		assertEquals(30 / 42.0, winShare(blair), 0.03);
		assertEquals(0.5, winShare(row("Emery")), 0.03);
		// A confirmed invitee hides the unconfirmed label and shows the difficulty meter; the
		// unconfirmed row checked next shows the reverse.
		assertEquals(View.INVISIBLE, blair.findViewById(R.id.unconfirmed_label).getVisibility());
		assertEquals(View.VISIBLE, blair.findViewById(R.id.difficulty_meter).getVisibility());
		View me = row("Alex");
		assertEquals(View.VISIBLE, me.findViewById(R.id.unconfirmed_label).getVisibility());
		assertEquals(View.INVISIBLE, me.findViewById(R.id.difficulty_meter).getVisibility());
		assertEquals("1 day", text(mActivity.getWindow().getDecorView(), R.id.turn_time_limit));

		// not replied yet: the reply panel with the cost, no invite item
		assertTrue(visible(R.id.invite_reply_panel));
		assertTrue(visible(R.id.cost_panel));
		assertEquals("100", text(mActivity.getWindow().getDecorView(), R.id.cost));
		assertFalse(inviteShown());

		// the screen's own sync has run; the reply leads to the next
		TestHost.runServices();
		mActivity.findViewById(R.id.deny_button).performClick();
		// Declining finishes the screen, and the menu's Cursor row then disappears, so pendingRow
		// falls back to -1.
		waitFor(() -> mActivity.isFinishing());
		waitFor(() -> pendingRow(mMenuList) < 0);
	}

	@Test
	public void acceptingKeepsScreenAndLetsInviteUntilFull() throws Exception {
		TestHost.runServices();
		mActivity.findViewById(R.id.accept_button).performClick();
		// Waits for both the hidden reply panel and the success broadcast; matching the action
		// with endsWith leaves out its prefix.
		waitFor(() -> !visible(R.id.invite_reply_panel) && shadowOf(mActivity.getApplication()).getBroadcastIntents()
				.stream().anyMatch(i -> i.getAction().endsWith("TOURNAMENT_INVITE_REPLY_SUCCESS")));
		// Runs the work that is still posted on the main looper, so isFinishing reflects anything
		// queued after the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mActivity.isFinishing());
		assertTrue(inviteShown());

		// invite a typed name through the picker
		ShadowActivity shadow = shadowOf(mActivity);
		shadow.clickMenuItem(R.id.invite);
		// The picker is started for a result; its recorded intent carries the request code that
		// receiveResult needs below.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		// Paused while the picker is in front, as a device would do, and resumed once the result
		// has been delivered.
		mController.pause();
		PlayerPickerActivity picker = Robolectric.buildActivity(PlayerPickerActivity.class, pick.intent).setup().get();
		((EditText) picker.findViewById(R.id.player_name_input)).setText("Finley");
		picker.findViewById(R.id.pick_name_button).performClick();
		// Hands the picker's result code and intent back to the detail activity through its
		// onActivityResult.
		shadow.receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		mController.resume();
		waitFor(() -> row("Finley") != null);
		// The count goes from 5 to 6 positions, so 4 invitees; the new invitee has not confirmed
		// yet.
		assertEquals(4, invitees());
		assertEquals(View.VISIBLE, row("Finley").findViewById(R.id.unconfirmed_label).getVisibility());
		// four invites fill the four seats
		assertFalse(inviteShown());
	}
}

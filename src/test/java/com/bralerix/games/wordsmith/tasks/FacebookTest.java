/*
 * Covers Facebook linking and the Facebook friend sync end to end. FacebookStandIn supplies the
 * signed-in user and friend list, the TestHost server maps Facebook ids to player ids, and the
 * FacebookFriends table is read back as a sorted map. One test links from the menu list, follows
 * the recommendation row and then re-syncs after a friend drops off the list. The other stops the
 * server before syncing, to see how friends are stored when the lookup fails.
 */
package com.bralerix.games.wordsmith.tasks;

import static com.bralerix.games.wordsmith.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;
import com.bralerix.games.wordsmith.TestHost;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.model.FacebookFriendModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.tournament.activity.MenuActivity;
import com.bralerix.games.wordsmith.tournament.support.TournamentItemAdapter;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import wordsserver.WordsServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private Context mContext;
	private WordsServer mServer;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mServer = TestHost.start();
		// The seed links fb-blair to p2 and fb-drew to p4.
		FacebookStandIn.setUser("fb-me");
		FacebookStandIn.setFriends(2, "fb-blair", "Blair", "fb-drew", "Drew", "fb-cy", "Cy");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** facebook_id -> "player_id/referral_rewards" of the stored friends. */
	private static Map<String, String> friends(Context context) {
		// A TreeMap keeps entries sorted by Facebook id, so toString gives a fixed order; a
		// missing player id prints as "null".
		Map<String, String> friends = new TreeMap<String, String>();
		Cursor cursor = context.getContentResolver().query(WordsStore.FacebookFriends.CONTENT_URI,
				new String[] { "facebook_id", "player_id", "referral_rewards" }, null, null, null);
		while (cursor.moveToNext()) {
			friends.put(cursor.getString(0), cursor.getString(1) + "/" + cursor.getInt(2));
		}
		cursor.close();
		return friends;
	}

	/** List position of the first row whose item is the link item or, for null, a friend. */
	private static int position(ListView list, Object item) {
		// The list has header views, so rows are looked up in the wrapped adapter and the header
		// count is added to the index.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// The link item is matched by identity, while null matches any friend row. The result
			// is -1 when nothing matches.
			if (item != null ? row == item : row instanceof FacebookFriendModel) {
				return i + list.getHeaderViewsCount();
			}
		}
		return -1;
	}


	@Test
	public void linkingFromTheListStoresFriendsAndRecommendsOneWhoIsNotAPlayer() throws Exception {
		Robolectric.setupContentProvider(PicassoProvider.class);
		ListView list = Robolectric.buildActivity(MenuActivity.class).setup().get().findViewById(android.R.id.list);
		// The link row appears once the menu has loaded.
		waitFor(() -> position(list, TournamentItemAdapter.FACEBOOK_LINK_ITEM) >= 0);

		// Clicking the link row links fb-me to p1 on the server and saves the Facebook id in
		// preferences. It also stores the friends and replaces the link row with friend rows.
		list.performItemClick(null, position(list, TournamentItemAdapter.FACEBOOK_LINK_ITEM), 0);
		waitFor(() -> position(list, null) >= 0);
		assertEquals("p1", mServer.getState().getJSONObject("facebook").getString("fb-me"));
		assertEquals("fb-me", WordsUtils.getPreferences(mContext).getString("facebook_id", null));
		// Blair and Drew resolve to the seeded players p2 and p4, Cy resolves to no player, and no
		// friend has a referral reward yet.
		assertEquals("{fb-blair=p2/0, fb-cy=null/0, fb-drew=p4/0}", friends(mContext).toString());
		assertEquals(-1, position(list, TournamentItemAdapter.FACEBOOK_LINK_ITEM));

		// The first friend row is the recommendation. Clicking it sends exactly one request, to
		// fb-cy, the only stored friend without a player id.
		list.performItemClick(null, position(list, null), 0);
		assertEquals(Arrays.asList("fb-cy"), FacebookStandIn.getRequests());

		// Cy leaves Facebook's list. A sync within a day is skipped; a forced one reads a page
		// where every friend is stored with a player id, drops Cy's row and the recommendation.
		FacebookStandIn.setFriends(2, "fb-blair", "Blair", "fb-drew", "Drew");
		// An unforced sync inside a day is skipped, so Cy's row is still stored.
		WordsmithServiceHelper.syncFacebookFriends(mContext, false);
		TestHost.runServices();
		assertEquals(3, friends(mContext).size());
		WordsmithServiceHelper.syncFacebookFriends(mContext, true);
		// The forced sync is waited on through the list: the recommendation row disappears once
		// Cy's row has been dropped.
		waitFor(() -> position(list, null) < 0);
		assertEquals("{fb-blair=p2/0, fb-drew=p4/0}", friends(mContext).toString());
	}

	@Test
	public void failedServerLookupMarksFriendsForReferral() throws Exception {
		// The token is set directly, without linking, and the server is stopped. Every friend is
		// then stored with no player id and referral_rewards of 1.
		AccessToken.setCurrentAccessToken(new AccessToken("token", "fb-me"));
		mServer.stop();
		WordsmithServiceHelper.syncFacebookFriends(mContext, true);
		TestHost.runServices();
		assertEquals("{fb-blair=null/1, fb-cy=null/1, fb-drew=null/1}", friends(mContext).toString());
	}
}

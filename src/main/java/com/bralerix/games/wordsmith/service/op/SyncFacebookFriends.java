/*
 * Brings the locally stored Facebook friends in line with the Graph API friends list. Stored
 * facebook_id to player_id pairs are loaded into a map, then each page of /me/friends updates
 * known rows, inserts new ones and removes their ids from the map; whatever is still in the map at
 * the end is deleted. Player ids for friends with no stored mapping, plus which friends earned a
 * referral reward, come from one game-server call per page.
 */
package com.bralerix.games.wordsmith.service.op;

import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.client.WordsException;
import com.bralerix.games.wordsmith.client.model.PlayerInfo;
import com.bralerix.games.wordsmith.client.msg.GetFacebookPlayersResponse;
import com.bralerix.games.wordsmith.model.FacebookFriendModel;
import com.bralerix.games.wordsmith.provider.WordsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncFacebookFriends extends BaseSyncOp {

	public SyncFacebookFriends(Context context, Bundle request) {
		// The third argument is one day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, passed
		// on to BaseSyncOp.
		super(context, request, 24 * 60 * 60 * 1000L);
	}
	
	@Override
	protected Bundle onExecute() {
		
		
		syncFacebookFriends();
		
		return null;
	}
	
	

	protected void syncFacebookFriends() {
		Log.i(TAG, "Syncing facebook friends.");

		// Keyed by Facebook id, with the stored player id as the value, which can be null; it
		// doubles as the deletion list, because syncGraphFriends removes each id it sees.
		Map<String, String> friendIdPlayerIdMap = new HashMap<String, String>();
	

		// load friends
		Cursor cursor = mContentResolver.query(
				WordsStore.FacebookFriends.CONTENT_URI,
				new String[] { "facebook_id",
						"player_id" }, null, null, null);
		try {
			FacebookFriendModel model = new FacebookFriendModel(cursor);
			if (model.moveToFirst()) {
				do {
					friendIdPlayerIdMap.put(model.getFacebookId(),
							model.getPlayerId());
				} while (model.moveToNext());
			}
		} finally {
			cursor.close();
		}

		// One model builds the batch for every update, insert and delete; reset() clears the row
		// values before each new operation.
		FacebookFriendModel model = new FacebookFriendModel();

		try {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			// count adds up the length of each page's data array, so entries later skipped as
			// non-objects are still counted.
			int count = syncGraphFriends(accessToken, "/me/friends", model,
					friendIdPlayerIdMap);

			// delete remaining friends
			for (String id : friendIdPlayerIdMap.keySet()) {
				model.reset();
				model.batchDelete(Uri.withAppendedPath(WordsStore.FacebookFriends.CONTENT_URI, id));
			}
			model.applyBatch("com.bralerix.games.wordsmith.tournament.provider.legacy", mContentResolver);
			
			Log.i(TAG, "Synced " + count + " friends.");

		} catch (FacebookException e) {
			Log.i(TAG, "Cannot sync friends from Facebook.", e);
		} catch (RemoteException e) {
			Log.i(TAG, "Cannot save data.", e);
		} catch (OperationApplicationException e) {
			Log.i(TAG, "Cannot save data.", e);
		}
	}

	

	private int syncGraphFriends(AccessToken accessToken,
			String meRequestPath, FacebookFriendModel model,
			Map<String, String> friendIdPlayerIdMap) throws OperationApplicationException,
			FacebookException, RemoteException {

		GraphRequest facebookRequest = new GraphRequest(accessToken, meRequestPath, null, HttpMethod.GET);

		
		int count = 0;
		while (facebookRequest != null) {
			GraphResponse response = facebookRequest.executeAndWait();

			JSONArray friendsArray = response.getJSONObject().optJSONArray(
					"data");
			if (friendsArray != null) {
				FacebookPlayers players = getPlayerIdMappings(friendsArray,
						friendIdPlayerIdMap);
				int friendsCount = friendsArray.length();

				for (int i = 0; i < friendsCount; i++) {
					model.reset();

					JSONObject friendObject = friendsArray.optJSONObject(i);
					if (friendObject == null) {
						continue;
					}
					String playerId = null;
					String facebookId = friendObject.optString("id");
					model.setDisplayName(friendObject.optString("name"));
					model.setFacebookId(facebookId);
					// players is null only when the server lookup failed; then the player id stays
					// unset and the referral flag defaults to true.
					if (players != null) {
						playerId = players.playerMap.get(facebookId);
						model.setPlayerId(playerId);
						// When every friend on the page already had a stored mapping, no server
						// call is made and this set stays empty, so the flag is false.
						model.setReferralReward(players.referralRewardedFacebookIds.contains(facebookId));
					} else {
						model.setReferralReward(true);
					}

					// Existing rows are updated and their ids removed from the map, which keeps
					// them out of the final delete pass.
					if (friendIdPlayerIdMap.containsKey(facebookId)) {
						model.batchUpdate(Uri
								.withAppendedPath(WordsStore.FacebookFriends.CONTENT_URI,
										model.getFacebookId()));
						friendIdPlayerIdMap.remove(facebookId);

					} else {
						model.batchInsert(WordsStore.FacebookFriends.CONTENT_URI);
					}
				}
				// Each page's batch is applied before the next page is requested, so an exception
				// partway through paging leaves earlier pages saved.
				count += friendsArray.length();

				// persist
				model.applyBatch("com.bralerix.games.wordsmith.tournament.provider.legacy", mContentResolver);
			}

			facebookRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
		}

		return count;
	}

	/**
	 * Splits the page's ids into those with a stored player id and unknown ones, and resolves the
	 * unknown ones in one server call; because get() returns null for a missing key and for a null
	 * value alike, stored friends with no player id are looked up again.
	 */
	private FacebookPlayers getPlayerIdMappings(JSONArray friendsArray,
			Map<String, String> friendIdPlayerIdMap) {

		FacebookPlayers players = new FacebookPlayers();
		players.playerMap = new HashMap<String, String>();
		players.referralRewardedFacebookIds = new HashSet<String>();

		List<String> facebookIds = new ArrayList<String>(friendsArray.length());
		for (int i = 0, len = friendsArray.length(); i < len; i++) {
			try {
				// getJSONObject throws for non-object elements, which are logged and left out of
				// both lists.
				JSONObject friendObject = friendsArray.getJSONObject(i);
				String facebookId = friendObject.optString("id");

				String id = friendIdPlayerIdMap.get(facebookId);
				if (id == null) {
					facebookIds.add(facebookId);
				} else {
					players.playerMap.put(facebookId, id);
				}
			} catch (JSONException e) {
				Log.i(TAG, "Error reading friends json.", e);
			}
		}

		if (!facebookIds.isEmpty()) {

			try {
				GetFacebookPlayersResponse response = mClient
						.getFacebookPlayers(mApp.getPlayerId(), facebookIds);
				for (PlayerInfo info : response.getPlayers()) {
					WordsUtils.updatePlayerName(mContentResolver,
							info.getPlayerId(), info.getPlayerName());
					players.playerMap.put(info.getFacebookId(),
							info.getPlayerId());
				}
				players.referralRewardedFacebookIds = response.getReferralRewardedFacebookIds();
			} catch (WordsException e) {
				Log.i(TAG,
						"Cannot find players for facebook accounts.", e);
				players = null;
			} catch (IOException e) {
				Log.i(TAG,
						"Cannot find players for facebook accounts.", e);
				players = null;
			}
		}
		return players;

	}

	private static class FacebookPlayers {

		public Map<String, String> playerMap;

		public Set<String> referralRewardedFacebookIds;
	}
}

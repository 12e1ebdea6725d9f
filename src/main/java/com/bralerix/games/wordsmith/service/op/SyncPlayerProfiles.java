/*
 * Fetches the profiles of the requested players and makes the stored player rows match them in one
 * batch.
 */
package com.bralerix.games.wordsmith.service.op;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;

import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.provider.WordsStore.Players;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The requested players' profiles.
 */
public class SyncPlayerProfiles extends BaseSyncOp {

	public SyncPlayerProfiles(Context context, Bundle request) {
		// One hour: 60 * 60 * 1000 = 3600000 ms. The same set of ids, sorted in execute, is
		// fetched again at most hourly unless the request is forced.
		super(context, request, 60 * 60 * 1000L);
	}

	@Override
	protected Bundle onExecute() throws Exception {
		JSONObject response = mClient.getPlayers(getIds());
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// With null ids the whole players table is compared, and any stored player the server did
		// not send is deleted.
		addRowOps(mContentResolver, ops, Players.CONTENT_URI, Players.PLAYER_ID, response.getJSONArray("players"), Players.PLAYER_ID,
				getIds());
		mContentResolver.applyBatch(WordsStore.AUTHORITY, ops);
		return null;
	}
}

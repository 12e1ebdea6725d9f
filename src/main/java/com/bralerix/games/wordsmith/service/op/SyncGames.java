/*
 * Fetches the requested games, or all of the player's games when the request has no ids, and makes
 * the stored game rows match them in one batch.
 */
package com.bralerix.games.wordsmith.service.op;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;

import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.provider.WordsStore.Games;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The player's games, or the requested ones, from the server.
 */
public class SyncGames extends BaseSyncOp {

	public SyncGames(Context context, Bundle request) {
		super(context, request, 60 * 1000L);
	}

	@Override
	protected Bundle onExecute() throws Exception {
		JSONObject response = mClient.getGames(getIds());
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The same ids scope the stored rows. With ids, only those games are compared and deleted
		// when missing; with null, any stored game absent from the response is deleted.
		addRowOps(mContentResolver, ops, Games.CONTENT_URI, Games.GAME_ID, response.getJSONArray("games"), Games.GAME_ID, getIds());
		mContentResolver.applyBatch(WordsStore.AUTHORITY, ops);
		return null;
	}
}

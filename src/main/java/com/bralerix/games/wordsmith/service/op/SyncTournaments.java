/*
 * Fetches tournaments with their rounds, matches and chat messages, for the requested tournament
 * ids or for all of the player's, and makes the four tables match in a single batch. Each child
 * table is scoped by its tournament id column. So a child row is deleted only when it belongs to a
 * tournament in scope and the server left it out.
 */
package com.bralerix.games.wordsmith.service.op;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;

import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.provider.WordsStore.ChatMessages;
import com.bralerix.games.wordsmith.provider.WordsStore.TournamentMatches;
import com.bralerix.games.wordsmith.provider.WordsStore.TournamentRounds;
import com.bralerix.games.wordsmith.provider.WordsStore.Tournaments;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's tournaments, or the requested ones, with their rounds, matches and chat messages.
 */
public class SyncTournaments extends BaseSyncOp {

	public SyncTournaments(Context context, Bundle request) {
		super(context, request, 60 * 1000L);
	}

	@Override
	protected Bundle onExecute() throws Exception {
		List<String> ids = getIds();
		JSONObject response = mClient.getTournaments(ids);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// applyBatch runs operations in list order, so tournament rows are written before their
		// rounds, matches and messages.
		addRowOps(mContentResolver, ops, Tournaments.CONTENT_URI, Tournaments.TOURNAMENT_ID, response.getJSONArray("tournaments"),
				Tournaments.TOURNAMENT_ID, ids);
		addRowOps(mContentResolver, ops, TournamentRounds.CONTENT_URI, TournamentRounds.TOURNAMENT_ROUND_ID,
				response.getJSONArray("tournamentRounds"), TournamentRounds.TOURNAMENT_ID, ids);
		addRowOps(mContentResolver, ops, TournamentMatches.CONTENT_URI, TournamentMatches.TOURNAMENT_MATCH_ID,
				response.getJSONArray("tournamentMatches"), TournamentMatches.TOURNAMENT_ID, ids);
		addRowOps(mContentResolver, ops, ChatMessages.CONTENT_URI, ChatMessages.CHAT_MESSAGE_ID, response.getJSONArray("chatMessages"),
				ChatMessages.TOURNAMENT_ID, ids);
		// All four arrays are read before anything is written. A missing key makes getJSONArray
		// throw JSONException before applyBatch, leaving every table unchanged.
		mContentResolver.applyBatch(WordsStore.AUTHORITY, ops);
		return null;
	}
}

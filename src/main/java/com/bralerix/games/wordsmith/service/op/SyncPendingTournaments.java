/*
 * Fetches pending tournaments together with their invites, for the requested pending tournament
 * ids or for all of them when none are given, and makes both tables match the response in one
 * batch.
 */
package com.bralerix.games.wordsmith.service.op;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;

import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.provider.WordsStore.PendingTournaments;
import com.bralerix.games.wordsmith.provider.WordsStore.TournamentInvites;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending tournaments the player is invited to, or the requested ones, with their invites.
 */
public class SyncPendingTournaments extends BaseSyncOp {

	public SyncPendingTournaments(Context context, Bundle request) {
		super(context, request, 60 * 1000L);
	}

	@Override
	protected Bundle onExecute() throws Exception {
		List<String> ids = getIds();
		JSONObject response = mClient.getPendingTournaments(ids);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		addRowOps(mContentResolver, ops, PendingTournaments.CONTENT_URI, PendingTournaments.PENDING_TOURNAMENT_ID,
				response.getJSONArray("pendingTournaments"), PendingTournaments.PENDING_TOURNAMENT_ID, ids);
		// Invites are scoped by their pending tournament id, not by invite id. With ids, only the
		// invites of those pending tournaments are compared and can be deleted.
		addRowOps(mContentResolver, ops, TournamentInvites.CONTENT_URI, TournamentInvites.INVITE_ID,
				response.getJSONArray("tournamentInvites"), TournamentInvites.PENDING_TOURNAMENT_ID, ids);
		// One applyBatch covers both tables. If it throws, execute does not record a run time, so
		// the next request is not skipped.
		mContentResolver.applyBatch(WordsStore.AUTHORITY, ops);
		return null;
	}
}

package com.bralerix.games.wordsmith.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;

import java.util.Collections;
import java.util.List;

/**
 * Syncs what a sync message names: the game "g", the tournament "t" and the pending tournament
 * "pt"; games, tournaments and pending tournaments all when it names none.
 */
public class SyncReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String gameId = intent.getStringExtra("g");
		String tournamentId = intent.getStringExtra("t");
		String pendingTournamentId = intent.getStringExtra("pt");
		boolean all = gameId == null && tournamentId == null && pendingTournamentId == null;

		if (all || gameId != null) {
			WordsmithServiceHelper.syncGames(context, ids(gameId), true, true, false, null);
		}
		if (all || tournamentId != null) {
			WordsmithServiceHelper.syncTournaments(context, ids(tournamentId), true, true, false, null);
		}
		if (all || pendingTournamentId != null) {
			WordsmithServiceHelper.syncPendingTournaments(context, ids(pendingTournamentId), true, true, false, null);
		}
	}

	private static List<String> ids(String id) {
		return id == null ? null : Collections.singletonList(id);
	}
}

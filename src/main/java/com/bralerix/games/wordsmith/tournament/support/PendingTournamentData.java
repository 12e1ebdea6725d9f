/*
 * Per-tournament summary the pending list reads: reply state, pending invite count and players.
 */
package com.bralerix.games.wordsmith.tournament.support;

import com.bralerix.games.wordsmith.support.PlayerData;

import java.util.List;

public class PendingTournamentData {

	public boolean replied;

	public int pendingCount;

	public List<PlayerData> playerList;

}

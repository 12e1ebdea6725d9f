package com.bralerix.games.wordsmith.tournament.support;

import android.database.Cursor;

import com.bralerix.games.wordsmith.support.PlayerData;

import java.util.List;
import java.util.Map;

/**
 * What the tournament list shows: the pending tournaments and the player's tournaments sorted
 * into your turn, their turn and finished.
 */
public class TournamentTabsData {

	public Cursor pendingTournamentsCursor;

	public Map<String, PendingTournamentData> pendingTournamentMap;

	public List<TournamentItem> yourTurnItems;
	public List<TournamentItem> theirTurnItems;
	public List<TournamentItem> finishedTurnItems;

	public Map<String, PlayerData> playerMap;

	public List<String> playerIds;

	/**
	 * Chat messages from other players not read yet, per tournament id.
	 */
	public Map<String, Integer> unreadMessagesByTournament;

	/**
	 * Every cursor the data was read from, watched for changes while the data is shown.
	 */
	List<Cursor> cursors;
}

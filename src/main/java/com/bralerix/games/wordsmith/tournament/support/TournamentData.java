/*
 * Bundles the cursors and derived maps for one tournament view: tournament, games, rounds,
 * matches, players and unread messages, plus player profiles, unresolved player ids and score
 * pairs keyed by string.
 */
package com.bralerix.games.wordsmith.tournament.support;

import android.database.Cursor;

import com.bralerix.games.wordsmith.support.PlayerData;

import java.util.List;
import java.util.Map;

public class TournamentData {

	public Cursor tournamentCursor;

	public Cursor gamesCursor;
	public Cursor roundsCursor;

	public Cursor matchesCursor;

	public Cursor playersCursor;

	public Cursor unreadMessagesCursor;

	public Map<String, Integer> unreadMessages;

	public Map<String, PlayerData> playerMap;

	/**
	 * The players of the matches that have no stored profile.
	 */
	public List<String> unknownPlayerIds;

	public Map<String, GameScoresData> gameScoresData;

}

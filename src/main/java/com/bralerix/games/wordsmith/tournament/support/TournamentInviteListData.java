/*
 * Result of PendingTournamentDataLoader: tournament, invite and player cursors, the player map,
 * and the current player's invite id and reply flags.
 */
package com.bralerix.games.wordsmith.tournament.support;

import android.database.Cursor;

import com.bralerix.games.wordsmith.support.PlayerData;

import java.util.Map;

public class TournamentInviteListData {

	public Cursor tournamentCursor;

	public Cursor invitesCursor;

	public Cursor playersCursor;

	public Map<String, PlayerData> playerMap;

	public String myInviteId;

	public boolean replied;

	public boolean accepted;

}

/*
 * Plain holder for one tournament game's listed state: ids, player count, round, update and
 * turn-expiry dates, turn time limit, whose turn it is and who won, status flags, and per-player
 * score and last-move entries, with one entry for the last mover.
 */
package com.bralerix.games.wordsmith.tournament.support;

import com.bralerix.games.wordsmith.MoveType;

import java.util.Date;

public class TournamentItem {

	public static class PlayerStateData {
		public String playerId;
		public int score;
		public int lastScore;
		public MoveType lastMoveType;
		public String lastWord;
	}

	public String tournamentId;
	public String gameId;
	public int numberOfPlayers;
	public int roundNumber;
	public Date updateDate;
	public Date turnExpirationDate;
	public int turnTimeLimit;
	public String turnPlayerId;
	public String winningPlayerId;
	public boolean finished;
	public boolean pendingDelete;
	public boolean waitingToStart;
	public PlayerStateData lastMovePlayer;
	public PlayerStateData[] playerStates;

}

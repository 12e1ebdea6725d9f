/*
 * Reads a tournament match row: the match, tournament and game ids, both player ids, the winner
 * and the advance match id. The string getters return null when there is no row or column, while
 * the round number returns 0.
 */
package com.bralerix.games.wordsmith.model;

import android.database.Cursor;

import com.bralerix.games.wordsmith.provider.WordsStore.TournamentMatches;

public class TournamentMatchModel extends CursorModel {

	public TournamentMatchModel(Cursor cursor) {
		super(cursor);
	}

	public String getMatchId() {
		return getString(TournamentMatches.TOURNAMENT_MATCH_ID);
	}

	public String getTournamentId() {
		return getString(TournamentMatches.TOURNAMENT_ID);
	}

	public String getGameId() {
		return getString(TournamentMatches.GAME_ID);
	}

	public String getAdvanceMatchId() {
		return getString(TournamentMatches.ADVANCE_MATCH_ID);
	}

	public String getWinnerPlayerId() {
		return getString(TournamentMatches.WINNER_PLAYER_ID);
	}

	public String getPlayerId1() {
		return getString(TournamentMatches.PLAYER1_ID);
	}

	public String getPlayerId2() {
		return getString(TournamentMatches.PLAYER2_ID);
	}

	public int getRoundNumber() {
		return getIntValue(TournamentMatches.ROUND_NUMBER);
	}
}

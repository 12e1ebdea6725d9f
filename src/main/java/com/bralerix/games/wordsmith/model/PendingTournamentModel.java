/*
 * Reads a pending tournament row. The numeric getters give 0 when the column is missing or null or
 * there is no row, so a stored zero cannot be told apart.
 */
package com.bralerix.games.wordsmith.model;

import android.database.Cursor;

import com.bralerix.games.wordsmith.provider.WordsStore.PendingTournaments;

public class PendingTournamentModel extends CursorModel {

	public PendingTournamentModel(Cursor cursor) {
		super(cursor);
	}

	public String getPendingTournamentId() {
		return getString(PendingTournaments.PENDING_TOURNAMENT_ID);
	}

	public int getNumberOfPlayers() {
		return getIntValue(PendingTournaments.NUMBER_OF_PLAYERS);
	}

	public int getCost() {
		return getIntValue(PendingTournaments.COST);
	}

	public int getTurnTimeLimit() {
		return getIntValue(PendingTournaments.TURN_TIME_LIMIT);
	}
}

/*
 * Reads a tournament row. The no-argument constructor leaves the cursor null, so every getter
 * returns null, false or 0 until setCursor supplies one.
 */
package com.bralerix.games.wordsmith.model;

import android.database.Cursor;

import com.bralerix.games.wordsmith.provider.WordsStore.Tournaments;

public class TournamentModel extends CursorModel {

	public TournamentModel() {
	}

	public TournamentModel(Cursor cursor) {
		super(cursor);
	}

	public String getTournamentId() {
		return getString(Tournaments.TOURNAMENT_ID);
	}

	public boolean isFinished() {
		return getBooleanValue(Tournaments.FINISHED);
	}

	public boolean isPendingDelete() {
		return getBooleanValue(Tournaments.DELETED);
	}

	public int getNumberOfPlayers() {
		return getIntValue(Tournaments.NUMBER_OF_PLAYERS);
	}
}

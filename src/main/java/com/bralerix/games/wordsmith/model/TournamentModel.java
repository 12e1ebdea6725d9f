package com.bralerix.games.wordsmith.model;

import android.database.Cursor;

import com.bralerix.games.wordsmith.provider.WordsStore.Tournaments;

public class TournamentModel extends CursorModel {

	public TournamentModel() {
	}

	public TournamentModel(Cursor cursor) {
		super(cursor);
	}

	public int getNumberOfPlayers() {
		return getIntValue(Tournaments.NUMBER_OF_PLAYERS);
	}
}

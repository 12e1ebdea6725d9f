/*
 * Reads a tournament invite row. The replied and accepted flags are true only for a nonzero stored
 * value, so a missing or null column reads as false.
 */
package com.bralerix.games.wordsmith.model;

import android.database.Cursor;

import com.bralerix.games.wordsmith.provider.WordsStore.TournamentInvites;

public class TournamentInviteModel extends CursorModel {

	public TournamentInviteModel(Cursor cursor) {
		super(cursor);
	}

	public String getInviteId() {
		return getString(TournamentInvites.INVITE_ID);
	}

	public String getPendingTournamentId() {
		return getString(TournamentInvites.PENDING_TOURNAMENT_ID);
	}

	public String getPlayerId() {
		return getString(TournamentInvites.PLAYER_ID);
	}

	public boolean isReplied() {
		return getBooleanValue(TournamentInvites.REPLIED);
	}

	public boolean isAccepted() {
		return getBooleanValue(TournamentInvites.ACCEPTED);
	}
}

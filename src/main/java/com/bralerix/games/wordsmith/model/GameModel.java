/*
 * Reads a game row from the cursor, including up to four player slots whose column names come from
 * the Games lookups by slot number. PlayerStateModel objects share this model and its cursor, so
 * their getters read whatever row the cursor is on when they run, not a snapshot.
 */
package com.bralerix.games.wordsmith.model;

import android.database.Cursor;

import com.bralerix.games.wordsmith.provider.WordsStore.Games;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameModel extends CursorModel {

	/**
	 * Slots run from 1 to MAX_PLAYERS, and the loops below check each one.
	 */
	private static final int MAX_PLAYERS = 4;

	public GameModel(Cursor cursor) {
		super(cursor);
	}

	public String getGameId() {
		return getString(Games.GAME_ID);
	}

	public String getTournamentId() {
		return getString(Games.TOURNAMENT_ID);
	}

	public String getTurnPlayerId() {
		return getString(Games.TURN_PLAYER_ID);
	}

	public Date getUpdateDate() {
		return getDate(Games.UPDATE_DATE);
	}

	public boolean isGameOver() {
		return getBooleanValue(Games.GAME_OVER);
	}

	public boolean isSeenMatchOver() {
		return getBooleanValue(Games.SEEN_MATCH_OVER);
	}

	/**
	 * The state of the player in the given slot, counted from 0.
	 */
	public PlayerStateModel getPlayerState(int index) {
		// Converts the 0-based index to a 1-based slot, so index 0 is slot 1.
		return new PlayerStateModel(this, index + 1);
	}

	/**
	 * The state of the player with the given id, or null when the id is not in this game.
	 */
	public PlayerStateModel getPlayerState(String playerId) {
		for (int slot = 1; slot <= MAX_PLAYERS; slot++) {
			// playerId must not be null, because equals is called on it; a slot whose id is null
			// or missing never matches.
			if (playerId.equals(getString(Games.PLAYERX_ID.get(slot)))) {
				return new PlayerStateModel(this, slot);
			}
		}
		return null;
	}

	public List<String> getPlayerIds() {
		List<String> playerIds = new ArrayList<String>();
		// Empty slots are skipped, so the list holds only the filled slots in slot order, and it
		// is empty when there is no current row.
		for (int slot = 1; slot <= MAX_PLAYERS; slot++) {
			String playerId = getString(Games.PLAYERX_ID.get(slot));
			if (playerId != null) {
				playerIds.add(playerId);
			}
		}
		return playerIds;
	}

	/**
	 * These package-private accessors let PlayerStateModel read slot columns through this model's
	 * protected getters.
	 */
	String getSlotString(Games.FieldLookup lookup, int slot) {
		return getString(lookup.get(slot));
	}

	Integer getSlotInteger(Games.FieldLookup lookup, int slot) {
		return getInteger(lookup.get(slot));
	}

	Date getSlotDate(Games.FieldLookup lookup, int slot) {
		return getDate(lookup.get(slot));
	}
}

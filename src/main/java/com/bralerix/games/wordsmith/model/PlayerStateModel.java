/*
 * Gives one slot's player fields by asking the GameModel for that slot's column, so it holds no
 * data of its own and follows the game's cursor as it moves. The Integer and Date getters return
 * null for a missing or null column.
 */
package com.bralerix.games.wordsmith.model;

import com.bralerix.games.wordsmith.provider.WordsStore.Games;

import java.util.Date;

/**
 * One player slot (1 to 4) of the game's current row.
 */
public class PlayerStateModel {

	private GameModel mGame;
	private int mSlot;

	PlayerStateModel(GameModel game, int slot) {
		mGame = game;
		mSlot = slot;
	}

	public String getPlayerId() {
		return mGame.getSlotString(Games.PLAYERX_ID, mSlot);
	}

	public Integer getScore() {
		return mGame.getSlotInteger(Games.PLAYERX_SCORE, mSlot);
	}

	public Integer getLastScore() {
		return mGame.getSlotInteger(Games.PLAYERX_LAST_SCORE, mSlot);
	}

	public String getLastWord() {
		return mGame.getSlotString(Games.PLAYERX_LAST_WORD, mSlot);
	}

	public Integer getLastMoveType() {
		return mGame.getSlotInteger(Games.PLAYERX_LAST_MOVE_TYPE, mSlot);
	}

	public Date getLastPlayDate() {
		return mGame.getSlotDate(Games.PLAYERX_LAST_PLAY_DATE, mSlot);
	}
}

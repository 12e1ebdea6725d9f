package com.bralerix.games.wordsmith.model;

import com.bralerix.games.wordsmith.provider.WordsStore.Games;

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
}

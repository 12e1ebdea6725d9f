/*
 * Holds one player's profile values, copied out of a players cursor row so they stay readable
 * after the cursor moves or closes. The id-only constructor leaves the name and picture null and
 * the numbers at zero.
 */
package com.bralerix.games.wordsmith.support;

import android.database.Cursor;

import com.bralerix.games.wordsmith.provider.WordsStore.Players;

/**
 * The profile fields of one player row.
 */
public class PlayerData {

	private String mPlayerId;
	private String mPlayerName;
	private String mPictureUrl;
	private int mWins;
	private int mLosses;
	private double mStrengthRating;

	public PlayerData(String playerId) {
		mPlayerId = playerId;
	}

	/**
	 * Reads the cursor's current row, so the cursor must already be positioned on a row. Each
	 * column must be in the projection, or getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	public PlayerData(Cursor c) {
		this(c.getString(c.getColumnIndexOrThrow(Players.PLAYER_ID)));
		mPlayerName = c.getString(c.getColumnIndexOrThrow(Players.PLAYER_NAME));
		mPictureUrl = c.getString(c.getColumnIndexOrThrow(Players.PICTURE_URL));
		mWins = c.getInt(c.getColumnIndexOrThrow(Players.WINS));
		mLosses = c.getInt(c.getColumnIndexOrThrow(Players.LOSSES));
		mStrengthRating = c.getDouble(c.getColumnIndexOrThrow(Players.STRENGTH_RATING));
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getPlayerName() {
		return mPlayerName;
	}

	public String getPictureUrl() {
		return mPictureUrl;
	}

	public int getWins() {
		return mWins;
	}

	public int getLosses() {
		return mLosses;
	}

	public double getStrengthRating() {
		return mStrengthRating;
	}
}

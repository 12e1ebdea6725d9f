/*
 * Holds a player's id, name and Facebook id as final fields; WordsClient.getFacebookPlayers builds
 * it, where a missing name becomes an empty string.
 */
package com.bralerix.games.wordsmith.client.model;

/**
 * A player the server found for a Facebook account.
 */
public class PlayerInfo {

	private final String mPlayerId;
	private final String mPlayerName;
	private final String mFacebookId;

	public PlayerInfo(String playerId, String playerName, String facebookId) {
		mPlayerId = playerId;
		mPlayerName = playerName;
		mFacebookId = facebookId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getPlayerName() {
		return mPlayerName;
	}

	public String getFacebookId() {
		return mFacebookId;
	}
}

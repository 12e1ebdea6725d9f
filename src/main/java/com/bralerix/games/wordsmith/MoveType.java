package com.bralerix.games.wordsmith;

/**
 * The kind of a player's last move, stored in the games table by its ordinal.
 */
public enum MoveType {
	NONE, PLAY, PASS, SWAP, RESIGN;

	public static MoveType fromInt(int value) {
		MoveType[] types = values();
		return value >= 0 && value < types.length ? types[value] : NONE;
	}
}

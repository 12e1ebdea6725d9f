/*
 * Holds two players' ids and scores; getScore returns the score paired with the given id, or null
 * when neither id matches.
 */
package com.bralerix.games.wordsmith.tournament.support;

public class GameScoresData {
	public String playerId1;
	public String playerId2;
	public Integer score1;
	public Integer score2;

	public Integer getScore(String playerId) {
		if (playerId.equals(this.playerId1)) return this.score1;
		if (playerId.equals(this.playerId2)) return this.score2;
		return null;
	}

}

/*
 * Holds tournament constants; MIN_PLAYERS sets the minimum player count at four.
 */
package com.bralerix.games.wordsmith.tournament;

public interface TournamentConstants
{


    static final int MIN_PLAYERS = 4;

}

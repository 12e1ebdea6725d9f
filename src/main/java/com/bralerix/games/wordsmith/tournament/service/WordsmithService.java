/*
 * Subclasses the shared word-game service without adding or overriding any member.
 */
package com.bralerix.games.wordsmith.tournament.service;

public class WordsmithService extends com.bralerix.games.wordsmith.service.WordsmithService {

}

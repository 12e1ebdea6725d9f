/*
 * Loads everything one tournament screen needs, in the background. It queries the tournament, its
 * rounds, matches, games and unread chat messages by the id at the end of the URI. From those
 * cursors it derives the player map, per-game scores and unread counts. The six cursors stay open
 * inside the returned data and are watched for changes, and onReleaseResources unregisters and
 * closes the same six.
 */
package com.bralerix.games.wordsmith.tournament.support;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bralerix.android.loaders.ObjectLoader;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.model.GameModel;
import com.bralerix.games.wordsmith.model.PlayerStateModel;
import com.bralerix.games.wordsmith.model.TournamentMatchModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.support.PlayerMapWithCursor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads a tournament with its rounds, matches, games, players and unread chat messages.
 */
public class TournamentLoader extends ObjectLoader<TournamentData> {

	private Uri mTournamentUri;

	public TournamentLoader(Context context, Uri tournamentUri) {
		super(context);
		mTournamentUri = tournamentUri;
	}

	@Override
	public TournamentData loadInBackground() {
		ContentResolver resolver = getContext().getContentResolver();
		// The tournament id is the URI's last path segment and serves as the selection argument
		// for every child query.
		String[] tournamentId = { mTournamentUri.getLastPathSegment() };
		TournamentData data = new TournamentData();

		data.tournamentCursor = resolver.query(mTournamentUri, null, null, null, null);
		data.roundsCursor = resolver.query(WordsStore.TournamentRounds.CONTENT_URI, null, "tournament_id=?",
				tournamentId, "round_index");
		// a match's first child is the one listed first
		data.matchesCursor = resolver.query(WordsStore.TournamentMatches.CONTENT_URI, null, "tournament_id=?",
				tournamentId, "round_number, match_index");
		data.gamesCursor = resolver.query(WordsStore.Games.CONTENT_URI, null, "tournament_id=?", tournamentId, null);
		data.unreadMessagesCursor = resolver.query(WordsStore.ChatMessages.CONTENT_URI,
				new String[] { "game_id" }, "tournament_id=? AND (read IS NULL OR read=0)", tournamentId, null);

		Set<String> playerIds = new HashSet<String>();
		// Each match adds both of its player ids. Any null id, from a slot with no player, is
		// removed before the player lookup.
		TournamentMatchModel matchModel = new TournamentMatchModel(data.matchesCursor);
		if (matchModel.moveToFirst()) do {
			playerIds.add(matchModel.getPlayerId1());
			playerIds.add(matchModel.getPlayerId2());
		} while (matchModel.moveToNext());
		playerIds.remove(null);
		PlayerMapWithCursor players = WordsUtils.loadPlayerDataMapWithCursor(resolver, playerIds, false);
		data.playerMap = players.playerMap;
		data.playersCursor = players.playersCursor;
		data.unknownPlayerIds = players.unknownPlayerIds;

		data.gameScoresData = new HashMap<String, GameScoresData>();
		GameModel gameModel = new GameModel(data.gamesCursor);
		// Only the first two player states of each game are read, and the scores are keyed by game
		// id.
		if (gameModel.moveToFirst()) do {
			GameScoresData scores = new GameScoresData();
			PlayerStateModel player1 = gameModel.getPlayerState(0);
			PlayerStateModel player2 = gameModel.getPlayerState(1);
			scores.playerId1 = player1.getPlayerId();
			scores.score1 = player1.getScore();
			scores.playerId2 = player2.getPlayerId();
			scores.score2 = player2.getScore();
			data.gameScoresData.put(gameModel.getGameId(), scores);
		} while (gameModel.moveToNext());

		// messages of a game count for that game, the others for the tournament
		data.unreadMessages = new HashMap<String, Integer>();
		while (data.unreadMessagesCursor.moveToNext()) {
			String key = data.unreadMessagesCursor.getString(0);
			// A message without a game id counts toward the tournament itself. For example, unread
			// rows with game ids g1, g1 and null give {g1=2, <tournament id>=1}.
			if (key == null)
				key = tournamentId[0];
			Integer count = data.unreadMessages.get(key);
			data.unreadMessages.put(key, count == null ? 1 : count + 1);
		}

		// Observers are registered only after every cursor has been read. onReleaseResources walks
		// the same cursors() array, so registration and release cover the same six cursors.
		for (Cursor cursor : cursors(data))
			registerContentObserver(cursor);
		return data;
	}

	private static Cursor[] cursors(TournamentData data) {
		return new Cursor[] { data.tournamentCursor, data.roundsCursor, data.matchesCursor, data.gamesCursor,
				data.playersCursor, data.unreadMessagesCursor };
	}

	@Override
	protected void onReleaseResources(TournamentData data) {
		// Each cursor is unregistered before it is closed, using the same array that
		// loadInBackground registered.
		for (Cursor cursor : cursors(data)) {
			unregisterContentObserver(cursor);
			cursor.close();
		}
	}
}

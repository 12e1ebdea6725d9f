/*
 * Builds the tournament list's data in one background pass. Invites are grouped into pending
 * tournaments. Then the player's latest match in each tournament and the tournaments the player
 * lost are found, and games are indexed by cursor position. Each tournament row then becomes a
 * TournamentItem sorted into your turn, their turn or finished. Every cursor opened goes into
 * data.cursors, through query or by hand, and onReleaseResources closes them. The match and game
 * cursors must stay open while items are built, because the models are moved back to remembered
 * positions.
 */
package com.bralerix.games.wordsmith.tournament.support;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bralerix.android.loaders.ObjectLoader;
import com.bralerix.games.wordsmith.MoveType;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.model.GameModel;
import com.bralerix.games.wordsmith.model.PlayerStateModel;
import com.bralerix.games.wordsmith.model.TournamentInviteModel;
import com.bralerix.games.wordsmith.model.TournamentMatchModel;
import com.bralerix.games.wordsmith.model.TournamentModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.support.PlayerData;
import com.bralerix.games.wordsmith.support.PlayerMapWithCursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the tournament list's data and reloads it when any table it reads changes. A tournament
 * is the player's turn when the game of the player's latest match waits for the player, finished
 * when the tournament is over or the player lost a match, and their turn otherwise (a match
 * without a game yet included).
 */
public class TournamentTabsLoader extends ObjectLoader<TournamentTabsData> {

	public TournamentTabsLoader(Context context) {
		super(context);
	}

	/**
	 * Each query reads every row of its table with no selection; filtering by player happens in
	 * Java below. Recording the cursor here keeps it in data.cursors for release.
	 */
	private Cursor query(TournamentTabsData data, Uri uri, String sortOrder) {
		Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, sortOrder);
		registerContentObserver(cursor);
		data.cursors.add(cursor);
		return cursor;
	}

	@Override
	public TournamentTabsData loadInBackground() {
		// The application's player id decides whose turn it is, which matches were lost and which
		// messages count as unread.
		String playerId = ((WordsmithApplication) getContext().getApplicationContext()).getPlayerId();
		TournamentTabsData data = new TournamentTabsData();
		data.cursors = new ArrayList<Cursor>();
		Set<String> playerIds = new HashSet<String>();

		data.pendingTournamentsCursor = query(data, WordsStore.PendingTournaments.CONTENT_URI,
				WordsStore.PendingTournaments.CREATE_DATE + " DESC");

		data.pendingTournamentMap = new HashMap<String, PendingTournamentData>();
		Map<String, List<String>> inviteeIds = new HashMap<String, List<String>>();
		TournamentInviteModel invite = new TournamentInviteModel(query(data,
				WordsStore.TournamentInvites.CONTENT_URI, null));
		// A pending tournament enters the map through its first invite, so a pending tournament
		// with no invite rows gets no entry.
		while (invite.moveToNext()) {
			String pendingTournamentId = invite.getPendingTournamentId();
			PendingTournamentData pending = data.pendingTournamentMap.get(pendingTournamentId);
			if (pending == null) {
				pending = new PendingTournamentData();
				pending.playerList = new ArrayList<PlayerData>();
				data.pendingTournamentMap.put(pendingTournamentId, pending);
				inviteeIds.put(pendingTournamentId, new ArrayList<String>());
			}
			// pendingCount counts invites not yet replied to. For example, four invites with one
			// accepted and one declined give 2.
			if (!invite.isReplied()) {
				pending.pendingCount++;
			}
			if (TextUtils.equals(playerId, invite.getPlayerId())) {
				// replied is taken from the player's own invite only.
				pending.replied = invite.isReplied();
			}
			// A player who declined is no longer one of the tournament's players.
			if (!invite.isReplied() || invite.isAccepted()) {
				inviteeIds.get(pendingTournamentId).add(invite.getPlayerId());
				playerIds.add(invite.getPlayerId());
			}
		}

		// The player's match of the highest round in each tournament, and the tournaments where
		// the player lost a match.
		Map<String, Integer> currentMatches = new HashMap<String, Integer>();
		Set<String> lostTournaments = new HashSet<String>();
		TournamentMatchModel match = new TournamentMatchModel(query(data,
				WordsStore.TournamentMatches.CONTENT_URI, WordsStore.TournamentMatches.ROUND_NUMBER));
		// Rows are sorted by round number, so the player's last match seen in a tournament
		// overwrites earlier ones and is the highest round. For example, matches in rounds 1 and 2
		// leave the round 2 match's position.
		while (match.moveToNext()) {
			if (TextUtils.equals(playerId, match.getPlayerId1())
					|| TextUtils.equals(playerId, match.getPlayerId2())) {
				// A cursor position is stored instead of values, and the model is moved back to it
				// when the tournament's item is built.
				currentMatches.put(match.getTournamentId(), match.getCursor().getPosition());
				// A match with a winner other than the player marks the tournament as lost; a
				// match with no winner yet does not.
				if (match.getWinnerPlayerId() != null && !match.getWinnerPlayerId().equals(playerId)) {
					lostTournaments.add(match.getTournamentId());
				}
			}
		}

		Map<String, Integer> gamePositions = new HashMap<String, Integer>();
		GameModel game = new GameModel(query(data, WordsStore.Games.CONTENT_URI, null));
		while (game.moveToNext()) {
			// Maps game id to cursor position, so a tournament's game can be found without another
			// query.
			gamePositions.put(game.getGameId(), game.getCursor().getPosition());
		}

		data.yourTurnItems = new ArrayList<TournamentItem>();
		data.theirTurnItems = new ArrayList<TournamentItem>();
		data.finishedTurnItems = new ArrayList<TournamentItem>();
		TournamentModel tournament = new TournamentModel(query(data,
				WordsStore.Tournaments.CONTENT_URI, WordsStore.Tournaments.CREATE_DATE + " DESC"));
		while (tournament.moveToNext()) {
			// A tournament being deleted is left out.
			if (tournament.isPendingDelete()) {
				continue;
			}
			TournamentItem item = new TournamentItem();
			item.tournamentId = tournament.getTournamentId();
			item.numberOfPlayers = tournament.getNumberOfPlayers();
			// A lost match finishes the tournament for the player, even while the tournament
			// itself goes on.
			item.finished = tournament.isFinished() || lostTournaments.contains(item.tournamentId);
			Integer matchPosition = currentMatches.get(item.tournamentId);
			if (matchPosition != null && match.moveToPosition(matchPosition)) {
				item.roundNumber = match.getRoundNumber();
				item.gameId = match.getGameId();
			}
			// Also true when the player has no match in the tournament, since gameId is then
			// unset.
			item.waitingToStart = !item.finished && item.gameId == null;
			Integer gamePosition = item.gameId == null ? null : gamePositions.get(item.gameId);
			if (gamePosition != null && game.moveToPosition(gamePosition)) {
				setGame(item, game);
			}
			// Players from the game states join the lookup set, next to the invitees.
			for (int i = 0; item.playerStates != null && i < item.playerStates.length; i++) {
				playerIds.add(item.playerStates[i].playerId);
			}

			// Your turn requires the game to name the player as the turn player. A null turn
			// player, or no game at all, puts the item in their turn.
			if (item.finished) {
				data.finishedTurnItems.add(item);
			} else if (item.turnPlayerId != null && item.turnPlayerId.equals(playerId)) {
				data.yourTurnItems.add(item);
			} else {
				data.theirTurnItems.add(item);
			}
		}

		// One lookup after all tournaments covers both invitees and game players. Its cursor does
		// not come from query, so it is registered and recorded by hand.
		PlayerMapWithCursor players = WordsUtils.loadPlayerDataMapWithCursor(
				getContext().getContentResolver(), playerIds, true);
		registerContentObserver(players.playersCursor);
		data.cursors.add(players.playersCursor);
		data.playerMap = players.playerMap;
		data.playerIds = new ArrayList<String>(playerIds);
		for (Map.Entry<String, List<String>> invitees : inviteeIds.entrySet()) {
			for (String inviteeId : invitees.getValue()) {
				// Invitee lists are filled only now, once the player map exists, in the order
				// their invites were read.
				data.pendingTournamentMap.get(invitees.getKey()).playerList.add(data.playerMap.get(inviteeId));
			}
		}

		data.unreadMessagesByTournament = new HashMap<String, Integer>();
		Cursor messages = query(data, WordsStore.ChatMessages.CONTENT_URI, null);
		int tournamentColumn = messages.getColumnIndexOrThrow(WordsStore.ChatMessages.TOURNAMENT_ID);
		int playerColumn = messages.getColumnIndexOrThrow(WordsStore.ChatMessages.PLAYER_ID);
		int readColumn = messages.getColumnIndexOrThrow(WordsStore.ChatMessages.READ);
		while (messages.moveToNext()) {
			String tournamentId = messages.getString(tournamentColumn);
			// A message counts as unread when its read flag is 0, it has a tournament id, and
			// another player sent it.
			if (messages.getInt(readColumn) == 0 && tournamentId != null
					&& !TextUtils.equals(playerId, messages.getString(playerColumn))) {
				Integer count = data.unreadMessagesByTournament.get(tournamentId);
				data.unreadMessagesByTournament.put(tournamentId, count == null ? 1 : count + 1);
			}
		}
		return data;
	}

	/**
	 * Takes the turn, the scores and the last move from the game of the player's current match.
	 */
	private static void setGame(TournamentItem item, GameModel game) {
		item.turnPlayerId = game.getTurnPlayerId();
		item.updateDate = game.getUpdateDate();
		List<String> ids = game.getPlayerIds();
		Date lastPlayDate = null;
		// The array is sized by the game's player id list, and state i is read for each index.
		item.playerStates = new TournamentItem.PlayerStateData[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			PlayerStateModel state = game.getPlayerState(i);
			TournamentItem.PlayerStateData stateData = new TournamentItem.PlayerStateData();
			stateData.playerId = state.getPlayerId();
			// Null scores, last scores and move types read as 0, so a player who has not moved yet
			// shows 0 and move type 0.
			stateData.score = state.getScore() == null ? 0 : state.getScore();
			stateData.lastScore = state.getLastScore() == null ? 0 : state.getLastScore();
			stateData.lastMoveType = MoveType.fromInt(state.getLastMoveType() == null ? 0 : state.getLastMoveType());
			stateData.lastWord = state.getLastWord();
			item.playerStates[i] = stateData;
			// The state with the latest last-play date becomes lastMovePlayer. States with no date
			// are skipped, so if none has a date the item has no last move. On a tie, the earlier
			// state is kept, because after() is strict.
			if (state.getLastPlayDate() != null
					&& (lastPlayDate == null || state.getLastPlayDate().after(lastPlayDate))) {
				lastPlayDate = state.getLastPlayDate();
				item.lastMovePlayer = stateData;
			}
		}
	}

	@Override
	protected void onReleaseResources(TournamentTabsData data) {
		for (Cursor cursor : data.cursors) {
			unregisterContentObserver(cursor);
			cursor.close();
		}
		// Emptying the list means a second release closes nothing.
		data.cursors.clear();
	}
}

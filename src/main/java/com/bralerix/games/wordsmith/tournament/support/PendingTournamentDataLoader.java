/*
 * Loads, off the main thread, the pending tournament at the given URI, its invites newest first,
 * and the profiles of the invited players into one TournamentInviteListData. Only the first
 * tournament row is read; its id selects the invites, and while walking them the loader records
 * the current player's invite id, reply and acceptance flags and gathers the invited player ids.
 * Each cursor is registered as a content observer and, in onReleaseResources, unregistered and
 * closed, with the player map cleared.
 */
package com.bralerix.games.wordsmith.tournament.support;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.bralerix.android.loaders.ObjectLoader;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.model.PendingTournamentModel;
import com.bralerix.games.wordsmith.model.TournamentInviteModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.support.PlayerMapWithCursor;

import java.util.HashSet;
import java.util.Set;

public class PendingTournamentDataLoader extends ObjectLoader<TournamentInviteListData> {

	private Uri mDataUri;

	public PendingTournamentDataLoader(Context context, Uri dataUri) {
		super(context);
		this.mDataUri = dataUri;
	}

	@Override
	public TournamentInviteListData loadInBackground() {
		TournamentInviteListData data = new TournamentInviteListData();

		// Without a URI the result keeps null cursors, a null map and false flags.
		if (this.mDataUri == null) return data;

		ContentResolver resolver = getContext().getContentResolver();

		data.tournamentCursor = resolver.query(this.mDataUri, null, null, null, null);
		registerContentObserver(data.tournamentCursor);

		Set<String> playerIdSet = new HashSet<String>();

		// invites

		PendingTournamentModel pendingTournamentModel = new PendingTournamentModel(data.tournamentCursor);
		if (pendingTournamentModel.moveToFirst()) {
			String pendingTournamentId = pendingTournamentModel.getPendingTournamentId();

			String sortOrder = "invite_date desc";
			data.invitesCursor = resolver.query(WordsStore.TournamentInvites.CONTENT_URI, null,
				"pending_tournament_id = ?", new String[] {pendingTournamentId}, sortOrder);
			registerContentObserver(data.invitesCursor);

			String myPlayerId = ((WordsmithApplication)getContext().getApplicationContext()).getPlayerId();

			TournamentInviteModel inviteModel = new TournamentInviteModel(data.invitesCursor);
			if (inviteModel.moveToFirst()) {
				do {
					String playerId = inviteModel.getPlayerId();
					// If the current player has no invite, myInviteId stays null and both flags
					// stay false; with several matching rows the last one wins.
					if (playerId.equals(myPlayerId)) {
						data.myInviteId = inviteModel.getInviteId();
						data.replied = inviteModel.isReplied();
						data.accepted = inviteModel.isAccepted();
					}
					playerIdSet.add(playerId);
				} while (inviteModel.moveToNext());
			}
		}
		
		// Runs even when no invites were found, with an empty id set.
		PlayerMapWithCursor playerMapWithCursor = WordsUtils.loadPlayerDataMapWithCursor(resolver, playerIdSet, true);
		data.playerMap = playerMapWithCursor.playerMap;
		data.playersCursor = playerMapWithCursor.playersCursor;

		registerContentObserver(data.playersCursor);

		return data;
	}

	@Override
	protected void onReleaseResources(TournamentInviteListData data) {
		// Each cursor is checked for null and for being already closed, so data from the early
		// return or a partial load is released without error.
		if (data.tournamentCursor != null && !data.tournamentCursor.isClosed()) {
			unregisterContentObserver(data.tournamentCursor);
			data.tournamentCursor.close();
		}
		if (data.invitesCursor != null && !data.invitesCursor.isClosed()) {
			unregisterContentObserver(data.invitesCursor);
			data.invitesCursor.close();
		}
		if (data.playersCursor != null && !data.playersCursor.isClosed()) {
			unregisterContentObserver(data.playersCursor);
			data.playersCursor.close();
		}
		if (data.playerMap != null) {
			data.playerMap.clear();
			data.playerMap = null;
		}
	}

}

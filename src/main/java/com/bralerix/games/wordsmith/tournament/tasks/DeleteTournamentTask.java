package com.bralerix.games.wordsmith.tournament.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.provider.WordsStore;

import java.util.ArrayList;

/**
 * Deletes a tournament: marks it pending delete (the list drops it at once), tells the server and
 * then removes it with its rounds, matches, games and chat messages. When the server fails, the
 * next sync brings the tournament back.
 */
public class DeleteTournamentTask implements Runnable {

	private static final String TAG = "DeleteTournamentTask";

	private static final Uri[] TOURNAMENT_TABLES = {
		WordsStore.TournamentRounds.CONTENT_URI,
		WordsStore.TournamentMatches.CONTENT_URI,
		WordsStore.Games.CONTENT_URI,
		WordsStore.ChatMessages.CONTENT_URI
	};

	private Context mContext;
	private Uri mTournamentUri;

	public DeleteTournamentTask(Context context, Uri tournamentUri) {
		mContext = context.getApplicationContext();
		mTournamentUri = tournamentUri;
	}

	@Override
	public void run() {
		ContentResolver resolver = mContext.getContentResolver();
		String tournamentId = mTournamentUri.getLastPathSegment();

		ContentValues values = new ContentValues();
		values.put(WordsStore.Tournaments.DELETED, 1);
		resolver.update(mTournamentUri, values, null, null);

		try {
			WordsUtils.getClient(mContext).deleteTournament(tournamentId);

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			operations.add(ContentProviderOperation.newDelete(mTournamentUri).build());
			for (Uri uri : TOURNAMENT_TABLES) {
				operations.add(ContentProviderOperation.newDelete(uri)
						.withSelection("tournament_id=?", new String[] { tournamentId }).build());
			}
			resolver.applyBatch(WordsStore.AUTHORITY, operations);
		} catch (Exception e) {
			Log.e(TAG, "Delete of tournament " + tournamentId + " failed", e);
		}
	}
}

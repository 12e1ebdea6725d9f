package com.bralerix.games.wordsmith.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.service.op.BaseSyncOp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Asks the sync service to run an op. The arguments mean:
 * <ul>
 * <li>ids: the rows to sync, or null for all of the player's;</li>
 * <li>background: true queues the op behind the others at background priority; false (a screen is
 * waiting) puts it at the front of the queue;</li>
 * <li>force: runs the op even if it ran for the same ids within its minimum interval;</li>
 * <li>notify: broadcasts {@link #ACTION_SYNC_COMPLETE} in this package when the op is done;</li>
 * <li>receiver: may be null; gets {@link #RESULT_OK} with the op's result, {@link #RESULT_ERROR}
 * with the Serializable extra "exception", or {@link #RESULT_SKIPPED}.</li>
 * </ul>
 */
public class WordsmithServiceHelper {

	public static final String ACTION_SYNC_SERVICE = "com.bralerix.games.wordsmith.SYNC_SERVICE";
	public static final String ACTION_SYNC_COMPLETE = "com.bralerix.games.wordsmith.SYNC_COMPLETE";

	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_SKIPPED = 2;

	/**
	 * The tables whose rows server calls answer with, and their natural id columns.
	 */
	private static final String[][] TABLE_IDS = { { "players", WordsStore.Players.PLAYER_ID },
			{ "games", WordsStore.Games.GAME_ID }, { "tournaments", WordsStore.Tournaments.TOURNAMENT_ID },
			{ "tournamentRounds", WordsStore.TournamentRounds.TOURNAMENT_ROUND_ID },
			{ "tournamentMatches", WordsStore.TournamentMatches.TOURNAMENT_MATCH_ID },
			{ "pendingTournaments", WordsStore.PendingTournaments.PENDING_TOURNAMENT_ID },
			{ "tournamentInvites", WordsStore.TournamentInvites.INVITE_ID },
			{ "chatMessages", WordsStore.ChatMessages.CHAT_MESSAGE_ID } };

	/**
	 * Stores the rows of a server answer in the tables named by its arrays, in one batch: a stored
	 * row is updated (its local-only columns stay), a new one inserted.
	 */
	public static void storeRows(Context context, JSONObject response)
			throws JSONException, RemoteException, OperationApplicationException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (String[] table : TABLE_IDS) {
			JSONArray rows = response.optJSONArray(table[0]);
			if (rows != null) {
				List<String> ids = new ArrayList<String>();
				for (int i = 0; i < rows.length(); i++) {
					ids.add(rows.getJSONObject(i).getString(table[1]));
				}
				BaseSyncOp.addRowOps(context.getContentResolver(), ops,
						Uri.parse("content://" + WordsStore.AUTHORITY + "/" + table[0]), table[1], rows, table[1], ids);
			}
		}
		context.getContentResolver().applyBatch(WordsStore.AUTHORITY, ops);
	}

	public static void syncGames(Context context, List<String> gameIds, boolean background, boolean force,
			boolean notify, ResultReceiver receiver) {
		startOp(context, "SyncGames", gameIds, background, force, notify, receiver);
	}

	/**
	 * Tournaments with their rounds, matches and chat messages.
	 */
	public static void syncTournaments(Context context, List<String> tournamentIds, boolean background,
			boolean force, boolean notify, ResultReceiver receiver) {
		startOp(context, "SyncTournaments", tournamentIds, background, force, notify, receiver);
	}

	/**
	 * Pending tournaments with their invites.
	 */
	public static void syncPendingTournaments(Context context, List<String> pendingTournamentIds,
			boolean background, boolean force, boolean notify, ResultReceiver receiver) {
		startOp(context, "SyncPendingTournaments", pendingTournamentIds, background, force, notify, receiver);
	}

	public static void syncPlayerProfiles(Context context, Collection<String> playerIds, boolean background,
			boolean force, ResultReceiver receiver) {
		startOp(context, "SyncPlayerProfiles", playerIds, background, force, false, receiver);
	}

	public static void syncEntitlements(Context context, boolean background, boolean force, ResultReceiver receiver) {
		startOp(context, "SyncEntitlements", null, background, force, false, receiver);
	}

	public static void syncFacebookFriends(Context context, boolean force) {
		startOp(context, "SyncFacebookFriends", null, true, force, false, null);
	}

	private static void startOp(Context context, String op, Collection<String> ids, boolean background,
			boolean force, boolean notify, ResultReceiver receiver) {
		Intent intent = new Intent(ACTION_SYNC_SERVICE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("op", op);
		if (ids != null) {
			intent.putStringArrayListExtra("ids", new ArrayList<String>(ids));
		}
		intent.putExtra("background", background);
		intent.putExtra("force", force);
		intent.putExtra("notify", notify);
		intent.putExtra("receiver", receiver);
		context.startService(intent);
	}
}

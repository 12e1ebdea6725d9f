/*
 * Sends invitations for the given players to the pending tournament whose id is the URI's last
 * path segment, then stores the rows the client returns. Failures are only logged and no broadcast
 * is sent either way, so callers see the result only through the stored rows changing.
 */
package com.bralerix.games.wordsmith.tournament.tasks;

import android.content.Context;
import android.net.Uri;

import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.model.PlayerRef;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;

import java.util.List;

/**
 * Invites players to a pending tournament on the server and stores the new invites.
 */
public class TournamentInviteTask implements Runnable {

	private static final String TAG = "TournInviteTask";

	private Context mContext;
	private Uri mPendingTournamentUri;
	private List<PlayerRef> mPlayers;

	public TournamentInviteTask(Context context, Uri pendingTournamentUri, List<PlayerRef> players) {
		// The application context outlives the caller.
		mContext = context.getApplicationContext();
		mPendingTournamentUri = pendingTournamentUri;
		mPlayers = players;
	}

	@Override
	public void run() {
		try {
			WordsmithServiceHelper.storeRows(mContext, WordsUtils.getClient(mContext)
					.invitePlayers(mPendingTournamentUri.getLastPathSegment(), mPlayers));
		} catch (Exception e) {
			// Nothing is stored when the call fails.
			Log.e(TAG, "Invite to " + mPendingTournamentUri + " failed", e);
		}
	}
}

/*
 * Sends the player's accept or decline for one invite through the game client, stores the rows the
 * server returns, then runs a follow-up sync chosen by the reply: entitlements after an accept, or
 * this one pending tournament after a decline. Any exception from the reply, the store or the sync
 * is logged and ends the run, so the success broadcast goes out only when all of them finished,
 * and no broadcast is sent on failure.
 */
package com.bralerix.games.wordsmith.tournament.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;

import java.util.Arrays;

/**
 * Sends the player's reply to a tournament invite, stores the updated invite and broadcasts
 * TOURNAMENT_INVITE_REPLY_SUCCESS.
 */
public class TournamentInviteReplyTask implements Runnable {

	private static final String TAG = "TournInviteReplyTask";

	private Context mContext;
	private Uri mPendingTournamentUri;
	private String mInviteId;
	private boolean mAccepted;

	public TournamentInviteReplyTask(Context context, Uri pendingTournamentUri, String inviteId, boolean accepted) {
		// Keeps the application context, which lives as long as the process, because run may
		// finish after the caller is gone.
		mContext = context.getApplicationContext();
		mPendingTournamentUri = pendingTournamentUri;
		mInviteId = inviteId;
		mAccepted = accepted;
	}

	@Override
	public void run() {
		try {
			// The rows are stored before the follow-up sync, so the reply shows locally even if
			// that sync fails.
			WordsmithServiceHelper.storeRows(mContext, WordsUtils.getClient(mContext).replyToInvite(mInviteId, mAccepted));
			if (mAccepted) {
				// the server has charged the tournament's cost
				WordsmithServiceHelper.syncEntitlements(mContext, true, true, null);
			} else {
				// the server no longer lists a declined tournament
				WordsmithServiceHelper.syncPendingTournaments(mContext,
						Arrays.asList(mPendingTournamentUri.getLastPathSegment()), true, true, false, null);
			}
		} catch (Exception e) {
			// Returning here skips the broadcast, so listeners hear nothing when the reply fails.
			Log.e(TAG, "Reply to invite " + mInviteId + " failed", e);
			return;
		}
		Intent intent = new Intent("com.bralerix.games.wordsmith.TOURNAMENT_INVITE_REPLY_SUCCESS");
		// Limits delivery to receivers inside this app.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("pendingTournamentUri", mPendingTournamentUri);
		intent.putExtra("accepted", mAccepted);
		mContext.sendBroadcast(intent);
	}
}

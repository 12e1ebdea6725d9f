package com.bralerix.games.wordsmith.tournament.tasks;

import android.content.Context;
import android.content.Intent;

import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.model.PlayerRef;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;

import java.util.List;

/**
 * Creates a tournament on the server and stores the new pending tournament and its invites.
 * Broadcasts NEW_TOURNAMENT_SUCCESS, or NEW_TOURNAMENT_ERROR with the extra "exception".
 */
public class NewTournamentTask implements Runnable {

	private static final String TAG = "NewTournamentTask";

	private Context mContext;
	private List<PlayerRef> mPlayers;
	private int mNumberOfPlayers;
	private int mTurnTimeLimit;

	public NewTournamentTask(Context context, List<PlayerRef> players, int numberOfPlayers, int turnTimeLimit) {
		mContext = context.getApplicationContext();
		mPlayers = players;
		mNumberOfPlayers = numberOfPlayers;
		mTurnTimeLimit = turnTimeLimit;
	}

	@Override
	public void run() {
		Intent intent;
		try {
			WordsmithServiceHelper.storeRows(mContext,
					WordsUtils.getClient(mContext).createTournament(mPlayers, mNumberOfPlayers, mTurnTimeLimit));
			// The new tournament screen offers this limit first next time.
			WordsUtils.getPreferences(mContext).edit().putInt("lastTurnTimeLimit", mTurnTimeLimit).apply();
			// the server has charged the tournament's cost
			WordsmithServiceHelper.syncEntitlements(mContext, true, true, null);
			intent = new Intent("com.bralerix.games.wordsmith.NEW_TOURNAMENT_SUCCESS");
		} catch (Exception e) {
			Log.w(TAG, "Cannot create the tournament.", e);
			intent = new Intent("com.bralerix.games.wordsmith.NEW_TOURNAMENT_ERROR");
			intent.putExtra("exception", e);
		}
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
}

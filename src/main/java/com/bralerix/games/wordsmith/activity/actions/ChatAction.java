package com.bralerix.games.wordsmith.activity.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bralerix.games.wordsmith.activity.ChatActivity;

/**
 * Opens the chat of a game, or of a tournament when no game is given.
 */
public class ChatAction {

	public void execute(Activity activity, Uri gameUri, Uri tournamentUri, Bundle options) {
		Intent intent = new Intent(activity, ChatActivity.class);
		if (gameUri != null)
			intent.putExtra(ChatActivity.EXTRA_GAME_ID, gameUri.getLastPathSegment());
		if (tournamentUri != null)
			intent.putExtra(ChatActivity.EXTRA_TOURNAMENT_ID, tournamentUri.getLastPathSegment());
		activity.startActivity(intent, options);
	}
}

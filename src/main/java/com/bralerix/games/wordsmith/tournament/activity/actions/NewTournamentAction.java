package com.bralerix.games.wordsmith.tournament.activity.actions;

import android.app.Activity;
import android.content.Intent;

import com.bralerix.games.wordsmith.tournament.activity.NewTournamentActivity;

/**
 * Opens the screen that creates a new tournament.
 */
public class NewTournamentAction {

	public void execute(Activity activity) {
		activity.startActivity(new Intent(activity, NewTournamentActivity.class));
	}
}

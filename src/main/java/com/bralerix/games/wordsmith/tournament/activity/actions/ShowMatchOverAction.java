package com.bralerix.games.wordsmith.tournament.activity.actions;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.bralerix.games.wordsmith.model.GameModel;
import com.bralerix.games.wordsmith.tournament.fragment.MatchOverFragment;

/**
 * Shows the match-over dialog of a game, reporting its buttons to the activity.
 */
public class ShowMatchOverAction {

	public void execute(FragmentActivity activity, Uri gameUri, GameModel gameModel) {
		MatchOverFragment fragment = MatchOverFragment.newInstance(gameUri);
		fragment.setListener((MatchOverFragment.MatchOverFragmentListener) activity);
		fragment.show(activity.getSupportFragmentManager(), "matchOver");
	}
}

/*
 * Extends the board screen for games that belong to a tournament. When such a game ends, it
 * requests syncs of the tournament, the game and entitlements before the base end-of-game
 * handling. The game-over dialog is replaced by a match-over action, whose callbacks either open
 * the tournament or start a new one and then finish this screen. A tournament menu item opens the
 * detail screen, passing the game URI for the way back.
 */
package com.bralerix.games.wordsmith.tournament.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.bralerix.games.wordsmith.activity.BoardActivity;
import com.bralerix.games.wordsmith.model.GameModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.tournament.R;
import com.bralerix.games.wordsmith.tournament.activity.actions.NewTournamentAction;
import com.bralerix.games.wordsmith.tournament.activity.actions.ShowMatchOverAction;
import com.bralerix.games.wordsmith.tournament.fragment.MatchOverFragment;

import java.util.Arrays;

/**
 * A subclass with additional things with tournaments.
 *
 */
public class TournamentBoardActivity extends BoardActivity
			implements MatchOverFragment.MatchOverFragmentListener {

	@Override
	public void onGameEnded() {
		
		GameModel model = mBoardFragment.getGameModel();
		// Without a model or a tournament id, only the base end-of-game handling runs and no sync
		// is requested.
		if (model != null) {
			String tournamentId = model.getTournamentId();
			if (tournamentId != null) {
				WordsmithServiceHelper.syncTournaments(this, Arrays.asList(tournamentId), true, true, false, null);
				WordsmithServiceHelper.syncGames(this, Arrays.asList(model.getGameId()), true, true, false, null);
				WordsmithServiceHelper.syncEntitlements(this, true, false, null);
			}
		}

		
		super.onGameEnded();
	}
	
	@Override
	protected void showGameOverDialog() {
		new ShowMatchOverAction().execute(this, mBoardFragment.getGameUri(), mBoardFragment.getGameModel());

	}

	@Override
	public void onNextMatch(Uri tournamentUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, tournamentUri);
		intent.setPackage(getPackageName());
		// CLEAR_TOP returns to a tournament screen already in the task; finish() then removes this
		// board as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPlayAgain(Uri tournamentUri) {
		// This board is finished so it is not left under the new tournament flow.
		new NewTournamentAction().execute(this);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Without a loaded game model or its tournament, every menu item falls through to the base class.
		GameModel model = mBoardFragment.getGameModel();
		if (model != null && model.getTournamentId() != null) {
			Uri tournamentUri = Uri.withAppendedPath(
					WordsStore.Tournaments.CONTENT_URI, model.getTournamentId());
			
			switch (item.getItemId()) {
			case R.id.tournament:
				Intent intent = new Intent(this, TournamentDetailActivity.class);
				intent.setPackage(getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setData(tournamentUri);
				// TournamentDetailActivity reads this extra to make Up return to this game instead
				// of the menu screen.
				intent.putExtra("gameUri", mBoardFragment.getGameUri());
				startActivity(intent);
				return true;

			}
		}

		return super.onOptionsItemSelected(item);
	}

}

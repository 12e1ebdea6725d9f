package com.bralerix.games.wordsmith.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import com.bralerix.games.wordsmith.R;
import com.bralerix.games.wordsmith.fragment.BoardFragment;
import com.bralerix.games.wordsmith.model.GameModel;
import com.bralerix.games.wordsmith.provider.WordsStore.Games;

/**
 * Shows the game of the intent's URI through its board fragment. A game loaded over and not yet
 * seen is marked seen and reported once to onGameEnded.
 */
public abstract class BoardActivity extends BaseFragmentActivity {

	protected BoardFragment mBoardFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBoardFragment = (BoardFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (mBoardFragment == null) {
			mBoardFragment = BoardFragment.newInstance(getIntent().getData());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mBoardFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.board, menu);
		return true;
	}

	/**
	 * Called by the board fragment each time the game loads.
	 */
	public void onGameLoaded(GameModel game) {
		if (game.isGameOver() && !game.isSeenMatchOver()) {
			// Marked before onGameEnded, so the reload this causes finds the game seen.
			ContentValues values = new ContentValues();
			values.put(Games.SEEN_MATCH_OVER, 1);
			getContentResolver().update(mBoardFragment.getGameUri(), values, null, null);
			onGameEnded();
		}
	}

	public void onGameEnded() {
		showGameOverDialog();
	}

	protected void showGameOverDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.board_game_over).setPositiveButton(android.R.string.ok, null)
				.show();
	}
}

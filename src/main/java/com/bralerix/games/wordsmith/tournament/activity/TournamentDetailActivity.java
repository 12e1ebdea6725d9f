/*
 * Shows one tournament, named by the data URI of the launching intent, whose last path segment is
 * the tournament id. On creation it requests a sync of that tournament and starts a background
 * task that reads the tournament's matches from the local store and requests a sync for each match
 * game. Up returns to the game given by the gameUri extra when one is present, and otherwise to
 * the menu screen.
 */
package com.bralerix.games.wordsmith.tournament.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.bralerix.games.wordsmith.activity.BaseFragmentActivity;
import com.bralerix.games.wordsmith.model.TournamentMatchModel;
import com.bralerix.games.wordsmith.provider.WordsStore;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.tournament.R;

import java.util.Arrays;

public class TournamentDetailActivity extends BaseFragmentActivity {

	private SharedPreferences mPrefs;
	private View mAdViewContainer;
	private Uri mTournamentUri;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tournament_detail);


		getSupportActionBar().setDisplayShowHomeEnabled(true); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 

		mPrefs = getSharedPreferences("com.bralerix.games.wordsmith_preferences", MODE_PRIVATE);
		
		mAdViewContainer = findViewById(R.id.adviewframe);
		mAdViewContainer.setVisibility(View.GONE);

		
		Intent intent = getIntent();
		
		if (intent != null) {
			mTournamentUri = intent.getData();
			if (mTournamentUri != null) {
				// Runs only when the intent carries data; for a URI built as
				// Tournaments.CONTENT_URI plus "abc", the last segment "abc" is the tournament id.
				WordsmithServiceHelper.syncTournaments(this, 
						Arrays.asList(mTournamentUri.getLastPathSegment()), false, false, false, null);
				new RefreshGamesTask().execute(mTournamentUri);
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	protected void refreshAdView() {

	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			Uri gameUri = getIntent().getParcelableExtra("gameUri");
			if (gameUri == null) {
				Intent intent = new Intent("com.bralerix.games.wordsmith.VIEW_MENU_SCREEN");
				intent.setPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			} else {
				// CLEAR_TOP brings back the board already in the task and closes the activities
				// above it.
				Intent intent = new Intent(Intent.ACTION_VIEW, gameUri);
				intent.setPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	private class RefreshGamesTask extends AsyncTask<Uri, Void, Void> {
		@Override
		protected Void doInBackground(Uri... uri) {
			// Only the first URI is used; it is the one passed from onCreate.
			String tournamentId = uri[0].getLastPathSegment();
			

			Cursor cursor = getContentResolver().query(
					WordsStore.TournamentMatches.CONTENT_URI, 
					new String[] { "game_id" },
					"tournament_id=?",
					new String[] { tournamentId },
					null);
			try {
				TournamentMatchModel model = new TournamentMatchModel(cursor);
				if (model.moveToFirst()) {
					do {
						// Matches without a game id are skipped, and each remaining game gets its
						// own sync request.
						if (model.getGameId() != null) {
							// The application context is used because it is not bound to this
							// activity's lifetime.
							WordsmithServiceHelper.syncGames(getApplicationContext(), Arrays.asList(model.getGameId()), true, true, false, null);
						}
					} while (model.moveToNext());
				}
			} finally {
				// The cursor is closed even if a sync request throws.
				cursor.close();
			}
			return null;
		}
		
	}

}

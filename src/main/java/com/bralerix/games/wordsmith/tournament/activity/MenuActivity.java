package com.bralerix.games.wordsmith.tournament.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.activity.BaseFragmentActivity;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;
import com.bralerix.games.wordsmith.tournament.R;
import com.bralerix.games.wordsmith.tournament.activity.actions.NewTournamentAction;
import com.bralerix.games.wordsmith.tournament.fragment.TournamentGamesListFragment;
import com.bralerix.games.wordsmith.tournament.fragment.WelcomeFragment;

/**
 * The start screen: the player's tournaments, a "+" for a new one, and a welcome on the first
 * launch.
 */
public class MenuActivity extends BaseFragmentActivity implements TournamentGamesListFragment.Callback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		SharedPreferences prefs = WordsUtils.getPreferences(this);
		if (!prefs.getBoolean("welcome_shown", false)) {
			prefs.edit().putBoolean("welcome_shown", true).apply();
			WelcomeFragment.newInstance().show(getSupportFragmentManager(), "welcome");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list shows the coin balance once the entitlements have synced.
		WordsmithServiceHelper.syncEntitlements(this, true, false, null);
		// Once linked, the friends are synced at most once a day.
		if (WordsUtils.getPreferences(this).getString("facebook_id", null) != null) {
			WordsmithServiceHelper.syncFacebookFriends(this, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tournament_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.new_tournament) {
			new NewTournamentAction().execute(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onGameSelected(Uri gameUri) {
		view(gameUri);
	}

	@Override
	public void onTournamentSelected(Uri tournamentUri) {
		view(tournamentUri);
	}

	/**
	 * Opens the screen of this app that views the provider's type of the URI.
	 */
	private void view(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(getPackageName());
		startActivity(intent);
	}
}

/*
 * Shows the pending-tournament detail layout with an Up button in the action bar. The ad frame is
 * hidden at creation, and the lifecycle and refreshAdView overrides add nothing beyond the base
 * class. Up opens the menu screen through an intent action instead of finishing this activity.
 */
package com.bralerix.games.wordsmith.tournament.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.appodeal.ads.BannerView;
import com.bralerix.games.wordsmith.activity.BaseFragmentActivity;
import com.bralerix.games.wordsmith.support.AdViewFactory;
import com.bralerix.games.wordsmith.tournament.R;

public class PendingTournamentDetailActivity extends BaseFragmentActivity {

	private static final String TAG = "PendTournDetail";
	private SharedPreferences mPrefs;
	private View mAdViewContainer;
	private BannerView mAdView;
	private AdViewFactory mAdViewFactory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowHomeEnabled(true); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 

		setContentView(R.layout.activity_pending_tournament_detail);

		mPrefs = getSharedPreferences("com.bralerix.games.wordsmith_preferences", MODE_PRIVATE);
		
		mAdViewContainer = findViewById(R.id.adviewframe);
		// Hidden at creation; refreshAdView is empty, so nothing in this class shows the frame
		// again.
		mAdViewContainer.setVisibility(View.GONE);


		
		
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
			Intent intent = new Intent("com.bralerix.games.wordsmith.VIEW_MENU_SCREEN");
        	intent.setPackage(getPackageName());
        	// SINGLE_TOP with CLEAR_TOP reuses a menu screen already in the task and closes the
        	// activities above it, rather than stacking a new copy.
        	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}

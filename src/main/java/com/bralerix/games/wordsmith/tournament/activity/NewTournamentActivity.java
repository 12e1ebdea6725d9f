/*
 * Screen for choosing tournament options: after the base activity setup it only inflates the
 * activity_new_tournament layout and adds no behaviour of its own.
 */
package com.bralerix.games.wordsmith.tournament.activity;

import android.os.Bundle;

import com.bralerix.android.util.BroadcastDispatcher;
import com.bralerix.games.wordsmith.activity.BaseFragmentActivity;
import com.bralerix.games.wordsmith.tournament.R;

/**
 * Choose tournament options.
 *
 */
public class NewTournamentActivity extends BaseFragmentActivity {

	private BroadcastDispatcher mDispatcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_tournament);
	}
	

	
}

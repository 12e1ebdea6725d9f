/*
 * Collects one receiver per action. getFilter builds an IntentFilter from the actions added so
 * far, so this dispatcher should be registered with that filter after all actions are added.
 */
package com.bralerix.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * One registered receiver that hands each broadcast to the receiver added for its action.
 */
public class BroadcastDispatcher extends BroadcastReceiver {

	private Map<String, BroadcastReceiver> mReceivers = new HashMap<String, BroadcastReceiver>();

	public void registerReceiver(String action, BroadcastReceiver receiver) {
		// A second receiver for the same action replaces the first.
		mReceivers.put(action, receiver);
	}

	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		for (String action : mReceivers.keySet()) {
			filter.addAction(action);
		}
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BroadcastReceiver receiver = mReceivers.get(intent.getAction());
		// An intent whose action has no receiver is dropped silently.
		if (receiver != null) {
			receiver.onReceive(context, intent);
		}
	}
}

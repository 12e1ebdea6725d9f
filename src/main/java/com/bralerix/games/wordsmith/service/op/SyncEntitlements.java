/*
 * Fetches the player's entitlements from the server and makes the stored entitlement rows match
 * them in one batch, then sets the "entitlements_have_synced" preference. BaseSyncOp.execute skips
 * the op when it ran within the last minute, unless the request is forced.
 */
package com.bralerix.games.wordsmith.service.op;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;

import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.provider.entitlement.EntitlementColumns;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The player's entitlements (the coin balance); marks them synced in the preferences.
 */
public class SyncEntitlements extends BaseSyncOp {

	public SyncEntitlements(Context context, Bundle request) {
		super(context, request, 60 * 1000L);
	}

	@Override
	protected Bundle onExecute() throws Exception {
		JSONObject response = mClient.getEntitlements();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The scope column and ids are null, so every stored entitlement row is compared, matched
		// by name, and any name the server left out is deleted.
		addRowOps(mContentResolver, ops, EntitlementColumns.CONTENT_URI, EntitlementColumns.NAME, response.getJSONArray("entitlements"),
				null, null);
		mContentResolver.applyBatch(EntitlementColumns.AUTHORITY, ops);
		// This line is reached only after the batch applied. If the fetch or applyBatch throws,
		// execute reports the error and the flag is not set.
		WordsUtils.getPreferences(mContext).edit().putBoolean("entitlements_have_synced", true).commit();
		return null;
	}
}

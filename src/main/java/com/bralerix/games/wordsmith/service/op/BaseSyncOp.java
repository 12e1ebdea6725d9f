package com.bralerix.games.wordsmith.service.op;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.client.WordsClient;
import com.bralerix.games.wordsmith.service.WordsmithServiceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One sync with the server. The request holds the extras WordsmithServiceHelper put in: "ids",
 * "force", "notify" and "receiver". An op that ran for the same ids within its minimum interval is
 * skipped unless forced.
 */
public abstract class BaseSyncOp {

	private static final String LAST_RUN_PREFERENCES = "com.bralerix.games.wordsmith.sync";

	protected final String TAG = getClass().getSimpleName();

	protected Context mContext;
	protected ContentResolver mContentResolver;
	protected WordsClient mClient;
	protected WordsmithApplication mApp;
	protected Bundle mRequest;

	private long mMinimumInterval;

	public BaseSyncOp(Context context, Bundle request, long minimumInterval) {
		mContext = context;
		mContentResolver = context.getContentResolver();
		mClient = WordsUtils.getClient(context);
		mApp = (WordsmithApplication) context.getApplicationContext();
		mRequest = request;
		mMinimumInterval = minimumInterval;
	}

	/**
	 * Does the sync; the bundle (may be null) is the result for the receiver.
	 */
	protected abstract Bundle onExecute() throws Exception;

	public void execute() {
		List<String> ids = mRequest.getStringArrayList("ids");
		if (ids != null) {
			ids = new ArrayList<String>(ids);
			Collections.sort(ids);
		}
		String key = TAG + ids;
		SharedPreferences lastRuns = mContext.getSharedPreferences(LAST_RUN_PREFERENCES, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		int code = WordsmithServiceHelper.RESULT_OK;
		Bundle result = null;
		if (!mRequest.getBoolean("force") && now - lastRuns.getLong(key, 0) < mMinimumInterval) {
			Log.d(TAG, "Skipped, ran within " + mMinimumInterval + " ms.");
			code = WordsmithServiceHelper.RESULT_SKIPPED;
		} else {
			try {
				result = onExecute();
				lastRuns.edit().putLong(key, now).commit();
			} catch (Exception e) {
				Log.w(TAG, "Sync failed.", e);
				result = new Bundle();
				result.putSerializable("exception", e);
				code = WordsmithServiceHelper.RESULT_ERROR;
			}
		}
		if (result == null) {
			result = new Bundle();
		}
		ResultReceiver receiver = mRequest.getParcelable("receiver");
		if (receiver != null) {
			receiver.send(code, result);
		}
		if (mRequest.getBoolean("notify")) {
			Intent intent = new Intent(WordsmithServiceHelper.ACTION_SYNC_COMPLETE);
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("op", TAG);
			intent.putExtras(result);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * The request's ids, or null for all.
	 */
	protected List<String> getIds() {
		return mRequest.getStringArrayList("ids");
	}

	/**
	 * Adds the operations that make the table's rows whose scopeColumn is one of scopeIds (all rows
	 * when scopeIds is null) equal the server's rows: stored rows are updated, so their local-only
	 * columns stay, new ones inserted, and the ones the server did not send deleted.
	 */
	public static void addRowOps(ContentResolver resolver, ArrayList<ContentProviderOperation> ops, Uri uri,
			String idColumn, JSONArray rows, String scopeColumn, List<String> scopeIds) throws JSONException {
		String selection = scopeIds == null ? null : WordsUtils.selectIn(scopeColumn, scopeIds.size());
		Set<String> stored = new HashSet<String>();
		Cursor cursor = resolver.query(uri, new String[] { idColumn }, selection,
				scopeIds == null ? null : scopeIds.toArray(new String[0]), null);
		try {
			while (cursor.moveToNext()) {
				stored.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			String id = row.getString(idColumn);
			if (stored.remove(id)) {
				ops.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(uri, id))
						.withValues(WordsClient.toValues(row)).build());
			} else {
				ops.add(ContentProviderOperation.newInsert(uri).withValues(WordsClient.toValues(row)).build());
			}
		}
		for (String id : stored) {
			ops.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(uri, id)).build());
		}
	}
}

/*
 * Keeps one tag and message, set through info, and sends them to the server's log when run. A
 * failed send is logged locally and not thrown.
 */
package com.bralerix.games.wordsmith.tasks;

import android.content.Context;

import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsUtils;
import com.bralerix.games.wordsmith.client.WordsException;

import java.io.IOException;

/**
 * Sends a log line to the server's log.
 */
public class RemoteLogTask implements Runnable {

	private static final String TAG = "RemoteLogTask";

	private final Context mContext;

	private String mTag;

	private String mMessage;

	public RemoteLogTask(Context context) {
		mContext = context;
	}

	/**
	 * Sets the line; a throwable's stack trace follows the message.
	 */
	public RemoteLogTask info(String tag, String message, Throwable throwable) {
		mTag = tag;
		// With a throwable, the text sent is the message, a newline, then the full stack trace.
		// For example, "Save failed" with an IOException becomes "Save failed" followed by that
		// exception's trace.
		mMessage = throwable == null ? message : message + "\n" + android.util.Log.getStackTraceString(throwable);
		return this;
	}

	@Override
	public void run() {
		try {
			// Run before info, this sends null for both tag and message.
			WordsUtils.getClient(mContext).log(mTag, mMessage);
		} catch (WordsException | IOException e) {
			Log.w(TAG, "Cannot send the log line.", e);
		}
	}
}

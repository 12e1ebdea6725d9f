/*
 * Queues sync intents and drains them with one executor task at a time; each op is the service.op
 * class named by the intent's "op" extra. Foreground requests go to the front of the queue, and
 * background ones wait behind the others. The queue, the running flag and the last start id are
 * shared between onStartCommand and the worker, and both touch them only under the queue's lock.
 */
package com.bralerix.games.wordsmith.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.WordsmithApplication;
import com.bralerix.games.wordsmith.service.op.BaseSyncOp;

import java.util.LinkedList;

/**
 * Runs the sync ops that WordsmithServiceHelper asks for, one at a time on the application's
 * executor, and stops when none are left.
 */
public class WordsmithService extends Service {

	private static final String TAG = "WordsmithService";

	private final LinkedList<Intent> mQueue = new LinkedList<Intent>();

	private boolean mRunning;

	private int mLastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (mQueue) {
			mLastStartId = startId;
			// A missing extra counts as background.
			if (intent.getBooleanExtra("background", true)) {
				mQueue.addLast(intent);
			} else {
				mQueue.addFirst(intent);
			}
			// Only one worker runs at a time, and later intents join its queue.
			if (!mRunning) {
				mRunning = true;
				((WordsmithApplication) getApplication()).getExecutorService().execute(new Runnable() {
					@Override
					public void run() {
						runQueue();
					}
				});
			}
		}
		return START_NOT_STICKY;
	}

	private void runQueue() {
		while (true) {
			Intent intent;
			synchronized (mQueue) {
				intent = mQueue.pollFirst();
				if (intent == null) {
					mRunning = false;
					// Holding the lock means no intent can slip in between the empty check and the
					// flag reset. Stopping with the latest recorded start id does nothing if a
					// newer start has been delivered.
					stopSelf(mLastStartId);
					return;
				}
			}
			// The priority follows each intent's flag, because one thread runs the ops in turn.
			Process.setThreadPriority(intent.getBooleanExtra("background", true)
					? Process.THREAD_PRIORITY_BACKGROUND : Process.THREAD_PRIORITY_DEFAULT);
			runOp(intent);
		}
	}

	/**
	 * Runs the intent's op (the class of that name in service.op) on this thread.
	 */
	public void runOp(Intent intent) {
		String op = intent.getStringExtra("op");
		Bundle request = intent.getExtras();
		try {
			// For op SyncGames this loads service.op.SyncGames and builds it with its (Context,
			// Bundle) constructor; an unknown name is logged and skipped.
			Class<?> type = Class.forName(BaseSyncOp.class.getPackage().getName() + "." + op);
			((BaseSyncOp) type.getConstructor(Context.class, Bundle.class)
					.newInstance(this, request)).execute();
		} catch (ReflectiveOperationException e) {
			Log.e(TAG, "No sync op " + op, e);
		}
	}
}

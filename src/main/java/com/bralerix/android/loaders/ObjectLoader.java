/*
 * Keeps the last loaded result and hands it to the client while the loader is started. Each result
 * that is replaced, canceled, or delivered after reset goes to onReleaseResources. The observer
 * runs on the main looper and calls onContentChanged. A started loader then reloads at once, and a
 * stopped one reloads on its next start.
 */
package com.bralerix.android.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads one object in the background and reloads it when a cursor registered through
 * registerContentObserver changes. Subclasses free what a result holds in onReleaseResources.
 */
public abstract class ObjectLoader<T> extends AsyncTaskLoader<T> {

	private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			onContentChanged();
		}
	};

	private T mData;

	public ObjectLoader(Context context) {
		super(context);
	}

	protected void registerContentObserver(Cursor cursor) {
		if (cursor != null) {
			cursor.registerContentObserver(mObserver);
		}
	}

	protected void unregisterContentObserver(Cursor cursor) {
		if (cursor != null) {
			cursor.unregisterContentObserver(mObserver);
		}
	}

	protected abstract void onReleaseResources(T data);

	@Override
	public void deliverResult(T data) {
		if (isReset()) {
			if (data != null) {
				onReleaseResources(data);
			}
			return;
		}
		// Stores the new result before delivering it, so onStartLoading can deliver it again. The
		// old result is freed only after the client has the new one.
		T oldData = mData;
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		// The identity check matters because onStartLoading delivers mData itself again, and that
		// object must not be freed.
		if (oldData != null && oldData != data) {
			onReleaseResources(oldData);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}
		// Reloads when content changed while stopped, or when nothing has been loaded yet.
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(T data) {
		if (data != null) {
			onReleaseResources(data);
		}
	}

	@Override
	protected void onReset() {
		// Cancels any running load before freeing the kept result.
		onStopLoading();
		if (mData != null) {
			onReleaseResources(mData);
			mData = null;
		}
	}
}

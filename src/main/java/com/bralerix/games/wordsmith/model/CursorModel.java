package com.bralerix.games.wordsmith.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Date;

/**
 * Base of the models: getters read the current row of a cursor by column name, setters collect
 * values that the batch calls turn into provider operations.
 */
public class CursorModel {

	private Cursor mCursor;

	protected ContentValues mValues = new ContentValues();

	private ArrayList<ContentProviderOperation> mOperations = new ArrayList<ContentProviderOperation>();

	public CursorModel() {
	}

	public CursorModel(Cursor cursor) {
		mCursor = cursor;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public void setCursor(Cursor cursor) {
		mCursor = cursor;
	}

	public boolean moveToFirst() {
		return mCursor != null && mCursor.moveToFirst();
	}

	public boolean moveToNext() {
		return mCursor != null && mCursor.moveToNext();
	}

	public boolean moveToPosition(int position) {
		return mCursor != null && mCursor.moveToPosition(position);
	}

	/**
	 * Clears the values set since the last reset.
	 */
	public void reset() {
		mValues.clear();
	}

	/**
	 * The column's index, or -1 when the column is missing or there is no cursor or current row.
	 */
	private int column(String column) {
		if (mCursor == null || mCursor.isBeforeFirst() || mCursor.isAfterLast()) {
			return -1;
		}
		return mCursor.getColumnIndex(column);
	}

	protected String getString(String column) {
		int index = column(column);
		return index < 0 ? null : mCursor.getString(index);
	}

	protected Integer getInteger(String column) {
		int index = column(column);
		return index < 0 || mCursor.isNull(index) ? null : mCursor.getInt(index);
	}

	protected int getIntValue(String column) {
		Integer value = getInteger(column);
		return value == null ? 0 : value;
	}

	protected long getLongValue(String column) {
		int index = column(column);
		return index < 0 ? 0 : mCursor.getLong(index);
	}

	protected boolean getBooleanValue(String column) {
		return getIntValue(column) != 0;
	}

	protected Date getDate(String column) {
		int index = column(column);
		return index < 0 || mCursor.isNull(index) ? null : new Date(mCursor.getLong(index));
	}

	public void batchInsert(Uri uri) {
		mOperations.add(ContentProviderOperation.newInsert(uri).withValues(new ContentValues(mValues)).build());
	}

	public void batchUpdate(Uri uri) {
		mOperations.add(ContentProviderOperation.newUpdate(uri).withValues(new ContentValues(mValues)).build());
	}

	public void batchDelete(Uri uri) {
		mOperations.add(ContentProviderOperation.newDelete(uri).build());
	}

	/**
	 * Applies the collected operations in one batch and starts a new one.
	 */
	public void applyBatch(String authority, ContentResolver resolver)
			throws RemoteException, OperationApplicationException {
		if (!mOperations.isEmpty()) {
			ArrayList<ContentProviderOperation> operations = mOperations;
			mOperations = new ArrayList<ContentProviderOperation>();
			resolver.applyBatch(authority, operations);
		}
	}
}

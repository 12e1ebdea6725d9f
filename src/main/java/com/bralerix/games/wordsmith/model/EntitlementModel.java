/*
 * Reads an entitlement's value, giving 0 when the column is missing or null or there is no current
 * row.
 */
package com.bralerix.games.wordsmith.model;

import android.database.Cursor;

import com.bralerix.games.wordsmith.provider.WordsStore.Entitlements;

public class EntitlementModel extends CursorModel {

	public EntitlementModel(Cursor cursor) {
		super(cursor);
	}

	public int getValue() {
		return getIntValue(Entitlements.ENTITLEMENT_VALUE);
	}
}

package com.bralerix.games.wordsmith.provider.entitlement;

import android.net.Uri;

/**
 * Entitlements (coins and the like) by name, under their own authority of the provider.
 */
public interface EntitlementColumns {

	String AUTHORITY = "com.bralerix.games.wordsmith.tournament.provider.entitlement";

	Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/entitlements");

	String NAME = "name";
	String VALUE = "value";
}

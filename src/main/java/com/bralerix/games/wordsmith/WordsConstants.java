package com.bralerix.games.wordsmith;

/**
 * Shared constants: read permission names, and the preferences file name that
 * WordsUtils.getPreferences opens.
 */
public interface WordsConstants {

	String[] FACEBOOK_READ_PERMISSIONS = { "public_profile", "user_friends" };

	String PREFERENCES = "com.bralerix.games.wordsmith_preferences";
}

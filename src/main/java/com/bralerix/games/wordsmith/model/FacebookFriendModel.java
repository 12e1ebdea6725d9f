/*
 * Wraps a Facebook friend row, both for reading from a cursor and for collecting values that the
 * CursorModel batch calls write.
 */
package com.bralerix.games.wordsmith.model;

import android.database.Cursor;

import com.bralerix.games.wordsmith.provider.WordsStore.FacebookFriends;

public class FacebookFriendModel extends CursorModel {

	public FacebookFriendModel() {
	}

	public FacebookFriendModel(Cursor cursor) {
		super(cursor);
	}

	/**
	 * A Facebook id set since the last reset wins over the cursor's, so a model built without a
	 * cursor still reports the id it will write; the other getters read the cursor only.
	 */
	public String getFacebookId() {
		return mValues.containsKey(FacebookFriends.FACEBOOK_ID) ? mValues.getAsString(FacebookFriends.FACEBOOK_ID)
				: getString(FacebookFriends.FACEBOOK_ID);
	}

	public String getPlayerId() {
		return getString(FacebookFriends.PLAYER_ID);
	}

	public String getDisplayName() {
		return getString(FacebookFriends.DISPLAY_NAME);
	}

	public void setFacebookId(String facebookId) {
		mValues.put(FacebookFriends.FACEBOOK_ID, facebookId);
	}

	public void setPlayerId(String playerId) {
		mValues.put(FacebookFriends.PLAYER_ID, playerId);
	}

	public void setDisplayName(String displayName) {
		mValues.put(FacebookFriends.DISPLAY_NAME, displayName);
	}

	public void setReferralReward(boolean referralReward) {
		// Stored as 1 or 0, the form that getBooleanValue reads back as nonzero.
		mValues.put(FacebookFriends.REFERRAL_REWARDS, referralReward ? 1 : 0);
	}
}

// Stand-in for Facebook's servers: the signed-in user, their friend list and the game requests sent.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data Facebook's servers would hold, put in by a run or a test: who logs in, the friends that
 * /me/friends lists (pageSize per page) and the game requests sent to friends.
 */
public final class FacebookStandIn {

	private static String sUserId;
	private static JSONArray sFriends = new JSONArray();
	private static int sPageSize = 25;
	private static final List<String> sRequests = new ArrayList<String>();

	private FacebookStandIn() {
	}

	/** The user a login signs in as (null makes logins fail); signs out and forgets sent requests. */
	public static synchronized void setUser(String userId) {
		sUserId = userId;
		AccessToken.setCurrentAccessToken(null);
		sRequests.clear();
	}

	/** Friends as id, name pairs, e.g. setFriends(2, "f1", "Ann", "f2", "Bob"). */
	public static synchronized void setFriends(int pageSize, String... idsAndNames) {
		sPageSize = pageSize;
		sFriends = new JSONArray();
		try {
			for (int i = 0; i + 1 < idsAndNames.length; i += 2) {
				sFriends.put(new JSONObject().put("id", idsAndNames[i]).put("name", idsAndNames[i + 1]));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Facebook ids that were sent a game request, oldest first. */
	public static synchronized List<String> getRequests() {
		return new ArrayList<String>(sRequests);
	}

	public static synchronized String getUserId() {
		return sUserId;
	}

	static synchronized int getPageSize() {
		return sPageSize;
	}

	static synchronized JSONArray getFriends() {
		return sFriends;
	}

	public static synchronized void addRequest(String facebookId) {
		sRequests.add(facebookId);
	}
}

// Stand-in for the Facebook SDK's GraphRequest: answers /me/friends pages from FacebookStandIn's data.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	final AccessToken mAccessToken;
	private final String mGraphPath;
	private final Bundle mParameters;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		mAccessToken = accessToken;
		mGraphPath = graphPath;
		mParameters = parameters != null ? parameters : new Bundle();
	}

	/** Answers one page ("offset", "limit" parameters) of the user's friends, with a paging.next link while more remain. */
	public GraphResponse executeAndWait() {
		String userId = FacebookStandIn.getUserId();
		if (mAccessToken == null || userId == null || !userId.equals(mAccessToken.getUserId())) {
			// On a bad token or an unsupported path the stub throws, whereas the Facebook SDK's
			// executeAndWait returns a GraphResponse whose getError() holds the failure.
			throw new FacebookException("Invalid OAuth access token.");
		}
		if (!"me/friends".equals(mGraphPath.replaceFirst("^/", ""))) {
			throw new FacebookException("Unsupported request: " + mGraphPath);
		}
		JSONArray friends = FacebookStandIn.getFriends();
		int offset = Integer.parseInt(mParameters.getString("offset", "0"));
		int limit = Integer.parseInt(mParameters.getString("limit", Integer.toString(FacebookStandIn.getPageSize())));
		try {
			JSONArray data = new JSONArray();
			for (int i = offset; i < offset + limit && i < friends.length(); i++) {
				data.put(friends.get(i));
			}
			JSONObject paging = new JSONObject();
			if (offset + limit < friends.length()) {
				paging.put("next", "/me/friends?offset=" + (offset + limit) + "&limit=" + limit);
			}
			return new GraphResponse(this, new JSONObject().put("data", data).put("paging", paging));
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
	}

	static GraphRequest fromLink(AccessToken accessToken, String link) {
		Uri uri = Uri.parse(link);
		Bundle parameters = new Bundle();
		for (String name : uri.getQueryParameterNames()) {
			parameters.putString(name, uri.getQueryParameter(name));
		}
		return new GraphRequest(accessToken, uri.getPath(), parameters, HttpMethod.GET);
	}
}

// Stand-in for the Facebook SDK's GraphResponse (a Graph answer and its paging links).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	public enum PagingDirection {
		NEXT
	}

	private final GraphRequest mRequest;
	private final JSONObject mJSONObject;

	GraphResponse(GraphRequest request, JSONObject jsonObject) {
		mRequest = request;
		mJSONObject = jsonObject;
	}

	public JSONObject getJSONObject() {
		return mJSONObject;
	}

	/** The request for the page in that direction, or null when there is none. */
	public GraphRequest getRequestForPagedResults(PagingDirection direction) {
		JSONObject paging = mJSONObject.optJSONObject("paging");
		String link = paging == null ? null : paging.optString(direction.name().toLowerCase(), null);
		return link == null ? null : GraphRequest.fromLink(mRequest.mAccessToken, link);
	}
}

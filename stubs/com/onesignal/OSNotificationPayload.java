// Stand-in for OneSignal 3's OSNotificationPayload: what was pushed, a JSON object with "title", "alert" (the text), "a" (the app's data) and "oth_chnl" (the Android channel).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

	public final String rawPayload;
	public final JSONObject additionalData;
	final String title;
	final String body;
	final String channelId;

	OSNotificationPayload(JSONObject json) {
		rawPayload = json.toString();
		additionalData = json.optJSONObject("a");
		title = json.optString("title");
		body = json.optString("alert");
		channelId = json.optString("oth_chnl", "default");
	}
}

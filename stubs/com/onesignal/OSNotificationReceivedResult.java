// Stand-in for OneSignal 3's OSNotificationReceivedResult: a pushed notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationReceivedResult {

	public final OSNotificationPayload payload;

	OSNotificationReceivedResult(JSONObject json) {
		payload = new OSNotificationPayload(json);
	}
}

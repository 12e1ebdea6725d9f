// Stand-in for the Facebook SDK's GameRequestDialog: sends the request at once, recorded by FacebookStandIn.
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

	public GameRequestDialog(Fragment fragment) {
	}

	/** Sends the request to each recipient at once (no dialog is shown). */
	public void show(GameRequestContent content) {
		if (content.getMessage() == null) {
			throw new FacebookException("Message must be specified for GameRequestContent.");
		}
		for (String facebookId : content.getRecipients()) {
			FacebookStandIn.addRequest(facebookId);
		}
	}
}

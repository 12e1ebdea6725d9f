// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase: the app's service that gets ADM's registrations and messages.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

	public ADMMessageHandlerBase(String name) {
		super(name);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null || !ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
			onMessage(intent);
		} else if (intent.hasExtra(ADM.EXTRA_ERROR)) {
			onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
		} else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
			onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
		} else {
			onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
		}
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String error);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);
}

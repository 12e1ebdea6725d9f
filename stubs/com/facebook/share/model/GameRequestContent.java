// Stand-in for the Facebook SDK's GameRequestContent (a game request to some friends).
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {

	private final List<String> mRecipients;
	private final String mMessage;

	private GameRequestContent(Builder builder) {
		mRecipients = builder.mRecipients;
		mMessage = builder.mMessage;
	}

	public List<String> getRecipients() {
		return mRecipients;
	}

	public String getMessage() {
		return mMessage;
	}

	public static class Builder {
		private List<String> mRecipients;
		private String mMessage;

		public Builder setRecipients(List<String> recipients) {
			mRecipients = recipients;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}

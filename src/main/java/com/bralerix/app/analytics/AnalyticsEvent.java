/*
 * Events are made through Builder, which gathers a name and properties in insertion order.
 * toString prints the name followed by the property map, which is the text Analytics logs.
 */
package com.bralerix.app.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event with its properties, made with builder().
 */
public class AnalyticsEvent {

	private final String mName;
	private final Map<String, Object> mProperties;

	private AnalyticsEvent(String name, Map<String, Object> properties) {
		mName = name;
		// Keeps the builder's own map, so properties added to the builder after build also appear
		// in this event.
		mProperties = properties;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return mName + " " + mProperties;
	}

	public static class Builder {
		private String mName;
		private Map<String, Object> mProperties = new LinkedHashMap<String, Object>();

		public Builder name(String name) {
			mName = name;
			return this;
		}

		/**
		 * A repeated key replaces its value but keeps its first position in the output.
		 */
		public Builder property(String key, Object value) {
			mProperties.put(key, value);
			return this;
		}

		public AnalyticsEvent build() {
			return new AnalyticsEvent(mName, mProperties);
		}
	}
}

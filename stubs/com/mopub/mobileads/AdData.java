// Stand-in for the MoPub SDK's AdData (what MoPub hands an adapter for one ad request).
package com.mopub.mobileads;

import java.util.Map;

public class AdData {

	private final Map<String, String> mExtras;

	public AdData(Map<String, String> extras) {
		mExtras = extras;
	}

	public Map<String, String> getExtras() {
		return mExtras;
	}
}

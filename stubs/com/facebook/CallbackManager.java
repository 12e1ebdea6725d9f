// Stand-in for the Facebook SDK's CallbackManager (routes activity results to Facebook callbacks).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/** Returns true when the result belonged to Facebook. The stand-in's login starts no activity. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}

/*
 * Resolves the ad unit id for a numeric ad location and loads it into a MoPubView. getAdUnitId
 * first makes sure the MoPub SDK has been started through initMoPub. Inside the completion
 * callback it picks a tablet or phone preference key, depending on whether a 728 dp leaderboard
 * fits the screen, and hands the stored id to an AdUnitCallback. The int overload of execute
 * chains into the String overload, so the view is configured only after that asynchronous lookup
 * finishes. A static flag, shared by all instances, records a finished SDK start so later lookups
 * go straight to the callback.
 */
package com.bralerix.games.wordsmith.activity.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubView;
import com.bralerix.android.util.Log;
import com.bralerix.games.wordsmith.R;
import com.bralerix.games.wordsmith.WordsUtils;

public class MoPubSetupAction {

	public interface AdUnitCallback {
		void onAdUnit(String adUnitId);
	}

	private static final int IAB_LEADERBOARD_HEIGHT = 90;

	private static final int IAB_LEADERBOARD_WIDTH = 728;

	private static final int BANNER_AD_HEIGHT = 50;
	private static final int BANNER_AD_WIDTH = 320;

	private static final int MED_BANNER_HEIGHT = 60;
	private static final int MED_BANNER_WIDTH = 480;

	private static final String TAG = "MoPubSetup";

	/**
	 * Set only inside the SDK completion listener, so it stays false while a start is pending and
	 * whenever no app key is configured.
	 */
	private static boolean mopubInitialized = false;

	private static void initMoPub(final Context context, final SdkInitializationListener afterInit) {
		if (mopubInitialized) {
			Log.i(TAG, "MoPub already initialized");
			afterInit.onInitializationFinished();
			return;
		} else {
			Log.i(TAG, "Initializing MoPub...");

			String appKey = context.getText(R.string.mopub_id).toString();
			// With an empty app key the SDK is never started and the listener runs at once; the
			// flag stays false, so the key is read again on the next call.
			if (appKey.length() > 0) {
				final SdkConfiguration.Builder builder = new SdkConfiguration.Builder(appKey);
				MoPub.initializeSdk(context, builder.build(), new SdkInitializationListener() {
					@Override
					public void onInitializationFinished() {
						System.out.println("MoPub initialized");
						Log.i(TAG, "MoPub initialized");
						mopubInitialized = true;
						afterInit.onInitializationFinished();
					}
				});

			} else {
				afterInit.onInitializationFinished();
			}
		}
	}

	public void execute(final Context context, final MoPubView adView, final int adLocation) {
		getAdUnitId(context, adLocation, new AdUnitCallback() {
			@Override
			public void onAdUnit(String adUnitId) {
				if (Log.isLoggable(TAG, android.util.Log.INFO)) {
					Log.i(TAG, "Initializing MoPub adLocation=" + adLocation);
				}
				MoPubSetupAction.this.execute(context, adView, adUnitId);
			}
		});
	}

	public void execute(Context context, MoPubView adView, String adUnitId) {
		if (Log.isLoggable(TAG, android.util.Log.INFO)) {
			Log.i(TAG, "Initializing MoPub adUnitId=" + adUnitId);
		}

		// Skips reloading when the view already carries this ad unit and has a nonzero ad width;
		// TextUtils.equals treats two nulls as equal.
		if (android.text.TextUtils.equals(adUnitId, adView.getAdUnitId()) && adView.getAdWidth() != 0) {
			Log.i(TAG, "Ad unit was already initialized on view. adUnitId=" + adUnitId);
			return;
		}

		adView.setAdUnitId(adUnitId);

		adView.loadAd();
	}

	public static void getAdUnitId(final Context context, final int adLocation, final AdUnitCallback callback) {
		initMoPub(context.getApplicationContext(), new SdkInitializationListener() {
			@Override
			public void onInitializationFinished() {
				String adUnitId = null;

				SharedPreferences sharedPrefs = context.getSharedPreferences("com.bralerix.games.wordsmith_preferences",
						Context.MODE_PRIVATE);

				// Example: 728 dp at density 2.0 needs 1456 px, so a 1080 px wide screen reads the
				// phone keys and a 1600 px wide one reads the tablet keys.
				boolean canBeTablet = canFit(context, IAB_LEADERBOARD_WIDTH);

				// Locations 2 and 100 read the same menu keys, and 3 and 101 the same afterplay
				// keys; every other value falls back to the board keys.
				switch (adLocation) {
				case 2:
					adUnitId = sharedPrefs.getString(canBeTablet ? "mopub_tablet_menu_banner_adunit" : "mopub_phone_menu_banner_adunit", null);
					break;
				case 3:
					adUnitId = sharedPrefs.getString(canBeTablet ? "mopub_tablet_afterplay_interstitial_adunit" : "mopub_phone_afterplay_interstitial_adunit", null);
					break;
				case 100:
					adUnitId = sharedPrefs.getString(canBeTablet ? "mopub_tablet_menu_banner_adunit" : "mopub_phone_menu_banner_adunit", null);
					break;
				case 101:
					adUnitId = sharedPrefs.getString(canBeTablet ? "mopub_tablet_afterplay_interstitial_adunit" : "mopub_phone_afterplay_interstitial_adunit", null);
					break;
				default:
					adUnitId = sharedPrefs.getString(canBeTablet ? "mopub_tablet_board_banner_adunit" : "mopub_phone_board_banner_adunit", null);
					break;
				}

				adUnitId = WordsUtils.trimToNull(adUnitId);

				callback.onAdUnit(adUnitId);

			}
		});
	}

	protected static boolean canFit(Context context, int dipWidth) {
		// The dp width is scaled by the display density into pixels and truncated to int before it
		// is compared with the current screen width in pixels.
		int widthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipWidth, context.getResources().getDisplayMetrics());

		int screenWidthPixels = context.getResources().getDisplayMetrics().widthPixels;

		return (screenWidthPixels >= widthPixels);
	}

}

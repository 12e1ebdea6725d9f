// Stand-in for Amazon Mobile Ads' InterstitialAd (a full-screen test ad shown over an activity).
package com.amazon.device.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAd implements Ad {

	private final Activity mActivity;
	private int mTimeout = AdRegistration.DEFAULT_TIMEOUT;
	private AdListener mListener;
	private boolean mReady;

	public InterstitialAd(Activity activity) {
		mActivity = activity;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void setListener(AdListener listener) {
		mListener = listener;
	}

	/** Requests an interstitial and reports the result to the listener on the main looper. */
	public void loadAd() {
		final AdError.ErrorCode error = AdRegistration.request("interstitial", mTimeout);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mReady = error == null;
				if (mListener == null) {
					return;
				}
				if (error != null) {
					mListener.onAdFailedToLoad(InterstitialAd.this, new AdError(error));
				} else {
					mListener.onAdLoaded(InterstitialAd.this, new AdProperties());
				}
			}
		});
	}

	/** Shows a loaded ad once; false when none is loaded. Closing it reports onAdDismissed. */
	public boolean showAd() {
		if (!mReady) {
			return false;
		}
		mReady = false;
		TextView ad = new TextView(mActivity);
		ad.setText("Amazon test ad");
		Dialog dialog = new Dialog(mActivity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (mListener != null) {
					mListener.onAdDismissed(InterstitialAd.this);
				}
			}
		});
		dialog.show();
		return true;
	}
}

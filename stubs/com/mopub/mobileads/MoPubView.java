// Stand-in for the MoPub SDK's MoPubView (a banner view loading the ad of its ad unit).
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.mopub.common.logging.MoPubLog;

public class MoPubView extends View {

	// No ad server is reached here: a loaded unit holds a standard banner
	private static final int BANNER_WIDTH = 320;
	private static final int BANNER_HEIGHT = 50;

	private String mAdUnitId;
	private int mAdWidth;
	private int mAdHeight;

	public MoPubView(Context context) {
		this(context, null);
	}

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	/** Width of the loaded ad in dp, 0 before a load. */
	public int getAdWidth() {
		return mAdWidth;
	}

	/** Height of the loaded ad in dp, 0 before a load. */
	public int getAdHeight() {
		return mAdHeight;
	}

	/** Loads the ad of the ad unit and reports the result on the main looper. */
	public void loadAd() {
		final String adUnitId = mAdUnitId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.length() == 0) {
					mAdWidth = 0;
					mAdHeight = 0;
					MoPubLog.log("", MoPubLog.AdapterLogEvent.LOAD_FAILED, "MoPubView", "no ad unit id");
					return;
				}
				mAdWidth = BANNER_WIDTH;
				mAdHeight = BANNER_HEIGHT;
				MoPubLog.log(adUnitId, MoPubLog.AdapterLogEvent.LOAD_SUCCESS, "MoPubView");
				requestLayout();
			}
		});
	}
}

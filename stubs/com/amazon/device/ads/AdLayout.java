// Stand-in for Amazon Mobile Ads' AdLayout (a banner view that loads and shows a test ad).
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdLayout extends FrameLayout implements Ad {

	private final AdSize mAdSize;
	private int mTimeout = AdRegistration.DEFAULT_TIMEOUT;
	private AdListener mListener;
	private boolean mDestroyed;

	public AdLayout(Context context, AdSize adSize) {
		super(context);
		mAdSize = adSize;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void setListener(AdListener listener) {
		mListener = listener;
	}

	/** Requests a banner and reports the result to the listener on the main looper. */
	public void loadAd(AdTargetingOptions options) {
		final AdError.ErrorCode error = AdRegistration.request("banner " + mAdSize, mTimeout);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed) {
					return;
				}
				if (error != null) {
					if (mListener != null) {
						mListener.onAdFailedToLoad(AdLayout.this, new AdError(error));
					}
					return;
				}
				TextView ad = new TextView(getContext());
				ad.setText("Amazon test ad");
				ad.setClickable(true);
				removeAllViews();
				addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				if (mListener != null) {
					mListener.onAdLoaded(AdLayout.this, new AdProperties());
				}
			}
		});
	}

	/** Releases the ad: the shown ad and the listener are dropped and a pending load reports nothing. */
	public void destroy() {
		mDestroyed = true;
		mListener = null;
		removeAllViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mAdSize.isAuto()) {
			// a fixed size is in dp
			float density = getResources().getDisplayMetrics().density;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(mAdSize.mWidth * density), MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(mAdSize.mHeight * density), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

// Stand-in for the MoPub SDK's BaseAd (the base class of a network adapter) and its listeners.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.common.LifecycleListener;

public abstract class BaseAd {

	public interface LoadListener {
		void onAdLoaded();

		void onAdLoadFailed(MoPubErrorCode errorCode);
	}

	public interface InteractionListener {
		void onAdClicked();

		void onAdExpanded();

		void onAdCollapsed();

		void onAdDismissed();

		void onAdFailed(MoPubErrorCode errorCode);
	}

	protected LoadListener mLoadListener;
	protected InteractionListener mInteractionListener;

	/** What MoPub does to run an adapter: sets its listeners, then asks it to load. */
	public void internalLoad(Context context, AdData adData, LoadListener loadListener,
			InteractionListener interactionListener) throws Exception {
		mLoadListener = loadListener;
		mInteractionListener = interactionListener;
		load(context, adData);
	}

	/** What MoPub does to show a full-screen ad. */
	public void internalShow(InteractionListener interactionListener) {
		mInteractionListener = interactionListener;
		show();
	}

	protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, AdData adData) throws Exception;

	protected abstract void load(Context context, AdData adData) throws Exception;

	protected abstract String getAdNetworkId();

	protected abstract LifecycleListener getLifecycleListener();

	protected abstract void onInvalidate();

	/** A banner's view, which MoPub places on screen. */
	protected View getAdView() {
		return null;
	}

	/** Shows a full-screen ad; banners are shown through getAdView. */
	public void show() {
	}
}

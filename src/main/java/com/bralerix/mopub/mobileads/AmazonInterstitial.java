/*
 * Adapts an Amazon interstitial to the MoPub BaseAd lifecycle. load checks the extras through
 * AmazonAdapterConfiguration and requires an Activity context. It then builds an InterstitialAd
 * with an optional timeout, attaches the inner listener and starts the request. The listener
 * forwards load results to mLoadListener and expand, collapse and dismiss events to
 * mInteractionListener. show relies on mInterstitialAd set by an earlier load and reports
 * NETWORK_NO_FILL when there is none or it cannot be shown.
 */
package com.bralerix.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.InterstitialAd;
import com.mopub.common.LifecycleListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.logging.MoPubLog.AdapterLogEvent;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CUSTOM;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_FAILED;
import static com.bralerix.mopub.mobileads.AmazonConstants.APP_KEY;
import static com.bralerix.mopub.mobileads.AmazonConstants.TIMEOUT_KEY;

public class AmazonInterstitial extends BaseAd {

    private static final String ADAPTER_NAME = AmazonInterstitial.class.getSimpleName();

    private InterstitialAd mInterstitialAd;
    private AmazonAdListener mAdListener;
    private String mAppKey;
    private Context mContext;
    /**
     * One configuration object per adapter instance; load uses it first to decide whether to
     * continue and last to cache the parameters of a request that was started.
     */
    private AmazonAdapterConfiguration mAmazonAdapterConfiguration = new AmazonAdapterConfiguration();

    /**
     * True only when APP_KEY is present; the value itself may still be empty or null.
     */
    private boolean extrasAreValid(Map<String, String> extras) {
        return extras.containsKey(APP_KEY);
    }

    /**
     * Always returns false; SDK setup happens inside load through configureAdSdk instead.
     */
    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
        @NonNull AdData adData) throws Exception {
        return false;
    }

    @Override
    protected void load(@NonNull Context context, @NonNull AdData adData) throws Exception {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(adData);

        final Map<String, String> extras = adData.getExtras();
        // Failing here returns before any ad object is created, so mInterstitialAd keeps its
        // earlier value, which is null on a first load.
        if (!mAmazonAdapterConfiguration.configureAdSdk(extras)) {
            MoPubLog.log(getAdNetworkId(), AdapterLogEvent.CUSTOM, ADAPTER_NAME, "Configuration error. extras=" + extras);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        mAppKey = extras.get(APP_KEY);

        // The InterstitialAd constructor takes an Activity, so any other Context is rejected as a
        // configuration error rather than cast.
        if (!(context instanceof Activity)) {
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Unable to request Amazon interstitial. Invalid context provided");
            MoPubLog.log(getAdNetworkId(), LOAD_FAILED, ADAPTER_NAME, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.getIntCode(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        mContext = context;

        String adm = extras.get("adm");
        boolean hasAdMarkup = !TextUtils.isEmpty(adm);

        MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Requesting AppLovin interstitial with extras: " + extras + " and has adMarkup: " + hasAdMarkup);

        // Each load replaces both the listener and the ad object, so show always acts on the most
        // recent request.
        mAdListener = new AmazonAdListener();
        mInterstitialAd = new InterstitialAd((Activity)context);

        // For example, a timeout of "5000" calls setTimeout(5000), while "abc" or a null value is
        // swallowed and setTimeout is not called.
        if (extras.containsKey(TIMEOUT_KEY)) {
            try {
                mInterstitialAd.setTimeout(Integer.parseInt(extras.get(TIMEOUT_KEY)));
            } catch (NullPointerException | NumberFormatException ignore) {
                // ignore
            }
        }

        // The listener is attached before loadAd so that no load callback is missed.
        mInterstitialAd.setListener(mAdListener);
        mInterstitialAd.loadAd();

        // Parameters are cached only after both checks passed and the request was issued.
        mAmazonAdapterConfiguration.setCachedInitializationParameters(context, extras);
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    public void show() {
        MoPubLog.log(getAdNetworkId(), AdapterLogEvent.SHOW_ATTEMPTED, ADAPTER_NAME);
        // The null check covers show before any load or after a failed one; a false from showAd
        // takes the same failure branch.
        if (mInterstitialAd != null && mInterstitialAd.showAd()) {
            MoPubLog.log(getAdNetworkId(), AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME);
        }
        else {
            MoPubLog.log(getAdNetworkId(), SHOW_FAILED, ADAPTER_NAME, MoPubErrorCode.NETWORK_NO_FILL.getIntCode(), MoPubErrorCode.NETWORK_NO_FILL);
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Failed to show an Amazon interstitial before one was loaded");
            if (mInteractionListener != null) {
                mInteractionListener.onAdFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    @NonNull
    protected String getAdNetworkId() {
        return "";
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    /**
     * As an inner class it reads the outer listeners when each callback fires, so the null checks
     * cover listeners that were never set or were cleared.
     */
    private class AmazonAdListener implements AdListener {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            MoPubLog.log(getAdNetworkId(), LOAD_SUCCESS, ADAPTER_NAME, "Amazon interstitial ad loaded successfully. Showing ad...");
            if (mLoadListener != null) {
                mLoadListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            // The Amazon error code is mapped to a MoPubErrorCode so that the log and the listener
            // report the same value.
            MoPubLog.log(getAdNetworkId(), LOAD_FAILED, ADAPTER_NAME, AmazonAdapterConfiguration.getMoPubErrorCode(adError.getCode()).getIntCode(), AmazonAdapterConfiguration.getMoPubErrorCode(adError.getCode()));
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(AmazonAdapterConfiguration.getMoPubErrorCode(adError.getCode()));
            }
        }

        @Override
        public void onAdExpanded(Ad ad) {
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Amazon interstitial ad expanded.");
            if (mInteractionListener != null) {
                mInteractionListener.onAdExpanded();
            }
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Amazon interstitial ad collapsed.");
            if (mInteractionListener != null) {
                mInteractionListener.onAdCollapsed();
            }
        }

        /**
         * Dismissal is passed on only as an interaction event; no ad state is reset here.
         */
        @Override
        public void onAdDismissed(Ad ad) {
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Amazon interstitial ad dismissed.");
            if (mInteractionListener != null) {
                mInteractionListener.onAdDismissed();
            }
        }
    }

}

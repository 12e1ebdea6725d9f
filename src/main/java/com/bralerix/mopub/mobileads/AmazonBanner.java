/*
 * Loads an Amazon banner for MoPub and reports its lifecycle through MoPub's listeners. load()
 * configures the SDK from the extras and requires an Activity. It then picks an ad size and layout
 * params and builds an AdLayout whose touch interception feeds a click detector before starting
 * the request. AmazonAdListener receives both the SDK's callbacks and the detector's clicks and
 * forwards each to mLoadListener or mInteractionListener. The AdLayout stays available through
 * getAdView until onInvalidate destroys it.
 */
package com.bralerix.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdTargetingOptions;
import com.mopub.common.LifecycleListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.BaseAd;

import java.util.Map;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CLICKED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CUSTOM;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
import static com.mopub.mobileads.MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
import static com.bralerix.mopub.mobileads.AmazonAdapterConfiguration.getMoPubErrorCode;
import static com.bralerix.mopub.mobileads.AmazonConstants.AD_AUTO_MAX_HEIGHT_KEY;
import static com.bralerix.mopub.mobileads.AmazonConstants.AD_AUTO_MAX_WIDTH_KEY;
import static com.bralerix.mopub.mobileads.AmazonConstants.AD_HEIGHT_KEY;
import static com.bralerix.mopub.mobileads.AmazonConstants.AD_WIDTH_KEY;
import static com.bralerix.mopub.mobileads.AmazonConstants.APP_KEY;
import static com.bralerix.mopub.mobileads.AmazonConstants.TIMEOUT_KEY;

/**
 * Load and display Amazon banner ads
 */
public class AmazonBanner extends BaseAd {
    private static final String ADAPTER_NAME = AmazonBanner.class.getSimpleName();
    private AdLayout mAdLayout;
    private AmazonAdListener mAdListener;
    private AmazonClickDetector mClickDetector;

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * One configuration object per banner instance; it configures the SDK and caches the extras on
     * each load.
     */
    private AmazonAdapterConfiguration mAmazonAdapterConfiguration = new AmazonAdapterConfiguration();

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return "";
    }

    @Override
    protected void onInvalidate() {
        // Destroying and clearing the layout makes getAdView return null afterwards and lets a
        // later load build a fresh one.
        if (mAdLayout != null) {
            mAdLayout.destroy();
            mAdLayout = null;
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) throws Exception {
        return false;
    }

    @Override
    protected View getAdView() {
        return mAdLayout;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Helper methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    private boolean extrasAreValid(final Map<String, String> extras) {
        return extras.containsKey(APP_KEY);
    }

    @NonNull
    private AdTargetingOptions createAdTargetingOptions(@NonNull final Map<String, String> extras) {
        // The extras are not consulted, so every request uses default targeting options.
        return new AdTargetingOptions();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Ad Loading
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void load(@NonNull final Context context, @NonNull final AdData adData) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(adData);


        final Map<String, String> extras = adData.getExtras();

        // A configuration failure (null extras or no app key) ends the load before any view is
        // created.
        if (!mAmazonAdapterConfiguration.configureAdSdk(extras)) {
            final String logMsg = "Configuration error. extras=" + extras;
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, logMsg);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        // Test for an Activity context
        if (!(context instanceof Activity)) {
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME,
                    "Unable to request Amazon banner. Invalid context provided");
            MoPubLog.log(getAdNetworkId(), LOAD_FAILED, ADAPTER_NAME,
                    ADAPTER_CONFIGURATION_ERROR.getIntCode(), ADAPTER_CONFIGURATION_ERROR);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        // Used when no size extras are given or when they fail to parse.
        com.amazon.device.ads.AdSize adSize = com.amazon.device.ads.AdSize.SIZE_320x50;

        if (extras.containsKey(AD_WIDTH_KEY) && extras.containsKey(AD_HEIGHT_KEY)) {
            try {
                // Both values are parsed before adSize is assigned, so adWidth "300" with adHeight
                // "abc" leaves the 320x50 default in place; a null value also throws and is caught
                // the same way.
                final int width = Integer.parseInt(extras.get(AD_WIDTH_KEY));
                final int height = Integer.parseInt(extras.get(AD_HEIGHT_KEY));
                adSize = new com.amazon.device.ads.AdSize(width, height);
                final String logMsg = "Overriding ad size. width=" + width + ",height=" + height;
                MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, logMsg);
            } catch (NullPointerException | NumberFormatException e) {
                // we ignore because we were already initialized with a valid default ad size above
            }
        }

        // Without usable auto-size bounds the view wraps its content.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // This block runs after the fixed-size override and wins when both are supplied. Values
        // are scaled by the display density, e.g. 320 × 3.0 = 960 px wide and 50 × 3.0 = 150 px high.
        if (extras.containsKey(AD_AUTO_MAX_WIDTH_KEY) && extras.containsKey(AD_AUTO_MAX_HEIGHT_KEY)) {
            // Size the AdLayout to the provided maximum bounds, scaled by the display density.

            try {
                final int adAutoMaxWidth = Integer.parseInt(extras.get(AD_AUTO_MAX_WIDTH_KEY));
                final int adAutoMaxHeight = Integer.parseInt(extras.get(AD_AUTO_MAX_HEIGHT_KEY));
                // Set only after both bounds parse, so a failed parse keeps whatever fixed size
                // was chosen above together with the WRAP_CONTENT params.
                adSize = com.amazon.device.ads.AdSize.SIZE_AUTO;

                float scale = context.getResources().getDisplayMetrics().density;

                final String logMsg = "Overriding ad size to auto. " +
                        "maxWidth=" + adAutoMaxWidth + ",height=" + adAutoMaxHeight + ",scale=" + scale;
                MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, logMsg);

                // Rounding matters for fractional densities, e.g. 50 × 2.625 = 131.25, which
                // becomes 131 px.
                layoutParams = new LayoutParams(Math.round(adAutoMaxWidth * scale),
                        Math.round(adAutoMaxHeight * scale));
            } catch (NullPointerException | NumberFormatException e) {
                // we ignore because we were already initialized with a valid default ad size above
            }
        }

        String logMsg = "Ad size is: " + adSize;
        MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, logMsg);

        if (adSize != null) {
            final String adMarkup = extras.get("adm");
            // Null and empty markup both count as absent.
            boolean hasAdMarkup = !TextUtils.isEmpty(adMarkup);

            logMsg = "Requesting Amazon banner with extras: " + extras +
                    " and has ad markup: " + hasAdMarkup;
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, logMsg);

            AdTargetingOptions adTargetingOptions = createAdTargetingOptions(extras);
            // A new listener and detector are created for each load, and the detector reports
            // clicks to the same listener that receives the SDK callbacks.
            mAdListener = new AmazonAdListener();
            mClickDetector = new AmazonClickDetector();
            mClickDetector.setOnAdClickListener(mAdListener);

            // The subclass exists only to observe touches on their way down to the ad content.
            mAdLayout = new AdLayout(context, adSize) {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    if (mClickDetector != null) {
                        try {
                            // Any error from the detector is logged and swallowed so touch
                            // dispatch to the ad continues.
                            mClickDetector.onTouchEvent(ev);
                        } catch (Throwable e) {
                            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME,
                                    "Problem intercepting touch event.", e);
                        }
                    }
                    // Returns the parent's decision, so touches are observed without being taken
                    // from the ad's own views.
                    return super.onInterceptTouchEvent(ev);
                }
            };

            // The ad timeout can be overridden through the extras
            if (extras.containsKey(TIMEOUT_KEY)) {
                try {
                    // A non-numeric or null value throws here and is caught, leaving the SDK's
                    // default timeout.
                    mAdLayout.setTimeout(Integer.parseInt(extras.get(TIMEOUT_KEY)));
                } catch (NullPointerException | NumberFormatException e) {
                    // we ignore and keep the default timeout
                }
            }

            // Layout params, listener and timeout are all applied before loadAd, so the first SDK
            // callback already finds the listener attached.
            mAdLayout.setLayoutParams(layoutParams);
            mAdLayout.setListener(mAdListener);
            mAdLayout.loadAd(adTargetingOptions);

            // Reached only after the request has started; a configuration failure or a
            // non-Activity context never caches anything.
            mAmazonAdapterConfiguration.setCachedInitializationParameters(context, extras);
            MoPubLog.log(getAdNetworkId(), LOAD_ATTEMPTED, ADAPTER_NAME);
        } else {
            // Reports the same configuration error as the non-Activity path.
            logMsg = "Unable to request Amazon banner";
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, logMsg);
            MoPubLog.log(getAdNetworkId(), LOAD_FAILED, ADAPTER_NAME,
                    ADAPTER_CONFIGURATION_ERROR.getIntCode(), ADAPTER_CONFIGURATION_ERROR);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Ad Listener
    //////////////////////////////////////////////////////////////////////////////////////////////

    private class AmazonAdListener implements AdListener, AmazonClickDetector.OnAdClickListener {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            MoPubLog.log(getAdNetworkId(), LOAD_SUCCESS, ADAPTER_NAME,
                    "Amazon banner ad loaded successfully. Showing ad...");

            if (mLoadListener != null) {
                mLoadListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            // The Amazon code goes through getMoPubErrorCode, e.g. NO_FILL becomes NETWORK_NO_FILL
            // for both the log entry and the listener.
            MoPubLog.log(getAdNetworkId(), LOAD_FAILED, ADAPTER_NAME,
                    getMoPubErrorCode(adError.getCode()).getIntCode(),
                    getMoPubErrorCode(adError.getCode()));

            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(getMoPubErrorCode(adError.getCode()));
            }
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Amazon banner ad collapsed.");

            if (mInteractionListener != null) {
                mInteractionListener.onAdCollapsed();
            }
        }

        @Override
        public void onAdExpanded(Ad ad) {
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Amazon banner ad expanded.");

            if (mInteractionListener != null) {
                mInteractionListener.onAdExpanded();
            }
        }

        @Override
        public void onAdDismissed(Ad ad) {
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Amazon banner ad dismissed.");

            if (mInteractionListener != null) {
                mInteractionListener.onAdDismissed();
            }
        }

        @Override
        public void onAdClickDetected() {
            // Fires once per ACTION_UP seen by the AdLayout's touch interception.
            MoPubLog.log(getAdNetworkId(), CLICKED, ADAPTER_NAME, "Amazon banner ad clicked.");

            if (mInteractionListener != null) {
                mInteractionListener.onAdClicked();
            }
        }
    }
}

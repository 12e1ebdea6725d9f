/*
 * Configures the Amazon ads SDK from the string extras MoPub hands an adapter, and maps Amazon
 * load errors onto MoPub error codes. AmazonBanner calls configureAdSdk at the start of each load
 * and uses getMoPubErrorCode in its failure callback.
 */
package com.bralerix.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

import static com.bralerix.mopub.mobileads.AmazonConstants.APP_KEY;
import static com.bralerix.mopub.mobileads.AmazonConstants.LOGGING_ENABLED_KEY;
import static com.bralerix.mopub.mobileads.AmazonConstants.TESTING_ENABLED_KEY;

public class AmazonAdapterConfiguration extends BaseAdapterConfiguration {
    @NonNull
    private static final String MOPUB_NETWORK_NAME = "amazon";
    @NonNull
    private static final String ADAPTER_VERSION = "";

    @NonNull
    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return AdRegistration.getVersion();
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        return null;
    }

    @NonNull
    @Override
    public String getMoPubNetworkName() {
        return MOPUB_NETWORK_NAME;
    }

    @Override
    public void initializeNetwork(@NonNull final Context context,
                                  @Nullable final Map<String, String> configuration,
                                  @NonNull final OnNetworkInitializationFinishedListener listener) {
    }

    @NonNull
    public static MoPubErrorCode getMoPubErrorCode(@NonNull AdError.ErrorCode errorCode) {
        // NO_FILL, NETWORK_ERROR and NETWORK_TIMEOUT have direct counterparts; every other Amazon
        // code collapses to UNSPECIFIED.
        switch (errorCode) {
            case NO_FILL:
                return MoPubErrorCode.NETWORK_NO_FILL;
            case NETWORK_ERROR:
                return MoPubErrorCode.NO_CONNECTION;
            case NETWORK_TIMEOUT:
                return MoPubErrorCode.NETWORK_TIMEOUT;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }

    /**
     * Returns false without touching the SDK when extras are null or the app key is missing or
     * empty; otherwise it sets the key and both flags and returns true.
     */
    public boolean configureAdSdk(@Nullable Map<String, String> extras) {
        if (extras == null) {
            return false;
        }

        final String appKey = extras.get(APP_KEY);
        if (TextUtils.isEmpty(appKey)) {
            return false;
        }

        AdRegistration.setAppKey(appKey);

        // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" enables
        // testing while "1" or "yes" leave it off.
        if (extras.containsKey(TESTING_ENABLED_KEY)) {
            AdRegistration.enableTesting(Boolean.parseBoolean(extras.get(TESTING_ENABLED_KEY)));
        } else {
            // Testing mode defaults to off.
            AdRegistration.enableTesting(false);
        }

        // Both flags are written on every call, so a later request without these keys turns a
        // previously enabled flag off again.
        if (extras.containsKey(LOGGING_ENABLED_KEY)) {
            AdRegistration.enableLogging(Boolean.parseBoolean(extras.get(LOGGING_ENABLED_KEY)));
        } else {
            // Logging defaults to off.
            AdRegistration.enableLogging(false);
        }

        // if the MoPub log level is DEBUG, enable logging
        // A DEBUG MoPub log level turns logging on even when loggingEnabled is explicitly "false".
        if (MoPubLog.getLogLevel() == MoPubLog.LogLevel.DEBUG) {
            AdRegistration.enableLogging(true);
        }

        return true;
    }
}

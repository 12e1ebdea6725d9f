/*
 * Names the keys looked up in the extras map MoPub passes to the Amazon adapter; values arrive as
 * strings and are parsed to int or boolean where used.
 */
package com.bralerix.mopub.mobileads;

public interface AmazonConstants {
    public static final String APP_KEY = "appKey";
    public static final String LOGGING_ENABLED_KEY = "loggingEnabled";
    public static final String TESTING_ENABLED_KEY = "testingEnabled";
    public static final String AD_WIDTH_KEY = "adWidth";
    public static final String AD_HEIGHT_KEY = "adHeight";
    public static final String AD_AUTO_MAX_WIDTH_KEY = "adAutoMaxWidth";
    public static final String AD_AUTO_MAX_HEIGHT_KEY = "adAutoMaxHeight";
    public static final String TIMEOUT_KEY = "timeout";
}

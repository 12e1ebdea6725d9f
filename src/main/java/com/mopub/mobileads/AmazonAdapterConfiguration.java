/*
 * Exposes the bralerix adapter configuration class under the com.mopub.mobileads package, adding
 * no members.
 */
package com.mopub.mobileads;

public class AmazonAdapterConfiguration extends com.bralerix.mopub.mobileads.AmazonAdapterConfiguration {
}

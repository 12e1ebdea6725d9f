// Stand-in for Amazon Mobile Ads' AdTargetingOptions (targeting of a banner request).
package com.amazon.device.ads;

public class AdTargetingOptions {
}

// Stand-in for Amazon Mobile Ads' Ad (an ad object handed to AdListener).
package com.amazon.device.ads;

public interface Ad {
}

// Stand-in for the MoPub SDK's OnNetworkInitializationFinishedListener.
package com.mopub.common;

public interface OnNetworkInitializationFinishedListener {
}

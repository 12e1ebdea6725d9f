// Stand-in for the MoPub SDK's LifecycleListener (an adapter's hook into activity lifecycle).
package com.mopub.common;

public interface LifecycleListener {
}

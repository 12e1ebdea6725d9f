/*
 * Lets an ad banner declared in layout XML move between activities without being rebuilt. Both
 * constructors wrap the given context in a SwappableContext before MoPubView sees it, so the
 * banner's context-bound calls go through that wrapper. connect() rebases the wrapper onto an
 * activity and disconnect() rebases it onto the application context. Each swap carries receivers
 * registered through the wrapper from the old base to the new one. onMeasure separately caps the
 * height at the density-scaled ad height.
 */
package com.bralerix.games.wordsmith.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;

import com.mopub.mobileads.MoPubView;
import com.bralerix.android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A replacement for MoPubView that is safe to put in a layout xml, and supports swapping in new
 * activity contexts (hiding the rebasing details).
 */
public class MoPubReusableBannerView extends MoPubView {

    /**
     * Field initializers run after the super constructor returns, so getContext() already yields
     * the SwappableContext the constructors passed up, and the cast holds for both constructors.
     */
    private SwappableContext mContext = (SwappableContext) this.getContext();

    public MoPubReusableBannerView(Context context) {
        this(context, null);
    }

    public MoPubReusableBannerView(Context context, AttributeSet attrs) {
        super(new SwappableContext(context), attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        /*
         * Note: We override the MoPubView.onMeasure() method to ensure the underlying webview
         * used to render the ad is constrained in height, to at most the scaled ad height.
         */

        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The ad height scaled by the display density, e.g. 50 × 2.0 = 100 px.
        int screenHeight = (int) (getAdHeight() * getContext()
                .getResources().getDisplayMetrics().density);

        // Only a taller parent is narrowed, e.g. a 300 px parent with a 100 px ad becomes AT_MOST
        // 100; the parent's mode is dropped too, so an EXACTLY 300 spec also ends up AT_MOST.
        if (parentHeight > screenHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public Activity getActivity() {
        return mContext.getActivity();
    }

    public void connect(Activity context) {
        mContext.swap(context);
    }

    /**
     * Rebases onto the application context captured at construction, so no activity is held and
     * getActivity() returns null until the next connect().
     */
    public void disconnect() {
        mContext.swap(null);
    }

    private static class SwappableContext extends ContextWrapper {

        private static final String TAG = "SwappableCtx";
        private static Field sBaseField;

        private final Context mAppContext;
        /**
         * Every receiver registered through this wrapper, kept across swaps so each can be
         * unregistered from the old base and registered on the new one.
         */
        private List<RegInfo> receivers = new ArrayList<>();

        public SwappableContext(Context base) {
            super(base);
            mAppContext = base.getApplicationContext();
        }

        /**
         * ContextWrapper.attachBaseContext throws when a base is already set, so the base is
         * nulled first; the reflective lookup is cached in sBaseField after the first successful
         * attempt.
         */
        public void clearBaseContext() {
            // mBase is private in ContextWrapper, so it is reached through reflection
            if (sBaseField == null) {
                try {
                    sBaseField = ContextWrapper.class.getDeclaredField("mBase");
                    sBaseField.setAccessible(true);
                } catch (Exception e) {
                    Log.e(TAG, "Cannot find mBase field in ContextWrapper.", e);
                }
            }

            try {
                sBaseField.set(this, null);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Cannot clear base context.", e);
            }
        }

        /**
         * Receivers must be unregistered while the old base is still attached and registered again
         * only once the new base is in place, hence this order.
         */
        public void swap(Context baseContext) {
            disconnect();
            clearBaseContext();

            if (baseContext != null) {
                attachBaseContext(baseContext);
            } else {
                attachBaseContext(mAppContext);
            }

            connect();
        }

        private void connect() {
            if (getBaseContext() != null) {
                for (RegInfo info : receivers) {
                    try {
                        // Calls super directly so re-registering does not add a second entry to
                        // receivers.
                        super.registerReceiver(info.mReceiver, info.mFilter);
                    } catch (Exception e) {
                        Log.e(TAG, "Error registering receiver: " + info.mReceiver);
                    }
                }
            }
        }

        private void disconnect() {
            if (getBaseContext() != null) {
                for (RegInfo info : receivers) {
                    try {
                        // Uses super so the entries stay in receivers for the next connect().
                        super.unregisterReceiver(info.mReceiver);
                    } catch (Exception e) {
                        Log.e(TAG, "Error unregistering receiver: " + info.mReceiver);
                    }
                }
            }
        }

        public Activity getActivity() {
            if (getBaseContext() instanceof Activity) {
                return (Activity) getBaseContext();
            }

            return null;
        }

        @Override
        public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            // NOTE: receiver can be null, which means the following call will simply return
            // the current sticky intent - no side effect, don't need to track the receiver

            Intent intent = super.registerReceiver(receiver, filter);

            if (receiver != null) {
                receivers.add(new RegInfo(receiver, filter, intent));
            }

            return intent;
        }

        @Override
        public void unregisterReceiver(BroadcastReceiver receiver) {
            // RegInfo matches on the receiver alone, so a null filter and result are enough; an
            // untracked receiver is only logged and is still unregistered from the base.
            if (!receivers.remove(new RegInfo(receiver, null, null))) {
                Log.i(TAG, "Failed to unregister receiver.");
            }

            super.unregisterReceiver(receiver);
        }
    }

    /**
     * Equality and hash use only the receiver's identity, so one entry stands for one receiver
     * object.
     */
    private static class RegInfo {
        private BroadcastReceiver mReceiver;
        private IntentFilter mFilter;
        private Intent mResult;

        public RegInfo(BroadcastReceiver receiver, IntentFilter filter, Intent result) {
            mReceiver = receiver;
            mFilter = filter;
            mResult = result;
        }

        @Override
        public int hashCode() {
            return mReceiver.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            return ((RegInfo) other).mReceiver == this.mReceiver;
        }
    }
}

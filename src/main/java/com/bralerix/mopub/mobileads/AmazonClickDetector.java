/*
 * Turns touch events into click notifications: each ACTION_UP event calls onAdClickDetected on the
 * listener given to setOnAdClickListener, and nothing happens while no listener is set.
 */
package com.bralerix.mopub.mobileads;

import android.view.MotionEvent;

/**
 * Detects clicks on an ad from its touch events.
 */
public class AmazonClickDetector {
    public void onTouchEvent(final MotionEvent ev) {
        // Down and move events are ignored, so a drag that ends with a release still counts as a
        // click.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            fireOnAdClickDetected();
        }
    }

    private void fireOnAdClickDetected() {
        if (mOnAdClickListener != null) {
            mOnAdClickListener.onAdClickDetected();
        }
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.mOnAdClickListener = onAdClickListener;
    }

    private OnAdClickListener mOnAdClickListener;

    public interface OnAdClickListener {
        public void onAdClickDetected();
    }
}

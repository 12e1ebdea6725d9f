/*
 * Measures its child at its natural size with no limit, and lets a drag scroll over it. scrollTo
 * clamps every scroll to the child's extent. onInterceptTouchEvent takes over a gesture once the
 * finger moves farther than the touch slop from where it went down. onTouchEvent then scrolls by
 * each move's distance.
 */
package com.bralerix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Scrolls its one child both ways. With stretch to viewport, a child smaller than this view is
 * stretched to fill it.
 */
public class ScrollZoomView extends FrameLayout {

	private boolean mStretchToViewport;
	private int mTouchSlop;
	private boolean mDragging;
	private float mLastX;
	private float mLastY;

	public ScrollZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setStretchToViewport(boolean stretchToViewport) {
		mStretchToViewport = stretchToViewport;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizing this view first provides getMeasuredWidth and getMeasuredHeight for the stretch
		// below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Requires that a child has been added before measuring.
		View child = getChildAt(0);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Unspecified both ways, so the child takes its full wanted size. E.g. a child wanting
		// 300x200 in a 400x500 view is measured again at exactly 400x500 when stretching.
		child.measure(unspecified, unspecified);
		if (mStretchToViewport) {
			child.measure(
					MeasureSpec.makeMeasureSpec(Math.max(child.getMeasuredWidth(), getMeasuredWidth()), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(child.getMeasuredHeight(), getMeasuredHeight()), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// keep the scroll position inside the child's new size
		scrollTo(getScrollX(), getScrollY());
	}

	@Override
	public void scrollTo(int x, int y) {
		View child = getChildAt(0);
		if (child != null) {
			// Clamps to the range from 0 to child size minus view size. When the child is smaller,
			// the upper bound is negative and max pins the scroll to 0.
			x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
			y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
		}
		super.scrollTo(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down records the starting point and clears dragging, so each gesture is judged afresh.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
			mLastY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.hypot(ev.getX() - mLastX, ev.getY() - mLastY) > mTouchSlop) {
			mDragging = true;
		}
		// Returning true steals the rest of the gesture from the child; taps and short moves stay
		// with the child.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// The delta is last minus current, so moving the finger left by 10 px scrolls right by
			// 10. The cast truncates fractions, and they are lost because the last point is
			// updated anyway.
			scrollBy((int)(mLastX - ev.getX()), (int)(mLastY - ev.getY()));
		}
		mLastX = ev.getX();
		mLastY = ev.getY();
		// Returns true so the move events keep reaching this view.
		return true;
	}
}

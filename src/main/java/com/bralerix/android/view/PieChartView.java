package com.bralerix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie of slices, each with an id, a fill paint and a quantity. Slices are drawn clockwise from
 * the top in the order they were added, each sized by its share of the total.
 */
public class PieChartView extends View {

	private List<Slice> mSlices = new ArrayList<Slice>();
	private RectF mBounds = new RectF();

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Slice addSlice(int id) {
		Slice slice = new Slice(id);
		mSlices.add(slice);
		return slice;
	}

	public Slice slice(int id) {
		for (Slice slice : mSlices) {
			if (slice.mId == id) {
				return slice;
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = 0;
		for (Slice slice : mSlices) {
			total += slice.mQuantity;
		}
		if (total <= 0) {
			return;
		}
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		mBounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
		float start = -90;
		for (Slice slice : mSlices) {
			float sweep = 360 * slice.mQuantity / total;
			if (slice.mPaint != null && sweep > 0) {
				canvas.drawArc(mBounds, start, sweep, true, slice.mPaint);
			}
			start += sweep;
		}
	}

	public class Slice {
		private int mId;
		private Paint mPaint;
		private float mQuantity;

		private Slice(int id) {
			mId = id;
		}

		public Slice wedgeFillPaint(Paint paint) {
			mPaint = paint;
			invalidate();
			return this;
		}

		public Slice quantity(float quantity) {
			mQuantity = quantity;
			invalidate();
			return this;
		}
	}
}

package com.bralerix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar filled from the left to the strength set, 0 to 100 (more is clipped to the view); the
 * view's background shows the rest.
 */
public class StrengthMeter extends View {

	private Paint mPaint = new Paint();
	private int mStrength;

	public StrengthMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(0xE6, 0x51, 0x00));
	}

	public void setStrength(int strength) {
		mStrength = strength;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth() * mStrength / 100f, getHeight(), mPaint);
	}
}

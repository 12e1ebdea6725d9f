// Stand-in for Amazon Mobile Ads' AdSize (a banner's size in dp, or auto).
package com.amazon.device.ads;

public class AdSize {

	public static final AdSize SIZE_320x50 = new AdSize(320, 50);
	/** Takes the size of the AdLayout's layout params. */
	public static final AdSize SIZE_AUTO = new AdSize(0, 0);

	final int mWidth;
	final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	boolean isAuto() {
		return mWidth <= 0 || mHeight <= 0;
	}

	@Override
	public String toString() {
		return isAuto() ? "auto" : mWidth + "x" + mHeight;
	}
}

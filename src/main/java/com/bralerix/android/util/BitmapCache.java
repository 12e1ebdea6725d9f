/*
 * Caches decoded bitmaps keyed by file path and decodes a file on a miss. Both methods lock the
 * cache, so threads share one map; nothing is ever removed from it.
 */
package com.bralerix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps kept in memory by file; a miss decodes the file if it exists.
 */
public class BitmapCache {

	private Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	public synchronized Bitmap getBitmap(File file) {
		Bitmap bitmap = mBitmaps.get(file.getPath());
		if (bitmap == null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			// A failed decode returns null and is not cached, so the next call tries again.
			if (bitmap != null) {
				mBitmaps.put(file.getPath(), bitmap);
			}
		}
		return bitmap;
	}

	public synchronized void putBitmap(File file, Bitmap bitmap) {
		if (bitmap != null) {
			mBitmaps.put(file.getPath(), bitmap);
		}
	}
}

package com.bralerix.games.wordsmith;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Player pictures cached as files in the app's cache directory, named by a hash of their URL.
 */
public class WordsmithImages {

	/**
	 * The hex MD5 of the text, usable as a file name.
	 */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The cached picture of the URL in the given size ("m" is the medium one).
	 */
	public static File getCacheImageFile(Context context, String url, String size) {
		return new File(context.getCacheDir(), hash(url) + "_" + size + ".png");
	}

	public static boolean hasCacheImages(Context context, String url) {
		return getCacheImageFile(context, url, "m").exists();
	}

	/**
	 * Scales the bitmap to width by height, rounds its corners with the radius, writes it to the
	 * file as a PNG and returns it.
	 */
	public static Bitmap saveRoundedCornerBitmap(Bitmap bitmap, int width, int height, float radius, File file)
			throws IOException {
		if (bitmap == null) {
			throw new IOException("No image to save in " + file);
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(rounded).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		OutputStream out = new FileOutputStream(file);
		try {
			rounded.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return rounded;
	}
}

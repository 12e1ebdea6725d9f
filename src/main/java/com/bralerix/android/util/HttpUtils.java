/*
 * Static helpers that parse a JSON object string and copy a URL's content into a file.
 */
package com.bralerix.android.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class HttpUtils {

	public static JSONObject parseJSON(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static void saveUrlToFile(URL url, File file) throws IOException {
		InputStream in = url.openStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// Copies in 8 KB chunks until read returns -1. The nested finally blocks close the
				// output and then the input even when a read or write throws, and a copy that
				// fails leaves a partial file.
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}

/*
 * Opens a Uri through the app's ContentResolver and decodes it with BitmapFactory. Any read or
 * permission failure is logged and turned into null.
 */
package com.solvavo.api.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solvavo.android.KonyApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image given by a Uri (content:, file:, android.resource:).
 */
public final class UriImageLoader {
	private UriImageLoader() {
	}

	/** The decoded image, or null when it cannot be read; options receive its size (outWidth, outHeight). */
	public static Bitmap decodeBitmap(Uri uri, BitmapFactory.Options options) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = KonyApplication.getAppContext().getContentResolver().openInputStream(uri);
			// When the options ask only for bounds, BitmapFactory fills outWidth and outHeight and
			// returns null, so a null result need not mean failure.
			return in == null ? null : BitmapFactory.decodeStream(in, null, options);
		} catch (IOException | SecurityException e) {
			KonyApplication.getLogger().log(2, "UriImageLoader", "cannot read " + uri + ": " + e);
			return null;
		} finally {
			// Runs after decoding or failure alike, so the provider's stream is always released.
			CommonUtil.closeQuietly(in);
		}
	}
}

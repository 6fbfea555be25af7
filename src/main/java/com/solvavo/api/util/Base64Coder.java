/*
 * Decodes Base64 with the MIME decoder, which skips line breaks and other characters outside the
 * alphabet.
 */
package com.solvavo.api.util;

import java.util.Base64;

/**
 * Base64 text to bytes; line breaks in the text are allowed.
 */
public final class Base64Coder {
	private Base64Coder() {
	}

	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}

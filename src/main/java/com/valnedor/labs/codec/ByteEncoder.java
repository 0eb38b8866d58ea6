package com.valnedor.labs.codec;

import android.util.Base64;

public class ByteEncoder {

	/**
	 * Base64 text of the bytes, without line breaks.
	 */
	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}

package com.valnedor.labs.error;

/**
 * Counterpart of ByteEncoder for XorCipher's hidden strings. It decodes none: the empty text gives
 * no bytes, any other text throws.
 */
public class Decoder {

	public static byte[] decode(String text) throws ErrorException {
		if (text.length() == 0) {
			return new byte[0];
		}
		throw new ErrorException("not decoded");
	}
}

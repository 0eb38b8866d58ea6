/*
 * Turns coded text into plain text by passing it through Decoder.decode and XOR-ing each resulting
 * character with the key character at that index modulo key length, so a three-character key
 * repeats as 0, 1, 2, 0, 1, 2. A decoding error is printed and an empty string is returned.
 */
package com.valnedor.labs.util;

import com.valnedor.labs.error.Decoder;
import com.valnedor.labs.error.ErrorException;

public class XorCipher {

	/**
	 * Decode a coded string using a cipher key.
	 */
	public static final String decodeXor(String codedText, String cipherKey) {
		int i;
		StringBuffer answer = new StringBuffer();
		String decoded;
	
		try {
			decoded = new String(Decoder.decode(codedText));
	
			if ((decoded != null) && (cipherKey != null)) {
				// apply xor
				for (i = 0; i < decoded.length(); i++) {
					answer.append((char) ((int) decoded.charAt(i) ^ (int) cipherKey
							.charAt(i % cipherKey.length())));
				}
			}
		} catch (ErrorException e) {
	
			e.printStackTrace();
		} 
	
		return answer.toString();
	}

}

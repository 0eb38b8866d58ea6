package com.valnedor.labs.util;

public class TextStats {
	public static float roundTo2Decimals(final float value) {
		// Rounds to the nearest cent: 1.236 gives 1.24, and 1.234 gives 1.23.
		return Math.round(value * 100) / 100f;
	}

	/**
	 * determines the ratio between number of letters and length of text.
	 * 
	 * @param text
	 *            string to be analyzed
	 * @return ratio of letters to string length
	 */
	public static float letterRatio(final String text) {
		final int letters = countLetters(text);
		// Empty text gives 0/0f, which is NaN.
		return letters / (float) text.length();
	}

	/**
	 * Tests whether all characters of `text' are made up of letters only.
	 * 
	 * @param text
	 *            string to be analyzed
	 * @return 'true' if and only if all characters of 'text' are letters.
	 */
	public static boolean isAllLetters(String text) {
		// Empty text returns true, since 0 equals the length 0. The same holds for isAllDigits.
		return countLetters(text) == text.length();
	}

	/**
	 * Tests whether all characters of `text' are made up of digits only.
	 * 
	 * @param text
	 *            the string to be analyzed
	 * @return 'true' if and only if all characters of 'text' are digit
	 *         characters.
	 */
	public static boolean isAllDigits(String text) {
		return countDigits(text) == text.length();

	}

	private static int countLetters(final String text) {
		int letters = 0;
		for (int i = 0; i < text.length(); i++) {
			// Counts per UTF-16 char, so a letter outside the Basic Multilingual Plane counts as
			// two non-letters.
			if (Character.isLetter(text.charAt(i))) {
				letters++;
			}
		}
		return letters;
	}

	private static int countDigits(final String text) {
		int digits = 0;
		for (int i = 0; i < text.length(); i++) {
			if (Character.isDigit(text.charAt(i))) {
				digits++;
			}
		}
		return digits;
	}
}

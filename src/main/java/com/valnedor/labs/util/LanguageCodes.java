/*
 * Holds ten languages as two parallel arrays and three lookup maps, all filled once in the static
 * initializer. The arrays give display order. The maps translate between display name, short code
 * and three-letter code. Adding a language means updating both arrays and all three maps together,
 * or lookups and lists disagree.
 */
package com.valnedor.labs.util;

import java.util.HashMap;
import java.util.Map;

public class LanguageCodes {
	public final static String[] languageNames = { "English", "French", "German", "Italian", "Spanish", "Portuguese",
			"Russian", "Chinese", "Japanese", "Korean" };
	/**
	 * Lines up with languageNames by index: position 7 pairs "Chinese" with "cn".
	 */
	public final static String[] languageCodes = { "en", "fr", "de", "it", "es", "pt", "ru", "cn", "jp", "ko" };
	public final static Map<String, String> nameToCode = new HashMap<>();
	/**
	 * Keyed by display name only; there is no array of three-letter codes and no map back from
	 * them.
	 */
	public final static Map<String, String> nameToIso3 = new HashMap<>();
	public final static Map<String, String> codeToName = new HashMap<>();
	static {
		nameToCode.put("English", "en");
		nameToCode.put("French", "fr");
		nameToCode.put("German", "de");
		nameToCode.put("Italian", "it");
		nameToCode.put("Spanish", "es");
		nameToCode.put("Portuguese", "pt");
		nameToCode.put("Russian", "ru");
		nameToCode.put("Chinese", "cn");
		nameToCode.put("Japanese", "jp");
		nameToCode.put("Korean", "ko");

		// Exact inverse of nameToCode, so each code here must match the entry put above.
		codeToName.put("en", "English");
		codeToName.put("fr", "French");
		codeToName.put("de", "German");
		codeToName.put("it", "Italian");
		codeToName.put("es", "Spanish");
		codeToName.put("pt", "Portuguese");
		codeToName.put("ru", "Russian");
		codeToName.put("cn", "Chinese");
		codeToName.put("jp", "Japanese");
		codeToName.put("ko", "Korean");

		nameToIso3.put("English", "eng");
		nameToIso3.put("French", "fra");
		nameToIso3.put("German", "deu");
		nameToIso3.put("Italian", "ita");
		nameToIso3.put("Spanish", "spa");
		nameToIso3.put("Portuguese", "por");
		nameToIso3.put("Russian", "rus");
		nameToIso3.put("Chinese", "chi");
		nameToIso3.put("Japanese", "jpn");
		nameToIso3.put("Korean", "kor");
	}
}

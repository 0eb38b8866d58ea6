/*
 * Shared constants inherited by implementing classes: upper-cased language codes and Lucene field
 * names; SetNames treats LANGUAGES[0] as the default language whose name fields carry no language
 * suffix.
 */
package com.valnedor.labs.mtg.sets;

public interface SetConstants {
	/** Languages supported by the search engine */
	public final static String[] LANGUAGES = new String[]{"en".toUpperCase(), "fr".toUpperCase(), "de".toUpperCase(), "it".toUpperCase(), "pt".toUpperCase(), "es".toUpperCase(), 
		"ru".toUpperCase(), "cn".toUpperCase(), "jp".toUpperCase(), "ko".toUpperCase()};
	/** Card fields to search against */
	public final static String[] SEARCH_FIELDS = new String[]{"name_search", "name", "multiverse", "cost", "type", "power", "set_code", "ability", "number", "color", "generated_mana", "variation"};
}

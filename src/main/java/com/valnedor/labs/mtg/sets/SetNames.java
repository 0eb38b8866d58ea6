package com.valnedor.labs.mtg.sets;

import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.util.AppLog;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Static helpers that turn raw set names, numbers and languages into the forms used by set lookup
 * and the search index.
 */
public class SetNames {
	/** Words that would affect set name matching as they are not a part of the set name
	 * itself, but appended to it.
	 */
	private final static String[] NOISE_SUBSTRINGS = new String[]{"Core Set", "Common", "Uncommon", "Rare", "Mythic", "Special", "\n", "\r"};
	
	/**
	 * Remove all noise substrings in input String s, a set name which is extracted from 
	 * a card name.
	 * 
	 * @param s set name or string containing set name
	 * @return set name with noise strings stripped out
	 */
	public final static String stripNoise(String s) {
		String effS = s;
		// Matching is case-sensitive and removes the text anywhere, trimming after each hit, so
		// "Magic 2010 Core Set Rare" becomes "Magic 2010". A null input throws.
		for (String p:NOISE_SUBSTRINGS) {
			if (effS.contains(p)) {
				effS = effS.replace(p, "").trim();
			}
		}
		return effS;
	}
	
	/**
	 * Parse an integer out of s
	 * @param s value to parse
	 * @return parsed value, or -1 when s is null
	 */
	public static int parseNumber(String s) {
		int number = -1;
		if (s != null) {
			// keep only the part before the first comma
			if (s.contains(",")) {
				// "12,5" yields 12.
				String[] parts = s.split(",");
				s = parts[0];
			}
			try {
				// Non-numeric text yields its hash code, which can be negative or equal a real
				// number.
				number = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				// not a number: fall back to the hash code of the string
				number = s.hashCode();
			}
		}
		return number;
	}

	/***
	 * Maps a set name to the form used by the set lookup data.
	 * 
	 * @param set which to normalize
	 * @return the name of the set
	 */
	public final static String normalizeSetName(String set){
		// distinguish 8th, 9th and 10th editions
		if (set.equals("Eighth Edition")) {
			set = "8th edition";
		} else if (set.equals("Ninth Edition")) {
			set = "9th edition";
		} else if (set.equals("Tenth Edition")) {
			set = "10th edition";
		}
		// distinguish 7th edition
		else if (set.equals("Seventh Edition")) {
			set = "7th edition";
		}
		//Redirect Ajani vs. Nicol Bolas because it needs "Duel Decks: "
		else if (set.equals("Ajani vs. Nicol Bolas")) {
			set = "Duel Decks: " + set;
		}
		// redirect Planechase 2012 Edition -> Planechase 2012
		else if (set.equals("Planechase 2012 Edition")) {
			set = set.replace("Edition", "").trim();
		} 
		// redirect Magic: The Gathering-Commander direct to Commander
		else if (set.equals("Magic: The Gathering-Commander")) {
			set = "Commander";
		} else if (set.contains("Knights vs. Dragons")) {
			set = set.replace("Knights vs. Dragons", "Knights vs Dragons");
		} else if (set.equals("Limited Edition Alpha")) {
			set = "Alpha Edition";
		} else if (set.equals("Limited Edition Beta")) {
			set = "Beta Edition";
		} else if (set.equals("Commander 2013 Edition")) {
			set = "Commander 2013";
		}

		else if (set.equals("Magic: The Gathering\u010f\u017c\u02ddConspiracy") || set.equals("Magic: The Gathering\u010f\u017c\u02ddConspiracy \"Conspiracies\"")) {
			set = "Conspiracy";
		} else if (set.equals("Ravnica: City of Guilds")) {
			set = "Ravnica";
		} else if (set.equals("Media Inserts")) {
			set = "Media Promos";
		} else if (set.contains("Modern Event Deck")) {
			set = "Magic Modern Event Deck";
		} else if (set.contains("Friday Night Magic")){
			set = "FNM Promos";
		} else if (set.equals("Magic Game Day Cards")) {
			set = "game day promos";
		} else if (set.equals("Champs")) {
			set = "champs promos";
		} else if (set.equals("Gateway")) {
			set = "gateway promos";
		} else if (set.equals("Grand Prix")) {
			set = "grand prix promos";
		} else if (set.equals("Super Series")) {
			set = "jss/mss promos";
		} else if (set.equals("Judge Gift Program")) {
			set = "judge promos";
		} else if (set.equals("Duel Decks: Divine vs. Demonic")) {
			// kept unchanged
		} else if (set.equals("Magic: The Gathering Launch Parties")) {
			set = "launch party cards";
		} else if (set.equals("Prerelease Events")) {
			set = "prerelease cards";
		} else if (set.equals("Pro Tour")) {
			set = "pro tour promos";
		} else if (set.equals("Release Events")) {
			set = "release event cards";
		} else if (set.equals("Happy Holidays")) {
			set = "special occasion";
		} else if (set.equals("WPN")) {
			set = "wpn promos";
		} 
		// Modern Masters 2015 has no "(Mxx)" definitions.
		else if (set.equals("Modern Masters 2015 Edition")) {
			set = "Modern Masters 2015";
		}
		// process set name with M-name
		else {
			//Basically we are to add "(M15)" at the end of the set string
			//Position of the two year digits following "Magic 20"
			int startMIdx = "Magic 20".length();
			// Only a name ending right after the two year digits gets a suffix. "Magic 2015" has
			// endMIdx 10 and becomes "Magic 2015 (M15)", while "Magic 2015 Core Set" is left
			// alone.
			int indxForMagic = set.indexOf("Magic 20");
			int endMIdx = indxForMagic + startMIdx + 2;

			if (indxForMagic >= 0 && set.length() <= endMIdx) {
				set = set + " " + "(M" + set.substring(indxForMagic + startMIdx, endMIdx) + ")";
			}
		}

		// The first matching case wins, and names matching none are returned as given. A null set
		// throws.
		return set;
	}
	
	/**
	 * Replace the former name "Commander 2013 Edition" by "Commander 2013".
	 *
	 * @param set set which to fix name
	 * @return set name without "Edition" suffix
	 */
	public final static String fixCommanderName(String set) {
		// Unlike normalizeSetName, a null set is returned as null.
		if (set != null && set.equals("Commander 2013 Edition")) {
			set = "Commander 2013";
		}
		return set;
	}
	
	/**	Replace the mis-encoded ligature sequence by "Ae". Also removing the parenthesised part after set name.
	 **/
	public static String normalizeLigatures(String string) {
		if (string.contains("\u010f\u017c\u02dd")) {
			string = string.replace("\u010f\u017c\u02dd", "Ae");
		}
		if (string.contains("\u010f\u017c\u02dd")) {
			string = string.replace("\u010f\u017c\u02dd", "ae");
		}
		if (string.contains("(")) {
			int mStartIdx = string.indexOf("(");
			int mEndIdx = string.indexOf(")");
			if (mStartIdx >= 0 && mEndIdx >= 0) {
				string = string.substring(0, mStartIdx) + string.substring(mEndIdx + 1);
			}
		}
		
		return string;
	}
	
	/**
	 * Sort sets by most recent. 
	 * Basically if it returns an array of size 1, the existing set names are same. 
	 * The returned set names could be unsorted because of errors.
	 * 
	 * @param namelist list of set names
	 * @param sets set lookup, which provides release dates
	 * @return sorted input namelist array
	 */
	public static String[] sortSetsByDate(String[] namelist, SetLookup sets) {
		// A single name is returned as is, without a date lookup.
		if (namelist.length != 1) {
			//Sort the set names by dates
			// Order by the set date (most recent to oldest)
			final TreeMap<Date, Set<String>> map = new TreeMap<Date, Set<String>>();
			int size = 0;
			for (String setName:namelist) {
				Date date = sets.getReleaseDate(setName);
				// A missing date aborts the sort and the input order is returned.
				if (date == null) {
					// something went terribly wrong. Abort.
					AppLog.logError("Set date not found! Set name: " + setName);
					return namelist;
				}
				// Sets released the same day share one date's entry; only a name given twice is
				// kept once, so the result can be shorter than the input.
				if (!map.containsKey(date)) {
					map.put(date, new TreeSet<String>());
				}
				if (map.get(date).add(setName)) {
					size++;
				}
			}
			namelist = new String[size];
			int count = namelist.length;
			// Keys iterate oldest first and fill the array from the end, so the newest set lands
			// at index 0.
			for (Date date : map.keySet()) {
				for (String setName : map.get(date)) {
					count--;
					namelist[count] = setName;
				}
			}
		}
		return namelist;
	}
	
	/**
	 * Is card a basic land
	 * 
	 * @param card which to check for basic land
	 * @return true, card is basic land
	 */
	public static final boolean isBasicLand(Card card) {
		// && binds before ?:, so a null card or type gives false. The type match ignores case.
		return card != null && card.getType() != null ? card.getType().toLowerCase().contains("basic land") : false;
	}
	
	/**
	 * Determine name field of card by language
	 * @param language code, example: es (Spanish), en (English)
	 * @return card name field name
	 */
	public static final String localizedNameField(String language) {
		String field = null;
		// Null, empty or English yields the plain field, while "es" yields "name_ES".
		if (language != null && language.length() > 0 && !language.toLowerCase().equals(SetConstants.LANGUAGES[0].toLowerCase())) {
			field = "name_" + language.toUpperCase();
		} else {
			field = "name";
		}
		return field;
	}
	
	/**
	 * Determine name_search field of card by language
	 * @param language code, example: es (Spanish), en (English)
	 * @return card name_search field name
	 */
	public static final String localizedNameSearchField(String language) {
		String field = null;
		// Same rule as localizedNameField, with the name_search prefix.
		if (language != null && language.length() > 0 && !language.toLowerCase().equals(SetConstants.LANGUAGES[0].toLowerCase())) {
			field = "name_search_" + language.toUpperCase();
		} else {
			field = "name_search";
		}
		return field;
	}
	
	/**
	 * Extract the set codes linked to each language and cache them by language
	 * 
	 * @param properties properties for supported languages
	 * @return map of set codes applicable to language
	 */
	public static HashMap<String, Set<String>> parseSetsPerLanguage(Properties properties) {
		HashMap<String, Set<String>> map = new HashMap<String, Set<String>>();
		// map the codes per language
		for (String language:SetConstants.LANGUAGES) {
			String lcase = language.toLowerCase();
			// Properties are keyed by lower-case language code, and languages without a property
			// get no map entry.
			String codes = properties.getProperty(lcase);
			if (codes != null) {
				// Codes are not trimmed, so "M14, M15" stores " M15" with its space.
				String[] parts = codes.split(",");
				Set<String> set = new HashSet<String>();
				for (String part:parts) {
					set.add(part);
				}
				map.put(lcase, set);
			}
		}
		return map;
	}
}

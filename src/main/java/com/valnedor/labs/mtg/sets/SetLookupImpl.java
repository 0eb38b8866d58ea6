/*
 * Keeps set names, codes and release dates in memory, each map loaded once through MapLoader from
 * a key-value stream at construction. Lookups are plain map reads, and release dates missing from
 * the data fall back to a fixed default date.
 */
package com.valnedor.labs.mtg.sets;

import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.MapLoader;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Easier access to the mapping data
 */
public class SetLookupImpl implements SetLookup {
	/**
	 * Day/month/year pattern, so "01/01/1993" parses as January 1, 1993.
	 */
	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
	private static Date DEFAULT_DATE = null;
	
	static {
		try {
			DEFAULT_DATE = DATE_FORMAT.parse("01/01/1993");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private Map<String, String> codesByName;
	private Map<String, String> namesByCode;
	private Map<String, Date> releaseDates;
	
	/**
	 * Note the parameter order: the names-by-code stream comes first, codes-by-name second; keys
	 * of the date stream are the names later passed to getReleaseDate.
	 */
	public SetLookupImpl(InputStream namesByCode, InputStream codesByName, InputStream releaseDates) {
		AppLog.logDebug("MTGSetsImpl created ");
		this.codesByName = MapLoader.load(codesByName);
		this.namesByCode = MapLoader.load(namesByCode);
		this.releaseDates = parseDates(MapLoader.load(releaseDates));
	}
	
	@Override
	public String getSetCode(String setName) {
		return codesByName.get(setName);
	}

	@Override
	public String getSetName(String setCode) {
		return namesByCode.get(setCode);
	}

	@Override
	public Set<String> getAllCodes() {
		return namesByCode.keySet();
	}

	@Override
	public Set<String> getAllNames() {
		return codesByName.keySet();
	}

	@Override
	public Date getReleaseDate(String setName) {
		Date date = releaseDates.get(setName);
		// Names absent from the map, including entries whose date failed to parse, get
		// DEFAULT_DATE instead of null.
		return date == null ? DEFAULT_DATE : date;
	}
	
	/***
	 * Load dates from map
	 * @param dateAsString map of dates as Strings
	 * @return map of parsed dates
	 */
	private Map<String, Date> parseDates(Map<String, String> dateAsString) {
		Map<String, Date> dates = new HashMap<String, Date>();
		for (String code:dateAsString.keySet()) {
			String entry = dateAsString.get(code);
			if (entry != null) {
				try {
					// An entry not matching dd/MM/yyyy is logged and skipped, leaving that key to
					// the default date.
					Date date = DATE_FORMAT.parse(entry);
					dates.put(code, date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		
		return dates;
	}
}

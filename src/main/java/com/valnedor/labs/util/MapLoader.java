package com.valnedor.labs.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a key/value map from Properties XML (entry elements with a key attribute), the format of
 * whitelist.xml.
 */
public class MapLoader {

	/**
	 * Closes the stream. A stream that can't be read gives the entries read so far, usually none.
	 */
	public static Map<String, String> load(InputStream in) {
		Properties props = new Properties();
		try {
			props.loadFromXML(in);
		} catch (IOException e) {
			AppLog.logException("Error loading map", e);
		}
		Map<String, String> result = new HashMap<String, String>();
		for (String key : props.stringPropertyNames()) {
			result.put(key, props.getProperty(key));
		}
		return result;
	}
}

/*
 * Reads and writes typed values in one SharedPreferences file, reopened by name on every call.
 * Primitives go straight through the platform editor. String sets are stored as one comma-joined
 * string. Lists, maps and dates are turned into JSON text by a single lazily created Gson and
 * stored with putString, so each getter must read with the matching put method's format.
 */
package com.valnedor.labs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreferenceStore {
	/**
	 * Public and not final; every method opens the file named here at call time, so changing it
	 * redirects all later reads and writes.
	 */
	public static String PREFS_NAME = "SHARED_PREF";
	static private Gson gson = null;

	public final static boolean getBoolean(Context context, final String key) {
		// Mode 0 is Context.MODE_PRIVATE; an absent key reads as false.
		final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(key, false);

	}

	public final static boolean getBoolean(Context context, final String key, boolean defaultValue) {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(key, defaultValue);

	}

	public final static void putBoolean(Context context, final String key, final boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(key, value);
		// commit writes synchronously before returning.
		editor.commit();

	}

	public final static long getLong(Context context, final String key) {
		// An absent key reads as 0.
		return getLong(context, key, 0L);

	}

	public final static long getLong(Context context, final String key, final long defaultValue) {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getLong(key, defaultValue);
	}

	public final static void putLong(Context context, final String key, final long value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong(key, value);
		editor.commit();

	}

	public final static int getInt(Context context, final String key, final int defaultValue) {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(key, defaultValue);
	}

	public final static void putInt(Context context, final String key, final int value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(key, value);
		editor.commit();
	}

	public static String getString(Context context, final String key, final String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(key, defaultValue);
	}

	public final static void putString(Context context, final String key, final String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(key, value);
		editor.commit();

	}

	public static Set<String> getStringSet(Context context, final String key, final Set<String> defaultValue) {
		// The caller's default comes back only when the key is absent.
		Set<String> result = defaultValue;
		String joined = getString(context, key, null);
		if (joined != null) {
			// Splits on every comma, so "a,b" gives {"a","b"}, and a stored element that itself
			// contained a comma comes back as two.
			String[] parts = joined.split(",");
			result = new HashSet<>(parts.length);
			for (String p : parts) {
				result.add(p);
			}
		}
		return result;

	}

	public final static void putStringSet(Context context, final String key, Set<String> value) {
		// A null or empty set writes nothing, so any previously stored value stays.
		if (value != null && value.size() > 0) {
			StringBuffer sb = new StringBuffer();
			// Joins in the set's own iteration order with no trailing comma.
			for (final Iterator<String> it = value.iterator(); it.hasNext();) {
				sb.append(it.next());
				if (it.hasNext()) {
					sb.append(",");
				}
			}
			putString(context, key, sb.toString());
		}
	}

	public final static void putList(Context context, final String key, List list) {
		if (key != null && list != null) {
			// Stored as Gson JSON text under key; a null key or list writes nothing.
			putString(context, key, getGson().toJson(list));
		}
	}

	/**
	 * type should describe the element type, such as one built with TypeToken, so elements come
	 * back typed. A missing key yields null. A parse failure is logged and also yields null.
	 */
	public static <T> List<T> getList(Context context, final String key, Type type) {

		List<T> result = null;
		try {
			if (key != null) {
				String json = getString(context, key, null);
				if (json != null) {
					result = getGson().fromJson(json, type);
				}
			}
		} catch (Exception e) {
			AppLog.logException("Error getting list from preferences.", e);
		}
		return result;
	}

	public final static void putMap(Context context, final String key, Map map) {
		if (key != null && map != null) {
			putString(context, key, getGson().toJson(map));
		}
	}

	public static <T, K> Map<T, K> getMap(Context context, final String key) {

		Map<T, K> result = null;
		try {
			if (key != null) {
				String json = getString(context, key, null);
				if (json != null) {
					// T and K are type variables here, so Gson resolves them as Object and values
					// come back as its default types, such as Double for numbers.
					Type type = new TypeToken<Map<T, K>>() {
					}.getType();
					result = getGson().fromJson(json, type);
				}
			}
		} catch (Exception e) {
			AppLog.logException("Error getting map from preferences.", e);
		}
		return result;
	}

	public final static void putDate(Context context, final String key, final Date value) {
		if (key != null && value != null) {
			// Stored in Gson's default Date JSON form; getDate reads it back with the same shared
			// Gson.
			putString(context, key, getGson().toJson(value));
		}
	}

	public final static Date getDate(Context context, final String key) {
		Date result = null;
		try {
			if (key != null) {
				String json = getString(context, key, null);
				if (json != null) {
					// Text that is not valid JSON for a Date is caught below, logged, and gives
					// null.
					result = getGson().fromJson(json, Date.class);
				}

			}
		} catch (Exception e) {
			AppLog.logException("Error getting date from perferences.", e);
		}
		return result;
	}

	private final static Gson getGson() {
		// Created on first use and then shared by every JSON method here.
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
}

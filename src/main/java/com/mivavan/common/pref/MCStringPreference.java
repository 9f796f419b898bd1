/*
 * Wraps one key of the app's default shared preferences, reading it with a caller-given default
 * and writing it back.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One string setting in the default shared preferences.
 */
public class MCStringPreference {
	private final SharedPreferences prefs;
	private final String key;

	public MCStringPreference(Context context, String key) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.key = key;
	}

	public String getValue(String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void setValue(String value) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a read right after setValue already sees the new value.
		prefs.edit().putString(key, value).apply();
	}
}

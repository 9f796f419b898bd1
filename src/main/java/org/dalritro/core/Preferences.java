/*
 * Shows the app's settings screen, built from the preferences XML resource, storing values in
 * default shared preferences.
 */
package org.dalritro.core;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.dalritro.app.groupsms2.R;

/**
 * The settings screen over res/xml/preferences.xml.
 */
public class Preferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

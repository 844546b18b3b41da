/*
 * Shows the preferences from R.xml.settings for the engine's settings file.
 */
package com.dorralio.aquarium;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that the wallpaper picker opens: it writes the preferences that
 * RealWallpaperEngine reads, in the SharedPreferences file SHARED_PREFS_NAME.
 */
public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name has to be set before addPreferencesFromResource, because the preferences read
		// their stored values as they are inflated.
		getPreferenceManager().setSharedPreferencesName(WallpaperShow.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}

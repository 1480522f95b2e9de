/*
 * Holds the translations of the loaded app as one JSON object and looks up strings by key, with a
 * fallback value.
 */
package com.zalnovio.app;

import org.json.JSONObject;

/**
 * The app's translations, by key.
 */
public class LocalizationManager {

	private static LocalizationManager sInstance;

	private JSONObject mTranslations = new JSONObject();

	public static LocalizationManager getInstance() {
		if (sInstance == null) {
			sInstance = new LocalizationManager();
		}
		return sInstance;
	}

	public void setTranslations(JSONObject translations) {
		// A null object becomes an empty one, so every later lookup returns its default.
		mTranslations = translations != null ? translations : new JSONObject();
	}

	public String getTranslatedString(String key, String defaultValue) {
		return mTranslations.optString(key, defaultValue);
	}

}

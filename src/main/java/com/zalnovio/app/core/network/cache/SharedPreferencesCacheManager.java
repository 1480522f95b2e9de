/*
 * Caches service responses in one private SharedPreferences file, keyed by url. The expiration
 * time goes under the same url plus a suffix.
 */
package com.zalnovio.app.core.network.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps each item under its url: the response, and its expiration time under the url and a suffix.
 */
public class SharedPreferencesCacheManager implements CacheManager {

	private static final String PREFS_NAME = "services_cache";
	private static final String EXPIRATION_SUFFIX = "#expiration";

	private SharedPreferences mPrefs;

	public SharedPreferencesCacheManager(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public CacheItem getItem(String url) {
		String response = mPrefs.getString(url, null);
		if (response == null) {
			return null;
		}
		// A missing expiration reads as 0, which the executor treats as already expired.
		return new CacheItem(url, response, mPrefs.getLong(url + EXPIRATION_SUFFIX, 0));
	}

	@Override
	public void setItem(CacheItem item) {
		// commit writes synchronously, so the item can be read back as soon as this returns.
		mPrefs.edit().putString(item.getUrl(), item.getResponse())
				.putLong(item.getUrl() + EXPIRATION_SUFFIX, item.getExpirationTime()).commit();
	}

}

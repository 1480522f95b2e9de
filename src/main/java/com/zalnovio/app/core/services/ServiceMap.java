/*
 * Loads a table of named service endpoints, taking the map from a SharedPreferences-backed cache
 * while it is unexpired and from the network otherwise. getServiceMap picks the source, and
 * parseServiceMap fills the shared table and then hands the whole map object to the caller's
 * callback. getInstance gives every caller the same instance, so later lookups through
 * getServiceEntry see whatever the last successful parse added.
 */
package com.zalnovio.app.core.services;

import android.content.Context;

import com.zalnovio.app.core.network.cache.CacheManager;
import com.zalnovio.app.core.network.cache.SharedPreferencesCacheManager;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMap {

	public static class ServiceMapEntry {
		private String mUrl;
		private int mReloadInterval;
		private String mMethod;
		
		public String getUrl() {
			return mUrl;
		}
		
		public int getReloadInterval() {
			return mReloadInterval;
		}
		
		public String getMethod() {
			return mMethod;
		}
		
	}

	private static ServiceMap sInstance;
	
	/**
	 * Keyed by each service's "name". Only parseServiceMap writes here: a repeated name overwrites
	 * the earlier entry, and nothing is ever removed.
	 */
	HashMap<String, ServiceMapEntry> mServices = new HashMap<String, ServiceMapEntry>();
	

	public static ServiceMap getInstance() {
		if (sInstance == null) {
			sInstance = new ServiceMap();
		}
		return sInstance;
	}

	public void getServiceMap(final Context context, final String serviceMapUrl,
			final CallBack<JSONObject> callBack) {

		final CacheManager cacheManager = new SharedPreferencesCacheManager(
				context);
		CacheManager.CacheItem cacheItem = cacheManager.getItem(serviceMapUrl);
		// use the cached map only while it has not expired yet
		if (cacheItem != null
				&& cacheItem.getExpirationTime() > new Date().getTime()) {
			try {
				parseServiceMap(new JSONObject(cacheItem.getResponse()),
						callBack);

			} catch (JSONException e) {
				callBack.fail("failed to parse cached serviceMap");
			}

		} else {

			AjaxCallback ajaxCallback = new AjaxCallback(context);

			ajaxCallback.ajax(serviceMapUrl,
					new CallBack<JSONObject>() {
						@Override
						public void success(JSONObject result) {
							if (result != null) {
								// A missing "error" key counts as true, so only an explicit false
								// is parsed. A null result calls neither success nor fail.
								if (!result.optBoolean("error", true)) {
									try {
										JSONObject resultJson = result.getJSONObject("result");
										parseServiceMap(resultJson,
												callBack);

										// Only the "result" object is cached, which is the same
										// shape the cache branch parses. Expiry is now plus maxAge
										// in milliseconds, for example 1000 + 60000 = 61000. A
										// missing maxAge gives 0, so the entry is already stale on
										// the next call. Caching happens after parsing, so a map
										// that fails to parse is never saved.
										CacheManager.CacheItem cacheItem = new CacheManager.CacheItem(
												serviceMapUrl, resultJson.toString(),
												new Date().getTime()
														+ result.optLong("maxAge"));

										cacheManager.setItem(cacheItem);

									} catch (JSONException e) {
										callBack.fail("ERROR");
									}
								} else {
									callBack.fail("ERROR");
								}
							}
						}

						@Override
						public void fail(String errorMsg) {
							callBack.fail("ERROR");
						}
					});
		}
	}

	/**
	 * Each service needs "url", "method" and "name", while "reload_interval_sec" defaults to 0. A
	 * missing key throws before callBack.success, and entries added earlier in the loop stay in
	 * the table.
	 */
	private void parseServiceMap(JSONObject result,
			CallBack<JSONObject> callBack) throws JSONException {
		JSONArray services = result.getJSONArray("services");
		JSONObject service;
		for (int i = 0; i < services.length(); i++) {
			service = (JSONObject) services.get(i);
			ServiceMapEntry entry = new ServiceMapEntry();
			entry.mUrl = service.getString("url");
			entry.mMethod = service.getString("method");
			entry.mReloadInterval = service.optInt("reload_interval_sec", 0);
			mServices.put(service.getString("name"), entry);
		}
		callBack.success(result);
	}
	
	
	public ServiceMapEntry getServiceEntry(String name) {
		// Returns null for an unknown name or before any map has loaded.
		return mServices.get(name);
	}
	

}

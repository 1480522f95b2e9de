/*
 * Resolves a service name through the service map and fills its url template from the params. It
 * may answer from the SharedPreferences cache and always fetches from the network, storing each
 * successful answer with an expiration time. The execute type decides when the cached copy is
 * used.
 */
package com.zalnovio.app.core.services.override;

import android.content.Context;
import android.net.Uri;

import com.zalnovio.app.core.network.cache.CacheManager;
import com.zalnovio.app.core.network.cache.SharedPreferencesCacheManager;
import com.zalnovio.app.core.services.AjaxCallback;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.ServiceMap;
import com.zalnovio.app.core.services.Services;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a service of the service map: its url with the {key} placeholders filled from the params,
 * fetched over the network and kept in the cache for the entry's reload interval.
 */
public class DefaultServiceExecutor extends ServiceExecutor {

	@Override
	public void executeService(Context context, String name,
			JSONObject params, final CallBack<JSONObject> resultCb,
			JSONObject postParams, final int executeType, boolean forceNoCache) {
		final ServiceMap.ServiceMapEntry entry = ServiceMap.getInstance().getServiceEntry(name);
		if (entry == null) {
			resultCb.fail("unknown service: " + name);
			return;
		}

		String url = entry.getUrl();
		if (params != null) {
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// For url ".../page/{pageId}?offset={offset}" and params {pageId: "a b", offset:
				// 20} this gives ".../page/a%20b?offset=20"; placeholders with no matching param
				// stay as written.
				url = url.replace("{" + key + "}", Uri.encode(params.optString(key)));
			}
		}
		final String serviceUrl = url;

		final CacheManager cacheManager = new SharedPreferencesCacheManager(context);
		// FORCE_NETWORK or forceNoCache skips the cache lookup, so neither an early answer nor a
		// fallback can come from it.
		final CacheManager.CacheItem cacheItem = (forceNoCache || executeType == Services.EXEC_TYPE_FORCE_NETWORK)
				? null : cacheManager.getItem(serviceUrl);
		// An early cached answer needs an unexpired item and any execute type but
		// HIT_ON_NETWORK_FAIL.
		final boolean servedFromCache = cacheItem != null
				&& executeType != Services.EXEC_TYPE_HIT_ON_NETWORK_FAIL
				&& cacheItem.getExpirationTime() > new Date().getTime();
		if (servedFromCache) {
			sendCached(cacheItem, resultCb);
		}

		// The network request runs even after a cached answer, so resultCb can get success twice:
		// cached first, then fresh.
		new AjaxCallback(context).ajax(serviceUrl, new CallBack<JSONObject>() {
			@Override
			public void success(JSONObject result) {
				cacheManager.setItem(new CacheManager.CacheItem(serviceUrl, result.toString(),
						new Date().getTime() + entry.getReloadInterval() * 1000L));
				resultCb.success(result);
			}

			@Override
			public void fail(String errorMsg) {
				// The fallback ignores expiration, so an expired copy still answers when the
				// network fails.
				if (cacheItem != null && executeType == Services.EXEC_TYPE_HIT_ON_NETWORK_FAIL) {
					sendCached(cacheItem, resultCb);
				} else if (!servedFromCache) {
					resultCb.fail(errorMsg);
				}
			}
		});
	}

	private void sendCached(CacheManager.CacheItem cacheItem, CallBack<JSONObject> resultCb) {
		try {
			resultCb.success(new JSONObject(cacheItem.getResponse()));
		} catch (JSONException e) {
			resultCb.fail("failed to parse cached response");
		}
	}

}

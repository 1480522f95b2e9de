package com.zalnovio.app.core.services;

import android.content.Context;
import android.util.Pair;

import com.zalnovio.app.core.services.override.DefaultServiceExecutor;
import com.zalnovio.app.core.services.override.OverrideServicesManager;
import com.zalnovio.app.core.services.override.ServiceExecutor;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {

	// Cache + network (return cache immediately and updates UI when network
	// arrives if cache is valid or else do blocking wait on network)
	public static final int EXEC_TYPE_HIT_AND_RUN = 0;

	// Same as EXEC_TYPE_HIT_AND_RUN only without dialog
	public static final int EXEC_TYPE_HIT_AND_RUN_SILENT = 1;

	// No cache just network (network with dialog)
	public static final int EXEC_TYPE_FORCE_NETWORK = 2;
	
	public static final int EXEC_TYPE_HIT_ON_NETWORK_FAIL = 3;

	// Return cache only
	public static final int RESULT_TYPE_CACHE_VALID = 0;

	// Return cache and online if cache invalid (valid by etag)
	public static final int RESULT_TYPE_CACHE_INVALID = 1;

	// Return cache and update UI when new response arrives regardless of the
	// cache validity.
	public static final int RESULT_TYPE_CACHE_NETWORK = 2;

	private static Services mInstance;

	private OverrideServicesManager mOverrideServicesManager;
	
	private boolean mForceNoCache;
	
	private Services() {
		
	}

	public static Services getInstance() {
		if (mInstance == null) {
			mInstance = new Services();
		}
		return mInstance;
	}

	/**
	 * If the override manager has an entry for name, its executor runs with its params merged in.
	 * Otherwise DefaultServiceExecutor runs with the caller's params as given.
	 */
	public void executeService(Context context, String name,
			JSONObject params, CallBack<JSONObject> resultCb,
			JSONObject postParams, int executeType) throws JSONException {
		
		Pair<ServiceExecutor, JSONObject> serviceExecutePair = null;
		
		if (mOverrideServicesManager != null) {
			serviceExecutePair = mOverrideServicesManager.getServiceOverride(name);
		}
		
		if (serviceExecutePair == null) {
			serviceExecutePair = new Pair<ServiceExecutor, JSONObject>(new DefaultServiceExecutor(), null);
		}
		
		
		// Override values win on key clashes. The caller's params object is modified in place.
		// When params is null, the override object itself is passed on.
		if (serviceExecutePair.second != null) {
			if (params != null) {
				Iterator<String> iterator = serviceExecutePair.second.keys();
				String nextKey;
				
				while (iterator.hasNext()) {
					nextKey = iterator.next();
					params.put(nextKey, serviceExecutePair.second.get(nextKey));
				}
			} else {
				params = serviceExecutePair.second;
			}
		}
		
		// mForceNoCache applies to every service executed after it is set, whatever the executor.
		serviceExecutePair.first.executeService(context, name, params, resultCb, postParams, executeType, mForceNoCache);
		
	}
	
	/**
	 * Replaces all earlier overrides. Services with no entry fall back to DefaultServiceExecutor.
	 */
	public void setOverrideServices(JSONArray overrideServices) {
		mOverrideServicesManager = new OverrideServicesManager(overrideServices);
	}
	
	public void setForceNoCache(boolean forceNoCache) {
		mForceNoCache = forceNoCache;
	}

}

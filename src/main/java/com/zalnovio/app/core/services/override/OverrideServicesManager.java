/*
 * Reads the map's override entries, keyed by service name. For a name with an entry, it creates
 * the executor class named in it and returns that executor together with the entry's params.
 */
package com.zalnovio.app.core.services.override;

import android.util.Pair;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entries: {"name": service name, "executor": class name of a ServiceExecutor, "params": {...}}
 */
public class OverrideServicesManager {

	private HashMap<String, JSONObject> mOverrides = new HashMap<String, JSONObject>();

	public OverrideServicesManager(JSONArray overrideServices) {
		for (int i = 0; overrideServices != null && i < overrideServices.length(); i++) {
			JSONObject entry = overrideServices.optJSONObject(i);
			if (entry != null) {
				// Entries with the same name overwrite each other, so the last one wins; an entry
				// without a name is kept under "".
				mOverrides.put(entry.optString("name"), entry);
			}
		}
	}

	public Pair<ServiceExecutor, JSONObject> getServiceOverride(String name) {
		JSONObject entry = mOverrides.get(name);
		if (entry == null) {
			return null;
		}
		try {
			// A new executor is created on each call, and the class needs a public no-argument
			// constructor. Any failure returns null, just as if the service had no override.
			ServiceExecutor executor = (ServiceExecutor) Class.forName(entry.getString("executor")).newInstance();
			return new Pair<ServiceExecutor, JSONObject>(executor, entry.optJSONObject("params"));
		} catch (Exception e) {
			return null;
		}
	}

}

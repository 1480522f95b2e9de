/*
 * Runs one named service and answers resultCb; subclasses decide how, with executeType and
 * forceNoCache choosing the cache use.
 */
package com.zalnovio.app.core.services.override;

import android.content.Context;

import com.zalnovio.app.core.services.CallBack;

import org.json.JSONObject;

public abstract class ServiceExecutor {

	public abstract void executeService(Context context, String name,
			JSONObject params, CallBack<JSONObject> resultCb,
			JSONObject postParams, int executeType, boolean forceNoCache);

}

/*
 * Stand-in for Cordova 2.x's PluginResult: a status, an optional message and the keep-callback flag.
 */
package org.apache.cordova.api;

public class PluginResult {

	public enum Status {
		NO_RESULT, OK, ERROR
	}

	private final Status mStatus;
	private final String mMessage;
	private boolean mKeepCallback;

	public PluginResult(Status status) {
		this(status, null);
	}

	public PluginResult(Status status, String message) {
		mStatus = status;
		mMessage = message;
	}

	public void setKeepCallback(boolean keepCallback) {
		mKeepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return mKeepCallback;
	}

	public Status getStatus() {
		return mStatus;
	}

	public String getMessage() {
		return mMessage;
	}

}

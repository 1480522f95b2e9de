/*
 * Stand-in for Cordova 2.x's CallbackContext: instead of answering a JavaScript callback it keeps
 * the last result it was sent, so that the caller can read what the plugin answered.
 */
package org.apache.cordova.api;

public class CallbackContext {

	private PluginResult mLastResult;

	public void sendPluginResult(PluginResult result) {
		// Unlike Cordova, this still accepts results after one without keep-callback.
		mLastResult = result;
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}

	/**
	 * @return the last result sent, or null before any
	 */
	public PluginResult getLastResult() {
		return mLastResult;
	}

}
